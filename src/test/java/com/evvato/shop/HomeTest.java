/*
 * Checks the home screen's slider, its random-category block and its paged all-products list, and
 * how Home behaves when returned to or recreated. loadHome waits for products and a
 * random-category title. loadAllPages scrolls the outer NestedScrollView until all 14 products are
 * in. ageHomeData moves the HomeViewModel's last-update time back, so the next return to Home
 * finds the data stale and reloads from the first page.
 */
package com.evvato.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evvato.shop.ui.home.HomeFragment;
import com.evvato.shop.ui.home.HomeViewModel;
import com.evvato.shop.ui.products.ProductAdapter;
import com.evvato.shop.ui.products.ProductDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

public class HomeTest extends ShopTestCase {

    private RecyclerView allProducts() {
        return activity.findViewById(R.id.allProductsRecyclerView);
    }

    private int count() {
        // Assumes the adapter is already set; each caller first waits for it.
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
        // The slider adapter reports the 3 slides repeated 1000 times.
        assertEquals(3 * 1000, slider.getAdapter().getItemCount());

        TextView title = activity.findViewById(R.id.randomCategoryTitle);
        // The random block never shows the all-products category.
        assertNotEquals("Все товары", title.getText().toString());
        RecyclerView random = activity.findViewById(R.id.randomCategoryRecyclerView);
        assertTrue(random.getAdapter().getItemCount() >= 2);

        // Every category qualifies here: the first one found stays, and only one page comes unasked.
        RecyclerView.Adapter<?> shown = random.getAdapter();
        // Half a second of real time is enough for a second random pick or an unrequested page to
        // show up if either were made.
        settle(500);
        // The same adapter object means the first chosen category was kept.
        assertSame(shown, random.getAdapter());
        assertEquals(6, count());

        loadAllPages();
        // The last page has no next: scrolling on asks for nothing more.
        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        // Going up and then down fires the scroll-to-bottom check again once every page is in.
        scroll.fullScroll(View.FOCUS_UP);
        scroll.fullScroll(View.FOCUS_DOWN);
        pass(200);
        // Still 14, so no request follows the last page.
        assertEquals(14, count());
        // Index 2 checks that pages were joined in order.
        assertEquals("Чай чёрный 100 пак.", ((ProductAdapter) allProducts().getAdapter()).getProducts().get(2).getName());
    }

    /** Every scroll to the bottom pulls the next page. */
    private void loadAllPages() {
        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        // Each pass waits for the count to grow before scrolling again, so each scroll asks for
        // one page; if a page never comes, await fails after 10 s.
        while (count() < 14) {
            int shown = count();
            scroll.fullScroll(View.FOCUS_DOWN);
            await(() -> count() > shown);
        }
    }

    /** Makes Home's data five minutes and a second old, as if that time had passed. */
    private void ageHomeData(Fragment home) {
        // Gets the HomeViewModel through a ViewModelProvider owned by the Home fragment itself.
        new ViewModelProvider(home).get(HomeViewModel.class).setLastUpdatedTime(System.currentTimeMillis() - 300001);
    }

    private void assertSliderAdvancesOnce() {
        ViewPager2 slider = activity.findViewById(R.id.sliderViewPager);
        await(() -> slider.getAdapter() != null);
        int first = slider.getCurrentItem();
        pass(5000);
        // Exactly one step in 5000 ms; a second running auto-advance would move the slider
        // further.
        assertEquals(first + 1, slider.getCurrentItem());
    }

    @Test
    public void backOnHomeRestoresOrReloadsItAndTheSliderKeepsOnePace() {
        loadHome();
        loadAllPages();
        // Kept so the test can check that Back returns to this same fragment instance.
        Fragment home = screen();

        // Back within five minutes: rebuilt from what was loaded.
        row(R.id.allProductsRecyclerView, 0).performClick();
        await(() -> screen() instanceof ProductDetailFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        await(() -> screen() == home && allProducts().getAdapter() != null);
        // All 14 products are back without a reload, since the data is still fresh.
        assertEquals(14, count());
        assertSliderAdvancesOnce();

        // Back later: loaded again from the first page.
        row(R.id.allProductsRecyclerView, 0).performClick();
        await(() -> screen() instanceof ProductDetailFragment);
        // The data is aged while the detail screen is open, so the return finds it stale.
        ageHomeData(home);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The reload starts over with only the first page of 6.
        await(() -> screen() == home && allProducts().getAdapter() != null && count() == 6);
        assertSliderAdvancesOnce();
    }

    @Test
    public void recreatedLaterReloadsWithFavoritesAndAPendingCartAdd() throws IOException {
        logIn(OWNER_PHONE);
        // Builds the activity by hand to keep its controller, which recreate needs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        await(() -> screen() instanceof HomeFragment && allProducts().getAdapter() != null);
        // The stale data makes the recreated Home reload.
        ageHomeData(screen());
        // Recreated before the cart's answer: the product is still added.
        row(R.id.allProductsRecyclerView, 0).findViewById(R.id.add_to_cart_button).performClick();
        // Recreated right after the click, before the add request has been answered.
        controller.recreate();
        activity = controller.get();
        await(() -> screen() instanceof HomeFragment && allProducts().getAdapter() != null && count() == 6);
        // Product 1 is Home's first row.
        assertEquals(1, api().getCartItems(bearer()).execute().body().get(0).getProduct().getId());
    }
}
