/*
 * Shows a checkout screen for cart items handed over in the fragment arguments, with the store's
 * name, address and phone, a line-by-line list, running totals and a comment field, and posts the
 * order to the server. onCreateView fills the fields `selectedItems` and `accessToken` from the
 * arguments and from the saved preferences, and these fields are then read by the summary and by
 * the order request. The confirm button leads through confirmOrder, which checks that the list is
 * not empty, to createOrder, which sends the request and moves to the success screen on a 2xx
 * answer. Without arguments, the list stays empty and the token stays null.
 */
package com.evvato.shop.ui.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.R;
import com.evvato.shop.model.CartItem;
import com.evvato.shop.model.OrderItemRequest;
import com.evvato.shop.model.OrderRequest;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderCheckoutFragment extends Fragment {

    private RecyclerView recyclerView;
    private OrderCheckoutAdapter orderCheckoutAdapter;
    private TextView storeInfoView, storeAddressView, storePhoneView, totalItemsView, totalPriceView;
    private EditText orderComment;
    private Button confirmOrderButton;

    /**
     * Starts as an empty list so that, when no arguments arrive, confirmOrder can still call
     * isEmpty() and show its toast instead of sending a request.
     */
    private List<CartItem> selectedItems = new ArrayList<>();
    private String accessToken;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_checkout, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        storeInfoView = view.findViewById(R.id.store_info);
        storeAddressView = view.findViewById(R.id.store_address);
        storePhoneView = view.findViewById(R.id.store_phone);
        totalItemsView = view.findViewById(R.id.total_items);
        totalPriceView = view.findViewById(R.id.total_price);
        orderComment = view.findViewById(R.id.order_comment);
        confirmOrderButton = view.findViewById(R.id.confirm_order_button);

        // Назначаем слушатель для кнопки "Назад"
        TextView backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(v -> navigateBack(v));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Получаем данные из аргументов
        Bundle args = getArguments();
        if (args != null) {
            // Replaces the initial empty list with the parcelled cart; the summary and the order
            // request both read this field.
            selectedItems = args.getParcelableArrayList("selected_items");
            String storeName = args.getString("username");
            String storeAddress = args.getString("store_address");
            String storePhone = args.getString("store_phone");

            storeInfoView.setText(storeName);
            storeAddressView.setText("Адрес: " + storeAddress);
            storePhoneView.setText("Телефон: " + storePhone);

            // The token is read only inside this branch, so without arguments it stays null.
            accessToken = getToken();
            // Passes the summary method as a callback, so the adapter can ask for the totals to be
            // recomputed from `selectedItems`.
            orderCheckoutAdapter = new OrderCheckoutAdapter(selectedItems, this::calculateAndDisplayOrderSummary, accessToken);
            recyclerView.setAdapter(orderCheckoutAdapter);

            // Computes the totals once so that they show before any change is made in the list.
            calculateAndDisplayOrderSummary(); // Отобразить итоги
        }

        // Runs whether or not arguments exist, so the button always has a listener.
        setupConfirmOrderButton();

        return view;
    }

    /**
     * Adds up quantities and quantity × price over `selectedItems`; e.g. 2 × "150.5" and 1 × "99"
     * give "3 товаров" and 400.00 ₽. "%.2f" uses the default locale, so the separator may show as
     * a comma ("400,00 ₽").
     */
    private void calculateAndDisplayOrderSummary() {
        int totalItems = 0;
        double totalPrice = 0.0;

        for (CartItem item : selectedItems) {
            totalItems += item.getQuantity();
            // Prices are stored as strings and parsed on every recompute; a price that is not a
            // number makes parseDouble throw NumberFormatException.
            totalPrice += item.getQuantity() * Double.parseDouble(item.getProduct().getPrice());
        }

        totalItemsView.setText(totalItems + " товаров");
        totalPriceView.setText(String.format("%.2f ₽", totalPrice));
    }

    /**
     * The parameter shadows the field; confirmOrder passes the field itself.
     */
    private void createOrder(List<CartItem> selectedItems, String comment) {
        Log.d("OrderCheckout", "Отправка заказа: " + new Gson().toJson(selectedItems));
        List<OrderItemRequest> orderItems = new ArrayList<>();
        for (CartItem item : selectedItems) {
            // Only the product id and the quantity go to the server; no price or name is sent.
            orderItems.add(new OrderItemRequest(item.getProduct().getId(), item.getQuantity()));
        }

        OrderRequest orderRequest = new OrderRequest(orderItems, comment);

        // Отправка запроса
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The token goes in an "Authorization"-style value of the form "Bearer <token>".
        Call<Void> call = apiService.createOrder("Bearer " + accessToken, orderRequest);
        // One order per tap: the button stays off until the answer comes.
        confirmOrderButton.setEnabled(false);

        // Callbacks arrive after the request finishes; the fragment may be detached by then, with
        // nothing left to show the answer on.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (getContext() == null) return;
                if (response.isSuccessful()) {
                    Log.d("OrderCheckout", "Заказ успешно создан");
                    Toast.makeText(getContext(), "Заказ успешно создан", Toast.LENGTH_SHORT).show();

                    // Переход на страницу успеха
                    NavController navController = NavHostFragment.findNavController(OrderCheckoutFragment.this);
                    // On success the button is left disabled, because the screen is replaced.
                    navController.navigate(R.id.action_orderCheckoutFragment_to_orderSuccessFragment);
                } else {
                    Log.e("OrderCheckout", "Ошибка при создании заказа: " + response.code());
                    Toast.makeText(getContext(), "Ошибка при создании заказа: " + response.code(), Toast.LENGTH_SHORT).show();
                    // Re-enabled only on a non-2xx answer, so the user can try again.
                    confirmOrderButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Logged before the detach check, so network errors are recorded even after the
                // screen is gone.
                Log.e("OrderCheckout", "Ошибка сети: " + t.getMessage());
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Ошибка сети", Toast.LENGTH_SHORT).show();
                confirmOrderButton.setEnabled(true);
            }
        });
    }

    private void navigateBack(View v) {
        NavController navController = NavHostFragment.findNavController(this);
        navController.popBackStack(); // Возвращаемся на предыдущий фрагмент
    }

    /**
     * Empty lists stop here with a toast; otherwise the trimmed comment, which can be "", is sent
     * with the items.
     */
    private void confirmOrder(View v) {
        Log.d("OrderCheckout", "Кнопка 'Заказать' нажата");
        if (selectedItems.isEmpty()) {
            Log.e("OrderCheckout", "Ошибка: Нет выбранных товаров");
            Toast.makeText(getContext(), "Выберите товары для заказа", Toast.LENGTH_SHORT).show();
            return;
        }

        String comment = orderComment.getText().toString().trim();
        createOrder(selectedItems, comment);
    }


    private void setupConfirmOrderButton() {
        confirmOrderButton.setOnClickListener(v -> confirmOrder(v));
    }
    /**
     * Reads "access_token" from the "MyApp" preferences with null as the default; requireActivity
     * throws IllegalStateException when the fragment is not attached.
     */
    public String getToken() {
        SharedPreferences sharedPrefs = requireActivity().getSharedPreferences("MyApp", Context.MODE_PRIVATE);
        return sharedPrefs.getString("access_token", null);
    }
}
