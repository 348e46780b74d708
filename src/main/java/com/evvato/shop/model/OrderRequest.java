/*
 * Holds the body for an order-creation call: a list of item requests plus free-text comments,
 * which Gson serializes as "items" and "comments" when the object is passed to createOrder.
 */
package com.evvato.shop.model;

import java.util.List;

public class OrderRequest {
    private List<OrderItemRequest> items;
    private String comments;

    public OrderRequest(List<OrderItemRequest> items, String comments) {
        this.items = items;
        this.comments = comments;
    }


    public String getComments() {
        return comments;
    }

    public List<OrderItemRequest> getItems() {
        return items;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setItems(List<OrderItemRequest> items) {
        this.items = items;
    }

}
