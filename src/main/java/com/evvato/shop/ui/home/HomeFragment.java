/*
 * Builds the shop's home screen: a slider of slides from getSliders that advances on its own, one
 * randomly picked category shown as a two-column product grid, and a grid of all products that
 * loads page by page as the user scrolls to the bottom, plus a search box and favorite and cart
 * buttons on each product. onCreateView either fetches everything afresh, when HomeViewModel has
 * no update time or one older than REFRESH_INTERVAL, or rebuilds the screen from the data the view
 * model kept. Requests run as Retrofit callbacks in a chain: the category list leads to one
 * category's first page, and that in turn starts the general list, with each result stored in the
 * view model before it is shown. The paging fields belong to the fragment instance and are shared
 * by the scroll listener and loadAllProducts. Favorite and cart calls need the access token from
 * shared preferences; without one they send the user to the profile tab.
 */
package com.evvato.shop.ui.home;

import androidx.lifecycle.ViewModelProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;

import com.evvato.shop.R;
import com.evvato.shop.model.CartItemRequest;
import com.evvato.shop.model.Category;
import com.evvato.shop.model.PaginatedResponse;
import com.evvato.shop.model.Product;
import com.evvato.shop.model.SliderResponse;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;
import com.evvato.shop.ui.products.ProductAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {


    private static final String TAG = "HomeFragment";

    /**
     * Age limit in milliseconds (300000 ms, five minutes) for the data in HomeViewModel;
     * onCreateView compares it with the time since the last full load.
     */
    private static final long REFRESH_INTERVAL = 300000;

    private ViewPager2 sliderViewPager;
    private SliderAdapter sliderAdapter;
    private HomeViewModel homeViewModel;

    private RecyclerView randomCategoryRecyclerView;
    private RecyclerView allProductsRecyclerView;
    private ProductAdapter randomCategoryAdapter;
    private ProductAdapter allProductsAdapter;

    private TextView randomCategoryTitle;
    private TextView allProductsTitle;

    private ProgressBar productsProgressBar;

    /**
     * Next page of the general product list to request; it starts at 1 and grows only while the
     * server reports a next page.
     */
    private int currentPage = 1;
    /**
     * Set while a page request is in flight, so that the many scroll events near the bottom start
     * only one request.
     */
    private boolean isLoading = false;
    /**
     * Cleared once the server has no next page or sends no usable page; from then on neither the
     * scroll listener nor loadAllProducts asks for more.
     */
    private boolean hasMorePages = true;

    private NestedScrollView nestedScrollView;
    /**
     * The scroll distance, in dp, past which a downward scroll shows the slider again; initViews
     * turns it into pixels in scrollThreshold.
     */
    private final int SCROLL_THRESHOLD_DP = 100;
    private int scrollThreshold;

    /**
     * Bound to the main looper, so the auto-scroll runnable can move the ViewPager2 directly on
     * the UI thread.
     */
    private final Handler sliderHandler = new Handler(Looper.getMainLooper());


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // Scoped to this fragment, so the view model and its stored lists outlive a destroyed and
        // recreated view, which is what lets restoreState rebuild the screen without requests.
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);

        // initViews must run first: initRecyclerViews and setupScrollListener use the views and
        // the scrollThreshold it sets.
        initViews(root);
        initRecyclerViews(root);
        setupScrollListener();

        long currentTime = System.currentTimeMillis();
        // Example: with the last load at time T, opening the screen at T + 200000 ms restores the
        // kept data, while at T + 400000 ms, or with no load ever recorded, everything is fetched
        // again.
        if (homeViewModel.getLastUpdatedTime() == 0 || currentTime - homeViewModel.getLastUpdatedTime() > REFRESH_INTERVAL) {
            // The time is stored when the requests start, not when they finish, so a reopening
            // within five minutes restores whatever has arrived by then.
            homeViewModel.setLastUpdatedTime(currentTime);
            // This instance may have paged through all products with an earlier view.
            currentPage = 1;
            hasMorePages = true;
            // The slider and the category chain run in parallel; the general product list is
            // started from the end of the category chain, not from here.
            loadSliderData();
            loadRandomCategory();
        } else {
            // Within the five minutes no request is sent; the slider, category and product grids
            // are rebuilt from the view model.
            restoreState();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The auto-scroll belongs to this view; a new view starts its own.
        sliderHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current slider page so that restoreState can open the slider on it again.
        homeViewModel.setLastSliderPosition(sliderViewPager.getCurrentItem());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so favorites changed elsewhere show up on the
        // products already listed.
        refreshFavoritesStatus();
    }

    private void initViews(View view) {
        sliderViewPager    = view.findViewById(R.id.sliderViewPager);
        nestedScrollView   = view.findViewById(R.id.nestedScrollView);
        randomCategoryRecyclerView = view.findViewById(R.id.randomCategoryRecyclerView);
        allProductsRecyclerView    = view.findViewById(R.id.allProductsRecyclerView);
        randomCategoryTitle        = view.findViewById(R.id.randomCategoryTitle);
        allProductsTitle           = view.findViewById(R.id.allProductsTitle);

        float density = getResources().getDisplayMetrics().density;
        // Example: at density 2.0 the threshold is 200 px; at 2.625 it is 262 px, as the cast to
        // int drops the fraction.
        scrollThreshold = (int)(SCROLL_THRESHOLD_DP * density);
    }

    private void loadSliderData() {
        ApiClient.getClient().create(ApiService.class).getSliders().enqueue(new Callback<List<SliderResponse>>() {
            @Override
            public void onResponse(Call<List<SliderResponse>> call, Response<List<SliderResponse>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The slides go into the view model before the view check below, so a later
                    // restoreState can show them even when this view is already gone.
                    homeViewModel.setSliderData(response.body());
                    // Slides that arrive after the view is gone are shown by restoreState.
                    if (getView() == null) return;

                    sliderAdapter = new SliderAdapter(response.body());
                    sliderViewPager.setAdapter(sliderAdapter);

                    // Opens the pager on item size × 500, e.g. item 2000 for four slides: a
                    // multiple of the slide count and far from item 0.
                    sliderViewPager.setCurrentItem(response.body().size() * 500, false);

                    // The pager setup and the transformer are applied after the adapter and start
                    // item; auto-scroll starts last, once the pages exist.
                    setupViewPagerProperties();
                    setupSliderAnimations();
                    startAutoScroll();
                }
            }
            @Override public void onFailure(Call<List<SliderResponse>> call, Throwable t) {
                Log.e(TAG, "Ошибка загрузки слайдов", t);
            }
        });
    }

    private void setupViewPagerProperties() {
        // Keeps three pages on each side laid out, and with clipping off the neighbouring slides
        // stay visible beside the centered one.
        sliderViewPager.setOffscreenPageLimit(3);
        sliderViewPager.setClipToPadding(false);
        sliderViewPager.setClipChildren(false);
        sliderViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void setupSliderAnimations() {
        CompositePageTransformer transformer = new CompositePageTransformer();
        // The margin transformer runs first and spaces the pages; HomePageTransformer then scales
        // and fades them.
        transformer.addTransformer(new MarginPageTransformer(getResources().getDimensionPixelSize(R.dimen.slider_margin)));

        // Shrinks and fades pages that are away from the center
        transformer.addTransformer(new HomePageTransformer());

        sliderViewPager.setPageTransformer(transformer);
    }

    /**
     * Shrinks and fades a slider page by its distance from the center; HomePageTransformer calls it.
     */
    public static void applyPageTransform(View page, float position) {
        // The position is the page's offset from the center in page widths. Within one page the
        // scale runs from 1.0 at the center to 0.96 at the edge (0.98 at ±0.5), and further out it
        // is 0.94. The alpha is not bounded: 1.0 at the center, 0.925 at ±0.5, 0.85 at ±1 and 0.70
        // at ±2.
        float scale = position < -1 || position > 1 ? 0.94f : 0.96f + 0.04f * (1 - Math.abs(position));
        page.setScaleY(scale);
        page.setScaleX(scale);
        page.setAlpha(0.85f + 0.15f * (1 - Math.abs(position)));
    }

    private void initRecyclerViews(View root) {
        // Both product lists are two-column grids; the search box is wired here too because it
        // lives in the same root view.
        randomCategoryRecyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(getContext(), 2));
        allProductsRecyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(getContext(), 2));

        setupSearchListener(root);
    }

    private void setupScrollListener() {
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldX, oldY) -> {

            // scrollY greater than oldY means a downward scroll; once it passes scrollThreshold
            // the slider is brought back if it is hidden.
            if (scrollY > oldY && scrollY > scrollThreshold) {
                showSlider();
            }

            // The same guards as in loadAllProducts are checked here first, so scroll events
            // during a request or after the last page do no layout work.
            if (!isLoading && hasMorePages) {
                View child = ((ViewGroup)v).getChildAt(((ViewGroup)v).getChildCount() - 1);
                // The last child is the scroll content; the bottom is reached when the scroll
                // offset covers its height minus the viewport. Example: content 3000 px tall in a
                // 1000 px viewport starts loading at scrollY 2000.
                if (child != null && scrollY >= child.getMeasuredHeight() - v.getMeasuredHeight()) {
                    loadAllProducts();
                }
            }
        });
    }

    private void showSlider() {

        // Only a gone slider is animated in, over 500 ms back to its place at full opacity; a
        // visible one is left as it is.
        if (sliderViewPager.getVisibility() == View.GONE) {
            sliderViewPager.setVisibility(View.VISIBLE);
            sliderViewPager.animate().translationY(0f).alpha(1f).setDuration(500).start();
        }
    }


    private void loadRandomCategory() {
        ApiClient.getClient().create(ApiService.class).getCategories()
                .enqueue(new Callback<List<Category>>() {
                    @Override public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // From the category list one category with enough products is searched
                            // for; the general list starts after that search.
                            findCategoryWithMinProducts(response.body());
                        } else {
                            // Without a usable category list the random section is skipped and the
                            // general list loads at once.
                            loadAllProducts();
                        }
                    }
                    @Override public void onFailure(Call<List<Category>> call, Throwable t) {
                        Log.e(TAG, "Ошибка загрузки категорий", t);
                        loadAllProducts();
                    }
                });
    }

    private void findCategoryWithMinProducts(List<Category> all) {

        // Shuffles the list in place, so each search, and each round of it, tries the remaining
        // categories in a new random order.
        Collections.shuffle(all);

        for (Category category : all) {
            // Skips the category with this name and the one with id 1, which is the category
            // loadAllProducts pages through.
            if ("Все товары".equals(category.getName()) || category.getId() == 1) continue;

            Log.d(TAG, "Проверка категории: " + category.getName());
            // checkCategoryProductCount always returns true, so each call tries at most one
            // category; the next try comes from its callback, after that category is removed from
            // the list.
            if (checkCategoryProductCount(category, all) ) {
                return;
            }
        }
        // Reached only when no category in the list passes the skip test, e.g. an empty list or
        // one holding only category 1; the general list then loads without a random section.
        loadAllProducts();
    }

    private boolean checkCategoryProductCount(Category category, List<Category> all) {
        Log.d(TAG, "Запрос товаров для категории: " + category.getName());
        // Only the first page is fetched; its size decides whether the category is worth showing.
        ApiClient.getClient().create(ApiService.class)
                .getProducts(category.getId(), 1)
                .enqueue(new Callback<PaginatedResponse<Product>>() {
                    @Override public void onResponse(Call<PaginatedResponse<Product>> call,
                                                     Response<PaginatedResponse<Product>> resp) {
                        if (resp.isSuccessful() && resp.body() != null) {
                            List<Product> products = resp.body().getResults();
                            Log.d(TAG, "Получено товаров: " + products.size() + " для категории: " + category.getName());
                            // A category needs at least two products on its first page; with one
                            // or none it is dropped and the search continues.
                            if (products.size() >= 2) {
                                Log.d(TAG, "Выбрана категория: " + category.getName());
                                showCategoryProducts(category, products);
                                // The general list starts only after the chosen category is shown,
                                // so the random section is filled first.
                                loadAllProducts();
                                return;
                            }
                        }
                        // The search goes on with the categories left; the general product list
                        // starts loading once a category is shown or none is left.
                        all.remove(category);
                        findCategoryWithMinProducts(all);
                    }
                    @Override public void onFailure(Call<PaginatedResponse<Product>> call, Throwable t) {
                        Log.e(TAG, "Ошибка загрузки товаров категории " + category.getName(), t);
                        // A network failure ends the search instead of trying the next category;
                        // the general list still loads.
                        loadAllProducts();
                    }
                });
        // The product request is asynchronous: its answer shows the category or asks for the next
        // one, so the caller's loop stops at this one.
        return true;
    }

    private void showCategoryProducts(Category category, List<Product> products) {

        // An empty list keeps the section hidden and stores nothing in the view model.
        if (products.isEmpty()) return;

        // The category and its products are stored so restoreState can show the same section
        // without a new search.
        homeViewModel.setRandomCategory(category);
        homeViewModel.setRandomCategoryProducts(products);

        randomCategoryTitle.setText(category.getName());
        randomCategoryAdapter = new ProductAdapter(products, new ProductAdapter.OnProductClickListener() {
            @Override public void onProductClick(Product p) { openProductDetails(p); }
            @Override public void onFavoriteClick(Product p, ImageButton b) { toggleFavorite(p, b); }
            @Override public void onAddToCartClick(int id) { addToCart(id, 1); }
        }, false);

        Log.d(TAG, "randomCategoryRecyclerView: " + randomCategoryRecyclerView);

        // The grid and its title become visible only once the adapter is attached.
        if (randomCategoryRecyclerView != null) {
            randomCategoryRecyclerView.setAdapter(randomCategoryAdapter);
            randomCategoryRecyclerView.setVisibility(View.VISIBLE);
            randomCategoryTitle.setVisibility(View.VISIBLE);
            randomCategoryAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "randomCategoryRecyclerView is NULL");
        }
    }

    private void loadAllProducts() {

        // This guard stops a second request during one in flight and any request after the last
        // page.
        if (!hasMorePages || isLoading) return;

        // Set before the request is queued; both callbacks clear it, so a scroll can start the
        // next page afterwards.
        isLoading = true;

        ApiClient.getClient()
                .create(ApiService.class)
                .getProducts(1, currentPage)
                .enqueue(new Callback<PaginatedResponse<Product>>() {

                    @Override
                    public void onResponse(Call<PaginatedResponse<Product>> call,
                                           Response<PaginatedResponse<Product>> response) {

                        // Cleared first, so every outcome below, including an empty page, allows
                        // later calls.
                        isLoading = false;

                        if (!response.isSuccessful()
                                || response.body() == null
                                || response.body().getResults().isEmpty()) {

                            // An error status, a missing body and an empty page all end paging
                            // until the data is loaded afresh; a network failure in onFailure does
                            // not, so scrolling can retry it.
                            hasMorePages = false;
                            Log.e(TAG, "Список товаров пуст");
                            return;
                        }

                        List<Product> newItems = response.body().getResults();

                        // The first page creates the adapter and the list kept in the view model;
                        // later pages only extend that list.
                        if (currentPage == 1) {                     // первая страница
                            homeViewModel.setAllProducts(newItems);
                            allProductsAdapter = new ProductAdapter(
                                    newItems,
                                    new ProductAdapter.OnProductClickListener() {
                                        @Override public void onProductClick(Product p)      { openProductDetails(p); }
                                        @Override public void onFavoriteClick(Product p, ImageButton b) { toggleFavorite(p, b); }
                                        @Override public void onAddToCartClick(int id)       { addToCart(id, 1); }
                                    }, false);
                            allProductsRecyclerView.setAdapter(allProductsAdapter);
                            // onResume asked for the favorites before this first page arrived.
                            refreshFavoritesStatus();

                        } else {                                    // последующие страницы
                            // Later pages append to the view model's list and redraw the adapter
                            // so the new rows appear under the old ones.
                            List<Product> current = homeViewModel.getAllProducts().getValue();
                            current.addAll(newItems);
                            homeViewModel.setAllProducts(current);

                            allProductsAdapter.notifyDataSetChanged();
                        }

                        allProductsRecyclerView.setVisibility(View.VISIBLE);
                        allProductsTitle.setVisibility(View.VISIBLE);

                        // The server's next field decides paging. Example: page 2 with a next link
                        // moves currentPage to 3; a page without one keeps currentPage and stops
                        // loading.
                        hasMorePages = (response.body().getNext() != null);
                        if (hasMorePages) currentPage++;

                        // When more pages remain, the logged number is the page the next request
                        // will ask for, since currentPage was just increased.
                        Log.d(TAG, "Загружена страница " + currentPage);
                    }

                    @Override
                    public void onFailure(Call<PaginatedResponse<Product>> call, Throwable t) {
                        // Only the flag is reset here; hasMorePages stays true, so the next scroll
                        // to the bottom retries the same page.
                        isLoading = false;
                        Log.e(TAG, "Ошибка загрузки всех товаров", t);
                    }
                });
    }

    public void toggleFavorite(Product product, ImageButton btn) {
        // A null token means the user is not logged in.
        String token = getAccessToken();
        if (token == null) {
            Log.d(TAG, "Access token not found.");
            Toast.makeText(getContext(), "Чтобы добавлять товары в избранные войдите в аккаунт", Toast.LENGTH_SHORT).show();

            // Switches the bottom navigation to the profile tab so the user can log in.
            BottomNavigationView bottomNav = requireActivity().findViewById(R.id.bottom_navigation);
            bottomNav.setSelectedItemId(R.id.navigation_profile);
            return;
        }

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        HashMap<String, Integer> body = new HashMap<>();
        // The request body holds only the product id; the same call is made to add and to remove a
        // favorite.
        body.put("product_id", product.getId());

        // The token is sent with the Bearer prefix, as in every authorized call here.
        apiService.addRemoveFavorite("Bearer " + token, body).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // The local flag flips only after the server accepts the change, so a failed
                    // call leaves the icon as it was.
                    product.setFavorite(!product.isFavorite());
                    animateFavoriteButton(btn, product.isFavorite());
                    Log.d(TAG, "Favorite status updated successfully on server.");
                } else {
                    Log.d(TAG, "Failed to update favorite. Response code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "Failed to update favorite status on server.", t);
            }
        });
    }

    public void openProductDetails(Product product) {
        Bundle bundle = new Bundle();
        // The whole product goes to the detail screen as a Parcelable under the key "product".
        bundle.putParcelable("product", product);
        NavHostFragment.findNavController(this).navigate(R.id.action_homeFragment_to_productDetailFragment, bundle);
    }

    private void animateFavoriteButton(ImageButton btn, boolean isFav) {
        // newRes is the icon of the old state, shown during the shrink; finalRes is the icon of
        // the new state.
        int newRes = isFav ? R.drawable.ic_favorites_stroke : R.drawable.ic_favorites;
        int finalRes = isFav ? R.drawable.ic_favorites : R.drawable.ic_favorites_stroke;

        btn.setImageResource(newRes);

        // Shrinks the button to 80% in 150 ms and passes finalRes to ButtonActionRunnable for the
        // end of the animation.
        btn.animate().scaleX(0.8f).scaleY(0.8f).setDuration(150).withEndAction(new ButtonActionRunnable(btn, finalRes, 0)).start();
    }

    public static void resetFavoriteButton(ImageButton btn, int finalRes) {
        // Puts the new icon in place and scales the button back to full size in 150 ms; being
        // static, it needs no fragment instance.
        btn.setImageResource(finalRes);
        btn.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }

    private void refreshFavoritesStatus() {
        SharedPreferences prefs = requireActivity().getSharedPreferences("MyApp", Context.MODE_PRIVATE);
        // Reads the same preferences and key as getAccessToken; with no token, no request is sent.
        String token = prefs.getString("access_token", null);
        if (token != null) {
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            apiService.getFavorites("Bearer " + token).enqueue(new Callback<List<Product>>() {
                @Override
                public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        List<Product> favoriteProducts = response.body();
                        // Marks the already loaded products with the server's list of favorites.
                        updateFavoriteStatusFromServer(favoriteProducts);
                    }
                }

                @Override
                public void onFailure(Call<List<Product>> call, Throwable t) {
                    Log.e(TAG, "Ошибка загрузки избранных товаров", t);
                }
            });
        }
    }

    private void updateFavoriteStatusFromServer(List<Product> favoriteProducts) {
        // Each product is first reset to false and then set true if its id is in the favorites, so
        // favorites removed elsewhere are cleared too. Example: products 5 and 7 with favorites
        // {7} end as 5 false, 7 true.
        if (homeViewModel.getRandomCategoryProducts().getValue() != null) {
            List<Product> randomProducts = homeViewModel.getRandomCategoryProducts().getValue();
            for (Product product : randomProducts) {
                product.setFavorite(false);
                for (Product favProduct : favoriteProducts) {
                    if (product.getId() == favProduct.getId()) {
                        product.setFavorite(true);
                        break;
                    }
                }
            }
            homeViewModel.setRandomCategoryProducts(randomProducts);
            // A view that reloads has no adapters until its lists arrive; the first page of all
            // products asks for the favorites again then.
            if (randomCategoryAdapter != null) randomCategoryAdapter.notifyDataSetChanged();
        }

        // The general list is marked the same way, one scan of the favorites per product.
        if (homeViewModel.getAllProducts().getValue() != null) {
            List<Product> allProducts = homeViewModel.getAllProducts().getValue();
            for (Product product : allProducts) {
                product.setFavorite(false);
                for (Product favProduct : favoriteProducts) {
                    if (product.getId() == favProduct.getId()) {
                        product.setFavorite(true);
                        break;
                    }
                }
            }
            homeViewModel.setAllProducts(allProducts);
            if (allProductsAdapter != null) allProductsAdapter.notifyDataSetChanged();
        }
    }

    private void updateFavoriteStatus(int productId, boolean isFavorite) {
        if (homeViewModel.getRandomCategoryProducts().getValue() != null) {
            List<Product> randomProducts = homeViewModel.getRandomCategoryProducts().getValue();
            for (Product product : randomProducts) {
                if (product.getId() == productId) {
                    product.setFavorite(isFavorite);
                    break;
                }
            }
            homeViewModel.setRandomCategoryProducts(randomProducts);
        }
        if (homeViewModel.getAllProducts().getValue() != null) {
            List<Product> allProducts = homeViewModel.getAllProducts().getValue();
            for (Product product : allProducts) {
                if (product.getId() == productId) {
                    product.setFavorite(isFavorite);
                    break;
                }
            }
            homeViewModel.setAllProducts(allProducts);
        }
    }

    private void addToCart(int productId, int quantity) {
        // The same login check as toggleFavorite: without a token the user is sent to the profile
        // tab.
        String token = getAccessToken();
        if (token == null) {
            Log.e(TAG, "Access token not found.");
            Toast.makeText(getContext(), "Чтобы добавлять товары в корзину войдите в аккаунт", Toast.LENGTH_SHORT).show();

            BottomNavigationView bottomNav = requireActivity().findViewById(R.id.bottom_navigation);
            bottomNav.setSelectedItemId(R.id.navigation_profile);
            return;
        }
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        CartItemRequest request = new CartItemRequest(productId, quantity);
        // Callers always pass quantity 1, so each tap adds one unit.
        apiService.addToCart("Bearer " + token, request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The answer may come after this screen is gone, with nothing left to show it on.
                if (getContext() == null) return;
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), "Товар добавлен в корзину", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Ошибка при добавлении товара", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "Ошибка при добавлении в корзину", t);
            }
        });
    }

    private String getAccessToken() {
        // Returns null when the preferences hold no access token, which callers treat as not
        // logged in.
        SharedPreferences prefs = requireActivity().getSharedPreferences("MyApp", Context.MODE_PRIVATE);
        return prefs.getString("access_token", null);
    }

    private void setupSearchListener(View root) {
        EditText searchInput = root.findViewById(R.id.search_input);
        ImageButton searchButton = root.findViewById(R.id.search_button);


        searchButton.setOnClickListener(v -> {
            // The query is trimmed, and one that is empty after trimming opens nothing.
            String query = searchInput.getText().toString().trim();
            if (!query.isEmpty()) navigateToProductsFragment(query);
        });


        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            String query = searchInput.getText().toString().trim();
            if (!query.isEmpty()) navigateToProductsFragment(query);
            // Returns true for every editor action, so the action counts as handled even when the
            // query is empty.
            return true;
        });
    }

    private void navigateToProductsFragment(String query) {
        Bundle bundle = new Bundle();
        // The products screen gets the query under the key "searchQuery".
        bundle.putString("searchQuery", query);
        NavHostFragment.findNavController(this).navigate(R.id.action_homeFragment_to_productsFragment, bundle);
    }

    private void startAutoScroll() {
        // The first advance comes 5000 ms after the start, then one every 5000 ms.
        final int interval = 5000;

        // Each call adds one more repeating runnable; each view starts it once and onDestroyView
        // removes it.
        sliderHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves one item ahead with a smooth scroll.
                int nextItem = sliderViewPager.getCurrentItem() + 1;
                sliderViewPager.setCurrentItem(nextItem, true);
                // Reposts itself every 5000 ms until onDestroyView removes it.
                sliderHandler.postDelayed(this, interval);
            }
        }, interval);
    }


    private void restoreState() {


        // Slides come back only when the view model holds a non-empty list; the pager then opens
        // on the page saved in onPause.
        if (homeViewModel.getSliderData() != null && homeViewModel.getSliderData().getValue() != null) {
            List<SliderResponse> slides = homeViewModel.getSliderData().getValue();
            if (!slides.isEmpty()) {
                sliderAdapter = new SliderAdapter(slides);
                sliderViewPager.setAdapter(sliderAdapter);
                setupViewPagerProperties();
                // Uses the position saved in onPause, not the size × 500 start used after a fresh
                // load.
                sliderViewPager.setCurrentItem(homeViewModel.getLastSliderPosition());
                startAutoScroll();
            } else {
                Log.e(TAG, "Список слайдов пуст");
            }
        } else {
            Log.e(TAG, "SliderData равно null");
        }


        // The category section is shown again only when both the category and its products are
        // stored.
        if (homeViewModel.getRandomCategoryProducts() != null && homeViewModel.getRandomCategoryProducts().getValue() != null &&
                homeViewModel.getRandomCategory() != null && homeViewModel.getRandomCategory().getValue() != null) {
            Category category = homeViewModel.getRandomCategory().getValue();
            List<Product> products = homeViewModel.getRandomCategoryProducts().getValue();
            showCategoryProducts(category, products);
        } else {
            Log.e(TAG, "Категории или товары отсутствуют");
        }


        // The general grid gets a new adapter over the stored list; currentPage and hasMorePages
        // keep this fragment's values, so scrolling goes on from the page after the last one
        // loaded.
        if (homeViewModel.getAllProducts() != null && homeViewModel.getAllProducts().getValue() != null) {
            List<Product> allProducts = homeViewModel.getAllProducts().getValue();
            if (!allProducts.isEmpty()) {
                allProductsAdapter = new ProductAdapter(allProducts, new ProductAdapter.OnProductClickListener() {
                    @Override
                    public void onProductClick(Product product) {
                        openProductDetails(product);
                    }

                    @Override
                    public void onFavoriteClick(Product product, ImageButton button) {
                        toggleFavorite(product, button);
                    }

                    @Override
                    public void onAddToCartClick(int productId) {
                        addToCart(productId, 1);
                    }
                }, false);
                allProductsRecyclerView.setAdapter(allProductsAdapter);
            } else {
                Log.e(TAG, "Список всех товаров пуст");
            }
        } else {
            Log.e(TAG, "AllProducts равно null");
        }

        // The transformer is applied again here because this path skips loadSliderData, where it
        // is set normally.
        setupSliderAnimations();
    }

}
