/*
 * Binds a list of promotion products to item_promotion rows, showing each one's name and price and
 * loading its image with Picasso. The constructor keeps the given list and reads it at bind and
 * count time. It must not be null, and changes made to it later appear only after the adapter is
 * notified.
 */
package com.evvato.shop.ui.home;

import com.squareup.picasso.Picasso;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.R;
import com.evvato.shop.model.PromotionResponse;

import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder> {

    private List<PromotionResponse.PromotionProduct> promotionProducts;

    public PromotionAdapter(List<PromotionResponse.PromotionProduct> promotionProducts) {
        this.promotionProducts = promotionProducts;
    }

    @NonNull
    @Override
    public PromotionAdapter.PromotionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_promotion, parent, false);
        return new PromotionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PromotionAdapter.PromotionViewHolder holder, int position) {
        PromotionResponse.PromotionProduct product = promotionProducts.get(position);
        holder.productName.setText(product.getName());
        holder.productPrice.setText(product.getPrice());
        // Picasso cancels any earlier load into the same ImageView, so a recycled row does not end
        // up with the previous product's image.
        Picasso.get().load(product.getImage()).into(holder.productImageView);
    }

    @Override
    public int getItemCount() {
        return promotionProducts.size();
    }

    public class PromotionViewHolder extends RecyclerView.ViewHolder {

        TextView productName;
        TextView productPrice;
        ImageView productImageView;

        /**
         * View lookups happen once per holder, not on every bind.
         */
        public PromotionViewHolder(@NonNull View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.product_name);
            productPrice = itemView.findViewById(R.id.product_price);
            productImageView = itemView.findViewById(R.id.product_image);
        }
    }
}
