package com.evvato.shop.model;

import java.io.Serializable;
import java.util.List;

/**
 * An order as listed by the server; Serializable so it can be handed to the details screen.
 */
public class Order implements Serializable {
    private int id;
    /**
     * The total and date stay as strings. Nothing in this class parses them.
     */
    private String total_sum;
    private String created_at;
    private String status;
    private List<OrderItemRequest> items;

    public int getId() {
        return id;
    }

    public String getTotalSum() {
        return total_sum;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The only setter. Status can change locally while the other fields keep their loaded values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public List<OrderItemRequest> getItems() {
        return items;
    }
}
