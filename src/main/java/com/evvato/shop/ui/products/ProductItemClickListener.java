/*
 * Forwards a click on a product item view to the adapter's static handlers. Mode 0 goes to
 * invokeProductClick and any other mode to invokeAddToCartClick, each given the bound adapter,
 * product and clicked view.
 */
package com.evvato.shop.ui.products;

import android.view.View;

import com.evvato.shop.model.Product;

public final class ProductItemClickListener implements View.OnClickListener {
    public final int mode;
    public final ProductAdapter adapter;
    public final Product product;
    public ProductItemClickListener(final ProductAdapter adapter, final Product product, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.product = product;
    }
    @Override
    public final void onClick(final View view) {
        switch (mode){
            case 0 :
                ProductAdapter.invokeProductClick(adapter, product, view);
                break;
            default:
                ProductAdapter.invokeAddToCartClick(adapter, product, view);
        }
    }
}
