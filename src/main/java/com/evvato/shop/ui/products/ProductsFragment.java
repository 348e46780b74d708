/*
 * Shows a two-column grid of products for a search query or category taken from the fragment
 * arguments. Lists from ProductsViewModel LiveData pass through updateProducts, get favorite flags
 * on one background thread, and reach the adapter on the UI thread. Favorite ids live in the view
 * model, and an observer re-flags the adapter's products whenever they change. Scrolling to the
 * end requests the next page, guarded by isLoading. Cart and favorite actions need a stored access
 * token; without one the user is sent to the profile screen.
 */
package com.evvato.shop.ui.products;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.R;
import com.evvato.shop.model.CartItemRequest;
import com.evvato.shop.model.Product;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;
import com.evvato.shop.ui.home.ButtonActionRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsFragment extends Fragment implements ProductAdapter.OnProductClickListener {

    private static final String TAG = "ProductsFragment";

    private RecyclerView recyclerView;
    private ProductsViewModel productsViewModel;
    private TextView emptyTextView;
    private TextView categoryNameText;
    private List<Integer> favoriteProductIds = new ArrayList<>();
    private View loadingNextPageContainer;
    private ProductAdapter adapter;
    /**
     * True from the moment a next-page request starts until the view model runs its completion
     * callback, so further scroll events cannot start a second request meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Set by the first onScrolled call and never cleared here, so only that one event in the
     * fragment's life is skipped.
     */
    private boolean hasScrolled = false;
    private Button addToCartButton;

    /**
     * A single thread runs tasks one at a time in submission order, which keeps favorite flagging
     * and the later favorites refresh from overtaking each other.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Null and empty lists both show the no-results message with the grid hidden. A non-empty list
     * reaches the adapter only after applyFavoritesAsync has flagged it, so the grid becomes
     * visible before its new items arrive.
     */
    private void updateProducts(List<Product> products) {
        if (products != null && !products.isEmpty()) {
            applyFavoritesAsync(products);
            emptyTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyTextView.setText("По данному запросу товаров нет");
        }
    }

    private void setAdapterProducts(List<Product> products) {
        adapter.setProducts(products);
    }

    /**
     * Runs on the UI thread, from the LiveData observer and from the favorites task. It flags the
     * products already held by the adapter in place and redraws every row, since any of them may
     * have changed.
     */
    private void refreshFavoriteStates(List<Integer> favoriteIds) {
        for (Product product : adapter.getProducts()) {
            product.setFavorite(favoriteIds.contains(product.getId()));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hands the list to the executor so the id lookups for every product run off the UI thread.
     */
    private void applyFavoritesAsync(List<Product> products) {
        executorService.execute(() -> applyFavoriteFlags(products));
    }


    private void applyFavoriteFlags(List<Product> products) {
        // A null value is treated as no favorites, so every product in the list ends up unflagged.
        List<Integer> favoriteIds = productsViewModel.getFavoriteProductIds().getValue();
        if (favoriteIds == null) {
            favoriteIds = new ArrayList<>();
        }

        for (Product product : products) {
            product.setFavorite(favoriteIds.contains(product.getId()));
        }

        // The fragment may have been detached by the time this background task runs; the list
        // then has no screen to go to.
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(() -> setAdapterProducts(products));
    }

    /**
     * Returns null when no token was stored, which callers take as not signed in; requireActivity
     * throws if the fragment is no longer attached.
     */
    private String getAccessToken() {
        SharedPreferences sharedPreferences = requireActivity()
                .getSharedPreferences("MyApp", Context.MODE_PRIVATE);
        return sharedPreferences.getString("access_token", null);
    }

    @Override
    public void onAddToCartClick(int productId) {
        addToCart(productId, 1);
    }

    @Override
    public void onFavoriteClick(Product product, ImageButton favoriteButton) {
        String accessToken = getAccessToken();

        if (accessToken == null) {
            Log.d(TAG, "Access token not found.");
            Toast.makeText(getContext(), "Чтобы добавлять товары в избранные войдите в аккаунт", Toast.LENGTH_SHORT).show();
            NavHostFragment.findNavController(ProductsFragment.this)
                    .navigate(R.id.action_productsFragment_to_profileFragment);
            return;
        }

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        HashMap<String, Integer> body = new HashMap<>();
        // The request names only the product, not whether to add or remove it; on success the
        // local flag is simply inverted.
        body.put("product_id", product.getId());

        Call<Void> call = apiService.addRemoveFavorite("Bearer " + accessToken, body);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    product.setFavorite(!product.isFavorite());
                    // Later lists are flagged from the view model's ids, so they keep this toggle.
                    productsViewModel.toggleFavorite(product.getId());
                    animateFavoriteButton(favoriteButton, product.isFavorite());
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

    /**
     * Shows the old icon first, shrinks the button to 80% over 150 ms, and hands the new icon to
     * ButtonActionRunnable as the end action.
     */
    private void animateFavoriteButton(ImageButton favoriteButton, boolean isFavorite) {
        int newIcon = isFavorite ? R.drawable.ic_favorites : R.drawable.ic_favorites_stroke;
        int previousIcon = isFavorite ? R.drawable.ic_favorites_stroke : R.drawable.ic_favorites;

        favoriteButton.setImageResource(previousIcon);

        favoriteButton.animate()
                .scaleX(0.8f)
                .scaleY(0.8f)
                .setDuration(150)
                .withEndAction(new ButtonActionRunnable(favoriteButton, newIcon, 1))
                .start();
    }

    /**
     * Sets the given icon and animates the button back to full size over 150 ms, the opposite of
     * the 0.8 scale that animateFavoriteButton applies.
     */
    public static void resetFavoriteButton(ImageButton favoriteButton, int icon) {
        favoriteButton.setImageResource(icon);
        favoriteButton.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(150)
                .start();
    }

    @Override
    public void onProductClick(Product product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);

        NavHostFragment.findNavController(ProductsFragment.this)
                .navigate(R.id.action_productsFragment_to_productDetailFragment, bundle);
    }

    private void addToCart(int productId, int quantity) {
        // Without a token the request is never sent; a toast explains why and the user is taken to
        // the profile screen instead.
        String accessToken = getAccessToken();

        if (accessToken == null) {
            Log.e(TAG, "Access token not found.");
            Toast.makeText(getContext(), "Чтобы добавлять товары в корзину войдите в аккаунт", Toast.LENGTH_SHORT).show();
            NavHostFragment.findNavController(ProductsFragment.this)
                    .navigate(R.id.action_productsFragment_to_profileFragment);
            return;
        }

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        CartItemRequest request = new CartItemRequest(productId, quantity);
        Call<Void> call = apiService.addToCart("Bearer " + accessToken, request);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // getContext() returns null if the fragment is detached before the response
                // arrives, with nothing left to show it on.
                if (getContext() == null) return;
                Toast.makeText(getContext(), response.isSuccessful()
                        ? "Товар добавлен в корзину"
                        : "Ошибка при добавлении товара", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "Ошибка при добавлении в корзину", t);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView called");
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        emptyTextView = view.findViewById(R.id.empty_text);

        loadingNextPageContainer = view.findViewById(R.id.loading_next_page);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        categoryNameText = view.findViewById(R.id.category_name_text);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated called");

        loadingNextPageContainer = view.findViewById(R.id.loading_next_page);
        recyclerView = view.findViewById(R.id.recycler_view);
        // GridLayoutManager extends LinearLayoutManager, so the cast in the scroll listener still
        // works with this grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), /* spanCount = */ 2 ));

        // Cleared so the heading stays empty unless handleArguments sets one.
        categoryNameText.setText("");

        // Scoped to this fragment, so the view model and its cached list survive the view being
        // destroyed and recreated, for example when coming back from the detail screen.
        productsViewModel = new ViewModelProvider(this).get(ProductsViewModel.class);

        // Registered before any list loads, so every later change of the ids, whether from the
        // server load or a toggle, re-flags whatever the adapter holds.
        productsViewModel.getFavoriteProductIds().observe(getViewLifecycleOwner(),
                favoriteIds -> refreshFavoriteStates(favoriteIds));

        // The adapter must exist before handleArguments, because every list published by the view
        // model ends in adapter.setProducts.
        setupRecyclerView();
        setupScrollListener();
        loadFavoriteProducts();
        handleArguments(getArguments());
    }

    private void setupRecyclerView() {
        // Starts with an empty list; this fragment receives the clicks for every item.
        adapter = new ProductAdapter(new ArrayList<>(), this, false);
        recyclerView.setAdapter(adapter);
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The first scroll event is ignored
                if (!hasScrolled) {
                    hasScrolled = true;
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                if (layoutManager == null) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing
                // is visible, and the check below rejects that case.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Loads when the last item is on screen. For example, with 20 items, 6 children
                // attached and the first visible item at 14, 6 + 14 = 20 reaches the total and a
                // request starts, unless one is already running.
                if (!isLoading && visibleItemCount + firstVisibleItemPosition >= totalItemCount
                        && firstVisibleItemPosition >= 0) {

                    isLoading = true;
                    loadingNextPageContainer.setVisibility(View.VISIBLE);

                    // loadNextPage runs this callback on every outcome, including when there are
                    // no more pages, so the spinner hides and isLoading clears each time.
                    productsViewModel.loadNextPage(() -> {
                        isLoading = false;
                        loadingNextPageContainer.setVisibility(View.GONE);
                    });
                }
            }
        });
    }

    /**
     * Fetches the signed-in user's favorites each time the view is created. Without a token it
     * does nothing and leaves the view model's ids as they are.
     */
    private void loadFavoriteProducts() {
        String accessToken = getAccessToken();

        if (accessToken == null) {
            Log.d(TAG, "Access token not found.");
            return;
        }

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Product>> call = apiService.getFavorites("Bearer " + accessToken);

        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only the ids are kept; the returned favorite products themselves are not
                    // displayed.
                    List<Integer> favoriteProductIds = new ArrayList<>();
                    for (Product product : response.body()) {
                        favoriteProductIds.add(product.getId());
                    }

                    // Publishing the ids also fires the observer from onViewCreated, which
                    // re-flags the adapter straight away.
                    productsViewModel.setFavoriteProductIds(favoriteProductIds);
                    Log.d(TAG, "Favorites loaded successfully. Count: " + favoriteProductIds.size());
                    // Queued behind a list still being flagged, then applied to the list the adapter
                    // holds by then, so an earlier snapshot never replaces a newer list.
                    executorService.execute(() -> {
                        Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(() -> refreshFavoriteStates(favoriteProductIds));
                    });
                } else {
                    Log.e(TAG, "Failed to load favorites. Response code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                Log.e(TAG, "Failed to load favorite products", t);
            }
        });
    }

    private void handleArguments(Bundle args) {
        // A search query takes precedence over a category. With neither key, or with no arguments
        // at all, no list is requested.
        if (args != null) {
            if (args.containsKey("searchQuery")) {
                String query = args.getString("searchQuery");
                categoryNameText.setText("Результаты поиска: " + query);

                // Each call returns a new LiveData, so a search is sent again every time the view
                // is created, and its results are never paged.
                productsViewModel.searchProducts(query).observe(getViewLifecycleOwner(),
                        products -> updateProducts(products));
            } else if (args.containsKey("categoryId")) {
                int categoryId = args.getInt("categoryId");
                String categoryName = args.getString("categoryName");
                categoryNameText.setText(categoryName);

                Log.d(TAG, "Category ID: " + categoryId + ", Category Name: " + categoryName);

                // Goes through the view model's cache, so returning to the same category
                // republishes the pages already loaded instead of fetching page one again.
                productsViewModel.getProducts(categoryId).observe(getViewLifecycleOwner(),
                        products -> updateProducts(products));
            }
        }
    }
}
