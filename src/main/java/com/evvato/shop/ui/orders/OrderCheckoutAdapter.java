/*
 * Shows cart items with plus and minus buttons at checkout. Each press changes the quantity on the
 * CartItem in memory and redraws that row's price and quantity. It then sends the whole item to
 * the server with the stored token and tells the listener, so totals can be recomputed. The server
 * call is asynchronous, and its failure is only printed, so the local quantity stays as changed.
 */
package com.evvato.shop.ui.orders;

import com.squareup.picasso.Picasso;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.R;
import com.evvato.shop.model.CartItem;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderCheckoutAdapter extends RecyclerView.Adapter<OrderCheckoutAdapter.OrderCheckoutViewHolder> {

    private List<CartItem> cartItems;
    private OnQuantityChangeListener onQuantityChangeListener;
    /**
     * Fixed when the adapter is created; a token saved later is not seen here.
     */
    private String accessToken;  // Токен пользователя

    // Интерфейс для уведомления об изменении количества
    public interface OnQuantityChangeListener {
        void onQuantityChanged();
    }

    public OrderCheckoutAdapter(List<CartItem> cartItems, OnQuantityChangeListener onQuantityChangeListener, String accessToken) {
        this.cartItems = cartItems;
        this.onQuantityChangeListener = onQuantityChangeListener;
        this.accessToken = accessToken;  // Инициализируем токен
    }

    @Override
    public OrderCheckoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cart, parent, false);
        return new OrderCheckoutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderCheckoutViewHolder holder, int position) {
        CartItem item = cartItems.get(position);

        // Отображение данных о товаре
        holder.productName.setText(item.getProduct().getName());
        holder.productQuantity.setText(String.valueOf(item.getQuantity()));
        Picasso.get().load(item.getProduct().getMainImage()).into(holder.productImage);
        updateProductPrice(holder, item);

        //Обработчики нажатий на кнопки
        holder.increaseButton.setOnClickListener(new RowClickListener(this,item,holder,0));
        holder.decreaseButton.setOnClickListener(new RowClickListener(this,item,holder,1));
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    /**
     * No upper limit is applied, and the listener is called without a null check, so the
     * constructor must be given one.
     */
    public static void increaseQuantity(OrderCheckoutAdapter adapter,CartItem item, OrderCheckoutViewHolder holder, View v) {
        item.setQuantity(item.getQuantity() + 1);
        adapter.updateProductPrice(holder, item);

        // Обновляем данные на сервере
        adapter.updateOrderItemOnServer(item);

        adapter.onQuantityChangeListener.onQuantityChanged();
    }

    public static void decreaseQuantity(OrderCheckoutAdapter adapter,CartItem item, OrderCheckoutViewHolder holder, View v) {
        // At quantity 1 a press does nothing: there is no server call and no listener call, so
        // this button never takes the quantity below 1.
        if (item.getQuantity() > 1) {
            item.setQuantity(item.getQuantity() - 1);
            adapter.updateProductPrice(holder, item);

            // Обновляем данные на сервере
            adapter.updateOrderItemOnServer(item);

            adapter.onQuantityChangeListener.onQuantityChanged();
        }
    }

    // Метод для обновления данных о заказе на сервере
    private void updateOrderItemOnServer(CartItem item) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // Sends the item id together with the whole item and its new quantity; quick presses send
        // one request each, and these may finish in any order.
        Call<Void> call = apiService.updateCartItem(
                "Bearer " + accessToken,
                item.getId(),  // Передаем id позиции
                item  // Передаем весь объект позиции с обновленными данными
        );

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Error responses and network failures are only written to standard error; nothing
                // is shown to the user and the quantity is not reverted.
                if (!response.isSuccessful()) {
                    // Обработка неуспешного ответа сервера
                    System.err.println("Ошибка обновления заказа: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Логика при ошибке сети
                System.err.println("Ошибка сети при обновлении заказа: " + t.getMessage());
            }
        });
    }

    private void updateProductPrice(OrderCheckoutViewHolder holder, CartItem item) {
        // The price string must parse as a number, or NumberFormatException is thrown. Example:
        // "199.50" at quantity 3 shows "598.50 ₽"; String.format uses the default locale, so the
        // decimal separator may be a comma.
        double price = Double.parseDouble(item.getProduct().getPrice()) * item.getQuantity();
        holder.productPrice.setText(String.format("%.2f ₽", price));
        holder.productQuantity.setText(String.valueOf(item.getQuantity()));
    }


    public class OrderCheckoutViewHolder extends RecyclerView.ViewHolder {
        TextView productName, productPrice, productQuantity;
        ImageView productImage, increaseButton, decreaseButton;

        public OrderCheckoutViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.product_name);
            productPrice = itemView.findViewById(R.id.product_price);
            productQuantity = itemView.findViewById(R.id.product_quantity);
            productImage = itemView.findViewById(R.id.product_image);
            increaseButton = itemView.findViewById(R.id.increment_button);
            decreaseButton = itemView.findViewById(R.id.decrement_button);
        }
    }
}
