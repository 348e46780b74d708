/*
 * One listener class serves three row actions. It stores the adapter, item and holder untyped, and
 * on click it casts them to the types its mode expects and calls that adapter's static handler.
 * The caller must pass objects that match the mode, or the casts throw ClassCastException when the
 * row is clicked. Every mode value other than 0 and 1 reaches the order-menu branch, not only 2.
 */
package com.evvato.shop.ui.orders;

import android.view.View;

import com.evvato.shop.model.CartItem;
import com.evvato.shop.model.Order;

/**
 * Routes one row click to its adapter. Modes 0 and 1 raise and lower a checkout line's quantity;
 * mode 2 opens an order's menu.
 */
public final class RowClickListener implements View.OnClickListener {
    public final int mode;
    public final Object adapter;
    public final Object item;
    public final Object holder;

    public RowClickListener(final Object adapter, final Object item, final Object holder, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0:
                OrderCheckoutAdapter.increaseQuantity((OrderCheckoutAdapter) adapter, (CartItem) item,
                        (OrderCheckoutAdapter.OrderCheckoutViewHolder) holder, view);
                break;
            case 1:
                OrderCheckoutAdapter.decreaseQuantity((OrderCheckoutAdapter) adapter, (CartItem) item,
                        (OrderCheckoutAdapter.OrderCheckoutViewHolder) holder, view);
                break;
            default:
                OrderAdapter.showOrderMenu((OrderAdapter) adapter, (Order) item, (OrderAdapter.OrderViewHolder) holder, view);
        }
    }
}
