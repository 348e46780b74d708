/*
 * ViewPager2 calls this for each page while scrolling, and the page and its offset are handed on
 * to HomeFragment.applyPageTransform.
 */
package com.evvato.shop.ui.home;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class HomePageTransformer implements ViewPager2.PageTransformer {
    @Override
    public final void transformPage(View view, float position) {
        HomeFragment.applyPageTransform(view, position);
    }
}
