/*
 * Hosts the cart screen. It loads the user's cart items from the API into a list shared with
 * CartAdapter, shows their count and total, and lets the user select items, delete them or go to
 * checkout. All server calls carry the access token from the "MyApp" preferences and run
 * asynchronously. Each success that changes data calls fetchCartItems, which refills the list and
 * redraws it. A counter tags each reload so that only the latest one started may be applied.
 * Selection mode switches the header from overall figures to selected ones, which the adapter's
 * checkbox listener supplies.
 */
package com.evvato.shop.ui.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

public class CartFragment extends Fragment {

    private RecyclerView recyclerView;
    private CartAdapter cartAdapter;
    /**
     * Passed to the adapter by reference; fetchCartItems clears and refills it in place so the
     * adapter always sees the current items.
     */
    private List<CartItem> cartItems = new ArrayList<>();
    private TextView totalPriceView;
    private TextView cartTitle;
    private TextView cartItemsCountView;
    private Button btnPlaceOrder;
    private String accessToken;
    private TextView btnSelect; // кнопка "Выбрать"
    private ImageView btnDeleteSelected;
    private LinearLayout selectedBar;
    private boolean isSelectionMode = false; // флаг для режима выбора
    /**
     * Incremented by each fetchCartItems call; a response is applied only if its own number still
     * equals this value.
     */
    private int lastFetch = 0; // номер последней загрузки корзины

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cart, container, false);

        recyclerView = root.findViewById(R.id.recycler_view);
        totalPriceView = root.findViewById(R.id.total_price);
        cartTitle = root.findViewById(R.id.cart_title);
        cartItemsCountView = root.findViewById(R.id.cart_items_count);
        btnPlaceOrder = root.findViewById(R.id.place_order_button);
        btnSelect = root.findViewById(R.id.select_button); // инициализация кнопки "Выбрать"
        btnDeleteSelected = root.findViewById(R.id.delete_selected_button);
        selectedBar = root.findViewById(R.id.selected_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before fetchCartItems runs, because its callback notifies the
        // adapter.
        cartAdapter = new CartAdapter(cartItems, this);
        recyclerView.setAdapter(cartAdapter);

        // Read once here and reused by this fragment's requests, while the adapter's update call
        // reads preferences again each time.
        accessToken = getToken();
        fetchCartItems(); // Загружаем данные корзины
        setupPlaceOrderButton();
        setupBtnSelect();

        return root;
    }

    private void setupPlaceOrderButton() {
        // Builds the checkout bundle from the selected items, or from a copy of the whole cart
        // when none are selected, plus the name and store details read from preferences at click
        // time.
        btnPlaceOrder.setOnClickListener(v -> {
            // Получаем данные из SharedPreferences
            SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("MyApp", Context.MODE_PRIVATE);

            // Получаем выбранные товары из корзины
            List<CartItem> selectedItems = cartAdapter.getSelectedItems();

            // Если никакие товары не выбраны, передаем все товары из корзины
            List<CartItem> itemsToCheckout = selectedItems.isEmpty() ? new ArrayList<>(cartItems) : selectedItems;

            String firstName = sharedPreferences.getString("first_name", ""); // Имя пользователя
            String lastName = sharedPreferences.getString("last_name", ""); // Фамилия пользователя
            // Trim drops the joining space when one part is missing: only a first name gives that
            // name alone, and both empty fall back to the default below.
            String fullName = (firstName + " " + lastName).trim(); // Полное имя

            // Если имя пустое, используем дефолтное значение
            if (fullName.isEmpty()) {
                fullName = "имя";
            }
            String storeCode = sharedPreferences.getString("store_code", "коде"); // Код магазина
            String storeAddress = sharedPreferences.getString("store_address", "ул."); // Адрес магазина
            String storePhone = sharedPreferences.getString("store_phone", "+7"); // Телефон магазина

            // Создаем Bundle и передаем данные
            Bundle bundle = new Bundle();
            // A new ArrayList is built because putParcelableArrayList takes an ArrayList, and
            // CartItem must be Parcelable for this to compile.
            bundle.putParcelableArrayList("selected_items", new ArrayList<>(itemsToCheckout)); // Передаем список товаров
            bundle.putString("username", fullName); // Имя пользователя
            bundle.putString("store_code", storeCode); // Код магазина
            bundle.putString("store_address", storeAddress); // Адрес магазина
            bundle.putString("store_phone", storePhone); // Телефон магазина

            // Переход на следующий экран
            NavHostFragment.findNavController(CartFragment.this).navigate(
                    R.id.action_cartFragment_to_orderCheckoutFragment,
                    bundle
            );
        });
    }


    /**
     * Turns each cart item into a product id and quantity pair and posts them with the payment
     * method. On success it shows a toast and reloads the cart; a network failure is only logged.
     */
    private void createOrder(List<CartItem> items, String paymentMethod) {
        List<OrderItemRequest> orderItems = new ArrayList<>();
        for (CartItem item : items) {
            orderItems.add(new OrderItemRequest(item.getProduct().getId(), item.getQuantity()));
        }

        OrderRequest orderRequest = new OrderRequest(orderItems, paymentMethod);
        Log.d("OrderRequest", "Order Request: " + new Gson().toJson(orderRequest));

        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<Void> call = service.createOrder("Bearer " + accessToken, orderRequest);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), "Order placed successfully", Toast.LENGTH_SHORT).show();
                    fetchCartItems();
                } else {
                    Toast.makeText(getContext(), "Error placing order: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("CartFragment", "Ошибка при создании заказа: " + t.getMessage());
            }
        });
    }

    // Логика по нажатию кнопки "Выбрать"
    private void setupBtnSelect() {
        btnSelect.setOnClickListener(v -> {
            if (!isSelectionMode) {
                enterSelectionMode();
            } else {
                exitSelectionMode();
            }
        });

        btnDeleteSelected.setOnClickListener(v -> deleteSelectedItems());
    }

    // Вход в режим выбора
    private void enterSelectionMode() {
        // The header switches to the selected figures, starting at 0, while the total line keeps
        // its old value until a checkbox changes it.
        isSelectionMode = true;
        btnSelect.setText("Отменить");
        cartTitle.setText("Выбранные товары");
        cartItemsCountView.setText("0");
        btnDeleteSelected.setVisibility(View.VISIBLE);
        selectedBar.setVisibility(View.VISIBLE);  // Показать панель выбора
        cartAdapter.showCheckboxes(true);
    }

    // Выход из режима выбора
    private void exitSelectionMode() {
        isSelectionMode = false;
        btnSelect.setText("Выбрать");
        cartTitle.setText("Корзина");
        // Both count updates and the total use the current list before the reload started by
        // resetSelections answers; that reload then recomputes them.
        updateCartItemsCount();
        btnDeleteSelected.setVisibility(View.GONE);
        selectedBar.setVisibility(View.GONE); // Скрыть панель выбора
        cartAdapter.showCheckboxes(false);
        cartAdapter.resetSelections();
        updateTotalPrice();
        updateCartItemsCount();
    }

    // Удаление выбранных товаров
    public void deleteSelectedItems() {
        // Deletions are only requested here, so notifyDataSetChanged redraws the unchanged list,
        // and items disappear when a reload after a successful delete is applied. With nothing
        // selected it just leaves selection mode, which starts one more reload.
        List<CartItem> selectedItems = getSelectedItems();
        if (!selectedItems.isEmpty()) {
            for (CartItem item : selectedItems) {
                // One request per item; each success starts its own reload, so several reloads may
                // overlap and only the last one started is shown.
                deleteCartItem(item.getId());
            }
            cartAdapter.notifyDataSetChanged();
        }
        exitSelectionMode();
    }

    // Получаем список выбранных товаров
    private List<CartItem> getSelectedItems() {
        List<CartItem> selectedItems = new ArrayList<>();
        for (CartItem item : cartItems) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    public void fetchCartItems() {
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<List<CartItem>> call = service.getCartItems("Bearer " + accessToken);
        // Example: reloads numbered 3 and 4 are started; if 3 answers last, it is dropped because
        // lastFetch is 4.
        int fetch = ++lastFetch;
        call.enqueue(new Callback<List<CartItem>>() {
            @Override
            public void onResponse(Call<List<CartItem>> call, Response<List<CartItem>> response) {
                // A failed or empty response leaves the current list and totals unchanged, and so
                // does an earlier reload that answers after a later one was started.
                if (fetch == lastFetch && response.isSuccessful() && response.body() != null) {
                    // Cleared and refilled in place, so the adapter's reference stays valid.
                    cartItems.clear();
                    cartItems.addAll(response.body());
                    cartAdapter.notifyDataSetChanged();
                    updateTotalPrice();
                    updateCartItemsCount();
                }
            }

            @Override
            public void onFailure(Call<List<CartItem>> call, Throwable t) {
                Log.e("CartFragment", "Ошибка при получении корзины: " + t.getMessage());
            }
        });
    }

    public String getToken() {
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("MyApp", Context.MODE_PRIVATE);
        // Returns null when no token has been stored.
        return sharedPreferences.getString("access_token", null);
    }

    public void deleteCartItem(int cartItemId) {
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<Void> call = service.deleteCartItem("Bearer " + accessToken, cartItemId);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A successful delete triggers a reload, an unsuccessful response is ignored, and
                // a network failure is only logged.
                if (response.isSuccessful()) {
                    fetchCartItems(); // Обновляем список корзины после удаления товара
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("CartFragment", "Ошибка при удалении товара из корзины: " + t.getMessage());
            }
        });
    }

    public void updateCartItemsCount() {
        // Counts cart rows, not units: two items with quantity 3 each show 2.
        int numberOfItems = cartItems.size();
        cartItemsCountView.setText(numberOfItems + " товаров");
    }

    public void updateSelectedCartItemsCount(int selectedCount) {
        // A bare number without the unit word, used while in selection mode.
        cartItemsCountView.setText(String.valueOf(selectedCount));
    }

    public void updateSelectedTotalPrice(double selectedTotalPrice) {
        // Formatted with the default locale, so 350 shows as 350.00 or 350,00 depending on it.
        totalPriceView.setText(String.format("%.2f ₽", selectedTotalPrice));
    }

    /**
     * Sums every item regardless of selection; this is the figure shown outside selection mode.
     */
    public void updateTotalPrice() {
        double total = 0;
        for (CartItem item : cartItems) {
            total += item.getTotalPrice();
        }
        totalPriceView.setText(String.format("%.2f ₽", total));
    }
}
