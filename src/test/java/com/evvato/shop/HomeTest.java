package com.evvato.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evvato.shop.ui.home.HomeFragment;
import com.evvato.shop.ui.products.ProductAdapter;

import org.junit.Test;

public class HomeTest extends ShopTestCase {

    private RecyclerView allProducts() {
        return activity.findViewById(R.id.allProductsRecyclerView);
    }

    private int count() {
        return allProducts().getAdapter().getItemCount();
    }

    private void loadHome() {
        launch();
        await(() -> screen() instanceof HomeFragment && allProducts().getAdapter() != null
                && ((TextView) activity.findViewById(R.id.randomCategoryTitle)).length() > 0);
    }

    @Test
    public void showsSlidesRandomCategoryAndPagesAllProducts() {
        loadHome();
        ViewPager2 slider = activity.findViewById(R.id.sliderViewPager);
        await(() -> slider.getAdapter() != null);
        assertEquals(3 * 1000, slider.getAdapter().getItemCount());

        TextView title = activity.findViewById(R.id.randomCategoryTitle);
        assertNotEquals("Все товары", title.getText().toString());
        RecyclerView random = activity.findViewById(R.id.randomCategoryRecyclerView);
        assertTrue(random.getAdapter().getItemCount() >= 2);

        // Each category answer may already pull a further page; every scroll to the bottom pulls the next.
        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        while (count() < 14) {
            int shown = count();
            scroll.fullScroll(View.FOCUS_DOWN);
            await(() -> count() > shown);
        }
        // The last page has no next: scrolling on asks for nothing more.
        scroll.fullScroll(View.FOCUS_UP);
        scroll.fullScroll(View.FOCUS_DOWN);
        pass(200);
        assertEquals(14, count());
        assertEquals("Чай чёрный 100 пак.", ((ProductAdapter) allProducts().getAdapter()).getProducts().get(2).getName());
    }
}
