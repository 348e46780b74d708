/*
 * Binds Product objects to item_product rows and forwards row actions to one
 * OnProductClickListener supplied by the screen. Row taps and cart taps are wrapped in
 * ProductItemClickListener objects created with modes 0 and 1, and the static invoke methods hand
 * a product to the listener's open or add-to-cart callback. The heart button calls the listener
 * directly with its own ImageButton. setProducts swaps the whole list.
 */
package com.evvato.shop.ui.products;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.R;
import com.evvato.shop.model.Product;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Product grid rows: a tap opens the product, the heart toggles the favorite and the cart button
 * adds one piece. The list is kept by reference, so changes to it need a notify call.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    public interface OnProductClickListener {
        void onProductClick(Product product);

        /**
         * The button is passed along with the product, so the handler can change its image
         * directly.
         */
        void onFavoriteClick(Product product, ImageButton favoriteButton);

        void onAddToCartClick(int productId);
    }

    private List<Product> products;
    private final OnProductClickListener listener;
    private final boolean isFavoritesList;

    public ProductAdapter(List<Product> products, OnProductClickListener listener, boolean isFavoritesList) {
        this.products = products;
        this.listener = listener;
        this.isFavoritesList = isFavoritesList;
    }

    /**
     * Returns the live list, not a copy; editing it changes what the adapter shows once a notify
     * method runs.
     */
    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
        // Full refresh: every visible row is rebound, with no per-item animations.
        notifyDataSetChanged();
    }

    public static void invokeProductClick(ProductAdapter adapter, Product product, View view) {
        adapter.listener.onProductClick(product);
    }

    public static void invokeAddToCartClick(ProductAdapter adapter, Product product, View view) {
        adapter.listener.onAddToCartClick(product.getId());
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        Product product = products.get(position);
        holder.productName.setText(product.getName());
        // The price string is shown exactly as stored, followed by a space and the ruble sign; no
        // number formatting happens here.
        holder.productPrice.setText(product.getPrice() + " ₽");
        Picasso.get().load(product.getMainImage()).into(holder.productImage);
        // The heart is set on every bind from the product's own flag, so a recycled row never
        // keeps the previous product's icon.
        holder.favoriteButton.setImageResource(product.isFavorite() ? R.drawable.ic_favorites : R.drawable.ic_favorites_stroke);

        // Listeners are created anew on each bind, so a recycled holder always acts on the product
        // now at this position.
        holder.itemView.setOnClickListener(new ProductItemClickListener(this, product, 0));
        holder.addToCartButton.setOnClickListener(new ProductItemClickListener(this, product, 1));
        holder.favoriteButton.setOnClickListener(v -> listener.onFavoriteClick(product, holder.favoriteButton));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView productName, productPrice;
        ImageButton favoriteButton;
        View addToCartButton;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.product_image);
            productName = itemView.findViewById(R.id.product_name);
            productPrice = itemView.findViewById(R.id.product_price);
            favoriteButton = itemView.findViewById(R.id.favorite_button);
            addToCartButton = itemView.findViewById(R.id.add_to_cart_button);
        }
    }
}
