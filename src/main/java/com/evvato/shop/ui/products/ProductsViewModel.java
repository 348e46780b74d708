/*
 * Holds product lists and favorite ids for ProductsFragment and fetches them with Retrofit. A
 * category's products accumulate in cachedProducts and are published through one LiveData.
 * loadProducts starts the category at page one, loadNextPage appends further pages of it, and
 * getProducts republishes the cache when the same category is asked for again. Search results get
 * a separate LiveData per call and are neither paged nor cached. Favorite ids sit in their own
 * LiveData and are replaced with a new list on each change.
 */
package com.evvato.shop.ui.products;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evvato.shop.model.PaginatedResponse;
import com.evvato.shop.model.Product;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsViewModel extends ViewModel {

    private MutableLiveData<List<Product>> productsLiveData = new MutableLiveData<>();
    /**
     * Starts as an empty list rather than null, which toggleFavorite relies on when it copies the
     * current value.
     */
    private MutableLiveData<List<Integer>> favoriteProductIds = new MutableLiveData<>(new ArrayList<>());
    private String nextPageUrl = null;

    /**
     * Last page requested for currentCategoryId. loadNextPage raises it before each request and
     * lowers it again if the request fails.
     */
    private int currentPage = 1;
    private int totalPages = Integer.MAX_VALUE;
    private int currentCategoryId;

    /**
     * Every page loaded for currentCategoryId, appended in order. The same list instance is
     * published again after each page, so observers receive a growing list.
     */
    private List<Product> cachedProducts;

    public LiveData<List<Integer>> getFavoriteProductIds() {
        return favoriteProductIds;
    }
    /**
     * Both branches return the shared productsLiveData, so an observer registered earlier keeps
     * receiving later pages.
     */
    public LiveData<List<Product>> getProducts(int id) {
        Log.d("QQQ", "getProducts triggered");
        // A cached list is published again as-is for the category that filled it; another category
        // starts a fresh list.
        if (cachedProducts != null && id == currentCategoryId) {
            Log.d("QQQ", "cachedProducts != null and count is " + cachedProducts.size());
            productsLiveData.setValue(cachedProducts);
        } else {
            Log.d("QQQ", "cachedProducts is null");
            // Cleared before loading so the new category's first page does not land after the old
            // category's items.
            cachedProducts = null;
            loadProducts(id);
        }
        return productsLiveData;
    }

    public void setFavoriteProductIds(List<Integer> ids) {
        favoriteProductIds.setValue(ids);
    }

    public void toggleFavorite(int productId) {
        // A copy is changed and then set, so observers receive a distinct list instead of a
        // mutated one.
        List<Integer> currentFavorites = new ArrayList<>(favoriteProductIds.getValue());

        if (currentFavorites.contains(productId)) {
            // The cast selects remove(Object), which removes by value; for id 5, remove(5) would
            // instead drop whatever sits at index 5.
            currentFavorites.remove((Integer) productId);
        } else {
            currentFavorites.add(productId);
        }

        favoriteProductIds.setValue(currentFavorites);
    }

    public LiveData<List<Product>> searchProducts(String query) {
        // A fresh LiveData per call, so results of an earlier search never reach a later observer.
        MutableLiveData<List<Product>> searchResultsLiveData = new MutableLiveData<>();

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<PaginatedResponse<Product>> call = apiService.searchProducts(query);

        call.enqueue(new Callback<PaginatedResponse<Product>>() {
            @Override
            public void onResponse(Call<PaginatedResponse<Product>> call, Response<PaginatedResponse<Product>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<Product> products = response.body().getResults();
                    // A null or empty result becomes an empty list, which the fragment shows as
                    // its no-results message. A failed call sets no value at all.
                    if (products != null && !products.isEmpty()) {
                        Log.d("ProductsViewModel", "Search data loaded successfully: " + products.size() + " products");
                        searchResultsLiveData.setValue(products);
                    } else {
                        Log.d("ProductsViewModel", "No products found for query: " + query);
                        searchResultsLiveData.setValue(new ArrayList<>());
                    }
                } else {
                    Log.e("ProductsViewModel", "Search data load failed: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<PaginatedResponse<Product>> call, Throwable t) {
                Log.e("ProductsViewModel", "Search data load failed: " + t.getMessage());
            }
        });

        return searchResultsLiveData;
    }

    public void loadProducts(int id) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // Resets the paging position to the first page of this category; loadNextPage continues
        // from here.
        currentCategoryId = id;
        currentPage = 1;

        Call<PaginatedResponse<Product>> call = apiService.getProducts(id, currentPage);

        call.enqueue(new Callback<PaginatedResponse<Product>>() {
            @Override
            public void onResponse(Call<PaginatedResponse<Product>> call, Response<PaginatedResponse<Product>> response) {
               if (response.isSuccessful()) {
                    PaginatedResponse<Product> paginatedResponse = response.body();
                    if (paginatedResponse != null) {
                        nextPageUrl = paginatedResponse.getNext();
                        List<Product> products = paginatedResponse.getResults();

                        // Appends rather than replaces. getProducts nulls the cache before calling
                        // here, so a new category reached that way starts from an empty list.
                        if (cachedProducts == null) {
                            cachedProducts = new ArrayList<>();
                        }
                        cachedProducts.addAll(products);

                        productsLiveData.setValue(cachedProducts);
                    }
                } else {
                    Log.e("ProductsViewModel", "Data load failed: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<PaginatedResponse<Product>> call, Throwable t) {
                Log.e("ProductsViewModel", "Data load failed: " + t.getMessage());
            }
        });
    }

    public void loadNextPage(Runnable onComplete) {
        // Stops paging once the last known page is reached, but still runs onComplete so the
        // caller can clear its loading state.
        if (currentPage >= totalPages) {
            Log.d("ProductsViewModel", "No more pages to load");
            if (onComplete != null) onComplete.run();
            return;
        }

        // The page number is advanced before the request and taken back if the request fails, so
        // the next scroll asks for the same page again.
        currentPage++;

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<PaginatedResponse<Product>> call = apiService.getProducts(currentCategoryId, currentPage);

        call.enqueue(new Callback<PaginatedResponse<Product>>() {
            @Override
            public void onResponse(Call<PaginatedResponse<Product>> call, Response<PaginatedResponse<Product>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<Product> newProducts = response.body().getResults();
                    // Appended to the same cached list and republished, so the grid keeps the
                    // earlier pages and adds the new ones below them.
                    cachedProducts.addAll(newProducts);
                    productsLiveData.setValue(cachedProducts);
                } else {
                    currentPage--;
                }
                // Runs whether or not the page loaded, so the caller can always reset its loading
                // state.
                if (onComplete != null) onComplete.run();
            }

            @Override
            public void onFailure(Call<PaginatedResponse<Product>> call, Throwable t) {
                Log.e("ProductsViewModel", "Failed to load next page: " + t.getMessage());
                currentPage--;
                if (onComplete != null) onComplete.run();
            }
        });
    }
}
