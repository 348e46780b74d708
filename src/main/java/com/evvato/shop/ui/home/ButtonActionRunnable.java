/*
 * Wraps a favourite-button reset as a Runnable so it can be posted or scheduled; run() sends
 * action 0 to HomeFragment's reset and any other value to ProductsFragment's, with the stored
 * button and index.
 */
package com.evvato.shop.ui.home;

import android.widget.ImageButton;

import com.evvato.shop.ui.products.ProductsFragment;

public final class ButtonActionRunnable implements Runnable {
    public final int action;
    public final ImageButton button;
    public final int index;

    /**
     * Arguments arrive as button, index, action, which is not the field order.
     */
    public ButtonActionRunnable(ImageButton imageButton, int index, int action) {
        this.action = action;
        this.button = imageButton;
        this.index = index;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                HomeFragment.resetFavoriteButton(this.button, this.index);
                return;
            default:
                ProductsFragment.resetFavoriteButton(this.button, this.index);
                return;
        }
    }
}
