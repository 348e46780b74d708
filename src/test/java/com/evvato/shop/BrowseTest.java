/*
 * Drives the home, catalog, search, product-list and product-detail screens through MainActivity
 * against the local ShopServer, and checks both what the views show and what the server's API then
 * returns. Private helpers count list rows, open Home or the drinks category, read which drawable
 * a favorite button shows, and fetch the server's favorite and cart product ids. Together they let
 * each test compare the screen with the server's state. Waiting goes through await, which runs the
 * main looper until a condition holds. pass moves the looper clock for timed UI work, and settle
 * lets real time run so background answers can land.
 */
package com.evvato.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evvato.shop.model.CartItem;
import com.evvato.shop.model.Product;
import com.evvato.shop.ui.catalog.CatalogFragment;
import com.evvato.shop.ui.home.HomeFragment;
import com.evvato.shop.ui.home.SliderDetailFragment;
import com.evvato.shop.ui.products.ProductDetailFragment;
import com.evvato.shop.ui.products.ProductsFragment;
import com.evvato.shop.ui.profile.ProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BrowseTest extends ShopTestCase {

    /**
     * Returns 0 while the list or its adapter is missing, so it can be polled inside await before
     * the screen has loaded.
     */
    private int count(int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private void openHome() {
        launch();
        // Waits for at least one product row, not just the fragment, so later row lookups find
        // data.
        await(() -> screen() instanceof HomeFragment && count(R.id.allProductsRecyclerView) > 0);
    }

    /** Catalog tab, then the "Напитки" category: 8 products, 6 a page. */
    private void openDrinks() {
        // Launches only when there is no activity yet, so a test that already opened Home keeps
        // that activity and switches tabs in it.
        if (activity == null) launch();
        tab(R.id.navigation_catalog);
        // The catalog lists 4 categories in the seed, and row 1 is the drinks category.
        await(() -> screen() instanceof CatalogFragment && count(R.id.recycler_view) == 4);
        row(R.id.recycler_view, 1).performClick();
        // 6 rows means the first page of the 8 drinks has arrived; the last 2 only come on scroll.
        await(() -> screen() instanceof ProductsFragment && count(R.id.recycler_view) == 6);
    }

    private int icon(View row) {
        // Robolectric's drawable shadow reports the resource id the image was created from, which
        // is how the filled and stroke hearts are told apart.
        return shadowOf(((ImageButton) row.findViewById(R.id.favorite_button)).getDrawable()).getCreatedFromResId();
    }

    /** The icon once the server answered and the flip animation ended. */
    private void awaitIcon(int listId, int position, int icon) {
        // Each round moves the looper clock 20 ms so the flip animation can run, then looks the
        // row up again, because the holder may have been rebound.
        await(() -> {
            pass(20);
            return icon(row(listId, position)) == icon;
        });
    }

    private List<Integer> serverFavorites() throws IOException {
        List<Integer> ids = new ArrayList<>();
        // Runs the Retrofit call synchronously on the test thread and keeps the server's order,
        // which the assertions compare exactly.
        for (Product p : api().getFavorites(bearer()).execute().body()) ids.add(p.getId());
        return ids;
    }

    private List<Integer> serverCart() throws IOException {
        List<Integer> ids = new ArrayList<>();
        // Only product ids are kept; quantities play no part in these checks.
        for (CartItem item : api().getCartItems(bearer()).execute().body()) ids.add(item.getProduct().getId());
        return ids;
    }

    @Test
    public void toolbarSearchOpensResultsAndBlankQueryStays() {
        launch();
        tab(R.id.navigation_catalog);
        await(() -> screen() instanceof CatalogFragment);
        // A whitespace-only query must give exactly one toast and leave the catalog on screen.
        type(R.id.search_input, "   ");
        click(R.id.search_button);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(screen() instanceof CatalogFragment);

        type(R.id.search_input, "чай");
        click(R.id.search_button);
        // Each query used here has exactly one match in the seed.
        await(() -> screen() instanceof ProductsFragment && count(R.id.recycler_view) == 1);
        assertEquals("Результаты поиска: чай", text(R.id.category_name_text));

        // From the results, the keyboard's search action opens fresh results; the match ignores case.
        type(R.id.search_input, "КОФЕ");
        ((EditText) activity.findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both the heading and the count change, which shows a new results screen replaced the old
        // one.
        await(() -> text(R.id.category_name_text).equals("Результаты поиска: КОФЕ") && count(R.id.recycler_view) == 1);
    }

    @Test
    public void sliderAdvancesEveryFiveSecondsAndOpensSlideDetails() {
        openHome();
        ViewPager2 slider = activity.findViewById(R.id.sliderViewPager);
        // The slider's adapter is set only after its data arrives.
        await(() -> slider.getAdapter() != null);
        int first = slider.getCurrentItem();
        // Moving the clock by one 5000 ms interval should advance exactly one page.
        pass(5000);
        assertEquals(first + 1, slider.getCurrentItem());

        // ViewPager2's first child is its internal RecyclerView, which is where the page view
        // holders live.
        RecyclerView pages = (RecyclerView) slider.getChildAt(0);
        await(() -> pages.findViewHolderForAdapterPosition(first + 1) != null);
        pages.findViewHolderForAdapterPosition(first + 1).itemView.performClick();
        // The slide detail is found among the activity's own fragments, not as the nav host's
        // primary screen, so screen() can't find it. The wait lasts until its view exists.
        await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SliderDetailFragment && f.getView() != null));
        View sheet = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SliderDetailFragment).findFirst().get().requireView();
        String[] titles = {"Новые напитки", "Скидки на бакалею", "Сладкая неделя"};
        // The three slides repeat across the adapter, so the position modulo 3 gives the expected
        // title. For example, first = 0 gives position 1 and titles[1].
        assertEquals(titles[(first + 1) % 3], ((TextView) sheet.findViewById(R.id.detail_title)).getText().toString());
    }

    @Test
    public void randomCategoryIsNeverAllProductsAndHasTwoProducts() throws IOException {
        // Restarts the server from a seed in which only one category qualifies for the random
        // pick.
        useData("src/test/resources/one-qualifying-category.json");
        openHome();
        await(() -> text(R.id.randomCategoryTitle).length() > 0);
        // A short extra run of the clock gives a second pick the chance to replace the title
        // before it is checked.
        pass(100);
        assertEquals("Два товара", text(R.id.randomCategoryTitle));
    }

    @Test
    public void homeSearchBoxOpensResults() {
        openHome();
        View home = screen().requireView();
        ((EditText) home.findViewById(R.id.search_input)).setText("сок");
        home.findViewById(R.id.search_button).performClick();
        await(() -> screen() instanceof ProductsFragment && count(R.id.recycler_view) == 1);
        assertEquals("Результаты поиска: сок", text(R.id.category_name_text));
    }

    private void awaitNextPageDone() {
        // Gives the next-page request's delayed work time to run, then waits until the loading
        // indicator is hidden, whether the page arrived or failed.
        pass(500);
        await(() -> activity.findViewById(R.id.loading_next_page).getVisibility() == View.GONE);
    }

    @Test
    public void catalogOpensCategoryAndPagesUpToTheLastPage() throws IOException {
        openDrinks();
        assertEquals("Напитки", text(R.id.category_name_text));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A next page that fails to arrive is asked for again on the next scroll.
        server.stop();
        // Five 200-pixel scrolls reach the end of the 6 loaded rows and trigger the request.
        for (int i = 0; i < 5; i++) list.scrollBy(0, 200);
        awaitNextPageDone();
        // The failed page adds no rows.
        assertEquals(6, count(R.id.recycler_view));
        // Restarts the server on the same port, so the app's existing client reaches it again.
        useData("stubs/shop-data.json");
        await(() -> {
            // Scrolling up and then down again produces a fresh scroll event at the end, which
            // asks for the page once more.
            list.scrollBy(0, -100);
            list.scrollBy(0, 200);
            return count(R.id.recycler_view) == 8;
        });
        // Scrolling on past the last page must neither request nor add rows.
        for (int i = 0; i < 5; i++) list.scrollBy(0, 200);
        awaitNextPageDone();
        assertEquals(8, count(R.id.recycler_view));
    }

    @Test
    public void favoritesShowFromServerAndToggleOnHomeAndInProducts() throws IOException {
        logIn(OWNER_PHONE);
        // Product 2 is marked as a favorite directly on the server before the app starts.
        api().addRemoveFavorite(bearer(), Map.of("product_id", 2)).execute();
        openHome();
        // Home row 1 is product 2, so a filled heart there shows the flag came from the server;
        // row 0, product 1, stays stroke.
        awaitIcon(R.id.allProductsRecyclerView, 1, R.drawable.ic_favorites);
        assertEquals(R.drawable.ic_favorites_stroke, icon(row(R.id.allProductsRecyclerView, 0)));

        row(R.id.allProductsRecyclerView, 0).findViewById(R.id.favorite_button).performClick();
        awaitIcon(R.id.allProductsRecyclerView, 0, R.drawable.ic_favorites);
        // The server lists the earlier favorite 2 first, then the newly added 1.
        assertEquals(List.of(2, 1), serverFavorites());

        openDrinks();
        // Drinks row 1 is the same product 2, already shown filled.
        awaitIcon(R.id.recycler_view, 1, R.drawable.ic_favorites);
        row(R.id.recycler_view, 1).findViewById(R.id.favorite_button).performClick();
        awaitIcon(R.id.recycler_view, 1, R.drawable.ic_favorites_stroke);
        // Tapping a filled heart removes that favorite on the server, leaving only product 1.
        assertEquals(List.of(1), serverFavorites());

        // The next page keeps the toggled flag.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Scrolls until page two adds the last 2 of the 8 rows.
        await(() -> {
            list.scrollBy(0, 200);
            return count(R.id.recycler_view) == 8;
        });
        // Lets late answers land before the rebound row is read.
        settle(200);
        assertEquals(R.drawable.ic_favorites_stroke, icon(row(R.id.recycler_view, 1)));
    }

    @Test
    public void addToCartFromHomeAndProducts() throws IOException {
        logIn(OWNER_PHONE);
        openHome();
        // Home row 2 is product 3.
        row(R.id.allProductsRecyclerView, 2).findViewById(R.id.add_to_cart_button).performClick();
        await(() -> "Товар добавлен в корзину".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(3), serverCart());

        openDrinks();
        row(R.id.recycler_view, 4).findViewById(R.id.add_to_cart_button).performClick();
        // The second toast confirms the second add.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(List.of(3, 5), serverCart());

        // Leaving before the server answers: the product is still added.
        row(R.id.recycler_view, 5).findViewById(R.id.add_to_cart_button).performClick();
        // Back is pressed right after the click, while the add request is still in flight.
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Real time lets the in-flight request reach the server even though its screen is gone.
        settle(300);
        assertEquals(List.of(3, 5, 6), serverCart());
    }

    @Test
    public void loggedOutFavoriteAndCartOnHomeOpenProfile() {
        openHome();
        // When logged out, the favorite button opens the profile with a toast instead of calling
        // the server.
        row(R.id.allProductsRecyclerView, 0).findViewById(R.id.favorite_button).performClick();
        await(() -> screen() instanceof ProfileFragment);
        assertEquals("Чтобы добавлять товары в избранные войдите в аккаунт", ShadowToast.getTextOfLatestToast());

        // Home must show its rows again before one can be pressed.
        tab(R.id.navigation_home);
        await(() -> screen() instanceof HomeFragment && count(R.id.allProductsRecyclerView) > 0);
        row(R.id.allProductsRecyclerView, 0).findViewById(R.id.add_to_cart_button).performClick();
        await(() -> screen() instanceof ProfileFragment);
        assertEquals("Чтобы добавлять товары в корзину войдите в аккаунт", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutFavoriteAndCartInProductsOpenProfile() {
        openDrinks();
        row(R.id.recycler_view, 0).findViewById(R.id.favorite_button).performClick();
        await(() -> screen() instanceof ProfileFragment);
        assertEquals("Чтобы добавлять товары в избранные войдите в аккаунт", ShadowToast.getTextOfLatestToast());

        // Back from the profile returns to the product list, which must show rows again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        await(() -> screen() instanceof ProductsFragment && count(R.id.recycler_view) > 0);
        row(R.id.recycler_view, 0).findViewById(R.id.add_to_cart_button).performClick();
        await(() -> screen() instanceof ProfileFragment);
        assertEquals("Чтобы добавлять товары в корзину войдите в аккаунт", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productOpensItsDetailsFromHomeAndProducts() {
        openHome();
        // Home row 3 is the product whose name, price and description come from the seed; the
        // price is shown with two decimals and the ruble sign.
        row(R.id.allProductsRecyclerView, 3).performClick();
        await(() -> screen() instanceof ProductDetailFragment);
        assertEquals("Кофе молотый 250 г", text(R.id.product_name));
        assertEquals("399.90 ₽", text(R.id.product_price));
        assertEquals("Арабика средней обжарки для турки и кофеварки.", text(R.id.product_description));

        // openDrinks reuses the running activity and only switches tabs.
        openDrinks();
        row(R.id.recycler_view, 5).performClick();
        await(() -> screen() instanceof ProductDetailFragment);
        assertEquals("Квас 1,5 л", text(R.id.product_name));
        // Only checks that some description is shown for this product.
        assertFalse(text(R.id.product_description).isEmpty());
    }
}
