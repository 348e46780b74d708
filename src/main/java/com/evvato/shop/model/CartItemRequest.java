package com.evvato.shop.model;

/**
 * Body for adding a product to the cart.
 */
public class CartItemRequest {
    private int product_id;
    private int quantity;

    /**
     * There are no getters, so these fields are read only when the body is serialized.
     */
    public CartItemRequest(int productId, int quantity) {
        this.product_id = productId;
        this.quantity = quantity;
    }
}
