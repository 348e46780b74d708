/*
 * Lists orders, each row showing number, sum, formatted date and status. A row click goes to the
 * listener, and an options button appears only for orders still in processing. Choosing cancel in
 * that button's popup sends a cancel request with the saved token. On success the Order object
 * gets the cancelled status and the row is repainted if it still shows that order; server and
 * network failures give a toast and a log line.
 */
package com.evvato.shop.ui.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.R;
import com.evvato.shop.model.Order;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    /**
     * Read on every bind and by indexOf in the cancel callback; a null list shows zero rows.
     */
    private List<Order> orders;
    private Context context;
    private OnOrderClickListener listener;

    // Интерфейс для обработки кликов на заказы
    public interface OnOrderClickListener {
        void onOrderClick(Order order);
    }

    public OrderAdapter(Context context, List<Order> orders, OnOrderClickListener listener) {
        this.context = context;
        this.orders = orders;
        this.listener = listener;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Order order = orders.get(position);

        // Заполняем данные заказа
        holder.tvOrderNumber.setText("Заказ №" + order.getId());
        holder.tvOrderSum.setText("Сумма: " + order.getTotalSum() + " ₽");
        holder.tvOrderDate.setText(formatDate(order.getCreatedAt()));
        holder.btnOrderStatus.setText(order.getStatus());
        // A recycled row may still carry the grey of an order cancelled in it.
        holder.btnOrderStatus.setTextColor(holder.statusColors);




        // The listener is checked at click time, so with no listener the click does nothing.
        holder.itemView.setOnClickListener(v -> handleOrderClick(this, order, v));
        // Показать кнопку "Отменить" только если статус "Обработка"
        if (order.getStatus().equals("обработка")) {
            holder.btnMoreOptions.setVisibility(View.VISIBLE);  // Показываем кнопку с тремя точками
        } else {
            holder.btnMoreOptions.setVisibility(View.GONE);
        }

        // Обработчик нажатия на кнопку с тремя точками
        holder.btnMoreOptions.setOnClickListener(new RowClickListener(this,order,holder,2));
    }

    /**
     * Forwards the clicked order to the listener and does nothing if none was given.
     */
    public static void handleOrderClick(OrderAdapter adapter, Order order, View v) {
        if (adapter.listener != null) {
            adapter.listener.onOrderClick(order);
        }
    }

    /**
     * Builds the popup from order_menu, anchored on the tapped view; its item clicks go to
     * handleMenuItemClick with the same order and holder.
     */
    public static void showOrderMenu(OrderAdapter adapter, Order order, OrderViewHolder holder, View v) {
        // Всплывающее меню с опциями
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.order_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> adapter.handleMenuItemClick(order, holder, item));
        popup.show();
    }


    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    /**
     * Returns true only for the cancel item, marking the click handled; any other item returns
     * false.
     */
    private boolean handleMenuItemClick(Order order, OrderViewHolder holder, MenuItem item) {
        if (item.getItemId() == R.id.menu_cancel_order) {
            // Логируем ID заказа
            Log.d("API_REQUEST", "Order ID: " + order.getId());

            cancelOrder(order, holder);
            return true;
        }
        return false;
    }

    // Метод для отмены заказа через API
    private void cancelOrder(Order order, OrderViewHolder holder) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The token goes into a Bearer header; with none saved it is empty, so the header is just
        // "Bearer ".
        Call<ResponseBody> call = apiService.cancelOrder("Bearer " + getToken(), order.getId());

        // On Android, Retrofit delivers these callbacks on the main thread, so the views can be
        // changed directly.
        call.enqueue(new Callback<ResponseBody>() { // Используем ResponseBody для обработки тела ответа с ошибкой
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(holder.itemView.getContext(), "Заказ отменен", Toast.LENGTH_SHORT).show();
                    // The order keeps the new status for later binds; the row is updated only while
                    // it still shows this order.
                    order.setStatus("отменен");
                    // Example: if the holder has been recycled to index 5 while this order sits at
                    // index 2, the positions differ and only the model changes.
                    if (holder.getBindingAdapterPosition() != orders.indexOf(order)) return;
                    holder.btnOrderStatus.setText("отменен");
                    // This grey stays until the next bind restores statusColors.
                    holder.btnOrderStatus.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.indicator_inactive));
                    holder.btnMoreOptions.setVisibility(View.GONE);  // Скрываем кнопку отмены после отмены
                } else {
                    try {
                        // Reading the error body can throw, hence the try; any exception is only
                        // printed and the toast still shows.
                        String errorResponse = response.errorBody() != null ? response.errorBody().string() : "Ошибка без тела";
                        Log.e("API_ERROR", "Ошибка сервера: " + errorResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(holder.itemView.getContext(), "Ошибка отмены заказа", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure leaves both the order and the row unchanged.
                Toast.makeText(holder.itemView.getContext(), "Ошибка сети", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderNumber;
        TextView tvOrderSum;
        TextView tvOrderDate;
        Button btnOrderStatus;
        Button btnMoreOptions;  // Кнопка с тремя точками для опций
        Button btnCancelOrder;
        /**
         * The status button's text colours as inflated, captured before any bind can change them.
         */
        ColorStateList statusColors;

        public OrderViewHolder(View itemView) {
            super(itemView);
            tvOrderNumber = itemView.findViewById(R.id.tv_order_number);
            tvOrderSum = itemView.findViewById(R.id.tv_order_sum);
            tvOrderDate = itemView.findViewById(R.id.tv_order_date);
            btnOrderStatus = itemView.findViewById(R.id.btn_order_status);
            btnMoreOptions = itemView.findViewById(R.id.btn_more_options);
            statusColors = btnOrderStatus.getTextColors();
        }
    }

    /**
     * Reads the MyApp preferences on every call, so a token saved after the adapter was built is
     * still used; if none is stored it returns an empty string.
     */
    public String getToken() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyApp", Context.MODE_PRIVATE);
        return sharedPreferences.getString("access_token", "");
    }

    // Метод для форматирования даты
    private String formatDate(String dateString) {
        if (dateString != null && !dateString.isEmpty()) {
            // XXX accepts an offset such as +03:00 or Z, and the output spells the month in the
            // device locale; both formatters are created on each call.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());
            try {
                // SimpleDateFormat reads every fraction digit as milliseconds, so the server's
                // microseconds are cut to milliseconds first.
                Date date = inputFormat.parse(dateString.replaceFirst("(\\.\\d{3})\\d+", "$1"));
                return outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparsable string gives this placeholder instead of letting the exception
                // reach the bind.
                return "Ошибка формата даты";
            }
        } else {
            return "Дата не указана";
        }
    }
}
