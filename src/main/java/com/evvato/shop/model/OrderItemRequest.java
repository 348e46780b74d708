package com.evvato.shop.model;

import java.io.Serializable;

/**
 * One order line: sent with product id and quantity when ordering, and read back with name, price
 * and image in the order list.
 */
public class OrderItemRequest implements Serializable {
    private int product_id;
    private String name;
    private double price;
    private int quantity;
    private String image;

    /**
     * Sets only what an order request needs. Name and image stay null and price stays 0 until a
     * server reply fills them.
     */
    public OrderItemRequest(int productId, int quantity) {
        this.product_id = productId;
        this.quantity = quantity;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getImage() {
        return image;
    }
}
