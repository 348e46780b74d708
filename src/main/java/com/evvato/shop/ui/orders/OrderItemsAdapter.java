/*
 * Binds each OrderItemRequest of a past order to an item_order row, showing the name, id,
 * quantity, line total and image. onBindViewHolder fills the views that OrderItemViewHolder looked
 * up once when its row was inflated, and Picasso loads the image from the item's URL. The adapter
 * reads the list passed to its constructor and does not change it.
 */
package com.evvato.shop.ui.orders;

import com.squareup.picasso.Picasso;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.R;
import com.evvato.shop.model.OrderItemRequest;

import java.util.List;

public class OrderItemsAdapter extends RecyclerView.Adapter<OrderItemsAdapter.OrderItemViewHolder> {
    private List<OrderItemRequest> items;

    /**
     * Keeps the given list; its size and order decide the rows shown.
     */
    public OrderItemsAdapter(List<OrderItemRequest> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public OrderItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new OrderItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderItemViewHolder holder, int position) {
        OrderItemRequest item = items.get(position);
        holder.productName.setText(item.getName());
        // Shows the raw product id, e.g. "ID: 42".
        holder.productId.setText("ID: " + item.getProduct_id());
        // No fixed decimals: e.g. price 99.5 × quantity 2 shows "199.0 ₽".
        double result = item.getPrice() * item.getQuantity();
        holder.total_quantity.setText("кол-во: " + item.getQuantity());
        holder.product_total_price.setText(result +" ₽");

        // Load image into the view
        Picasso.get().load(item.getImage()).into(holder.orderImage);

        // Load product image
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            Picasso.get().load(item.getImage()).into(holder.orderImage);
        } else {
            holder.orderImage.setImageResource(R.drawable.store_placeholder);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds each row's views once; RecyclerView reuses the holder across binds, so every bind must
     * set all of them again.
     */
    public static class OrderItemViewHolder extends RecyclerView.ViewHolder {
        TextView productName, product_total_price, total_quantity,productId;
        ImageView orderImage;

        public OrderItemViewHolder(@NonNull View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.order_name);
            productId = itemView.findViewById(R.id.order_id);
            product_total_price = itemView.findViewById(R.id.order_price);
            total_quantity = itemView.findViewById(R.id.order_quantity);
            orderImage = itemView.findViewById(R.id.order_image);
        }
    }
}
