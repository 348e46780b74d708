/*
 * Shows categories in a two-column grid: onCreateView builds the list and starts an asynchronous
 * fetch of all categories, and the response callback installs an adapter over the returned list.
 * Tapping a cell passes that category's id and name to the products screen through the navigation
 * graph. Until a fetch succeeds the grid has no adapter and stays empty; failures are only logged.
 */
package com.evvato.shop.ui.catalog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.R;
import com.evvato.shop.model.Category;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Grid of the server's categories; a tap opens that category's products.
 */
public class CatalogFragment extends Fragment {

    private static final String TAG = "CatalogFragment";

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_catalog, container, false);
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        loadCategories();
        return root;
    }

    private void loadCategories() {
        ApiClient.getClient().create(ApiService.class).getCategories().enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // A non-success status or an empty body leaves the grid without an adapter, and
                // nothing is shown to the user.
                if (response.isSuccessful() && response.body() != null) {
                    // A new adapter wraps the response list directly; Retrofit's enqueue delivers
                    // this callback on the Android main thread, so touching the view here is
                    // allowed.
                    recyclerView.setAdapter(new CategoryAdapter(response.body()));
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                // Network or parse failures are written to the log under TAG and go no further.
                Log.e(TAG, "Ошибка загрузки категорий", t);
            }
        });
    }

    private void openCategory(Category category) {
        Bundle bundle = new Bundle();
        // The destination receives the category under these two keys, so any reader of them has to
        // use the same names.
        bundle.putInt("categoryId", category.getId());
        bundle.putString("categoryName", category.getName());
        NavHostFragment.findNavController(this).navigate(R.id.action_catalogFragment_to_productsFragment, bundle);
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        private final List<Category> categories;

        CategoryAdapter(List<Category> categories) {
            this.categories = categories;
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            Category category = categories.get(position);
            holder.name.setText(category.getName());
            // Picasso loads asynchronously and cancels a pending load for the same ImageView when
            // a new one starts, so a recycled cell does not end up with the previous row's
            // picture.
            Picasso.get().load(category.getImage()).into(holder.image);
            // The lambda captures this row's category and is replaced on every bind, so a recycled
            // holder never opens the category it showed before.
            holder.itemView.setOnClickListener(v -> openCategory(category));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView name;

            CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.category_image);
                name = itemView.findViewById(R.id.category_name);
            }
        }
    }
}
