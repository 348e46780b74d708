/*
 * Shows cart rows in a RecyclerView and turns row actions into server calls through the owning
 * CartFragment. The adapter reads and writes the same cartItems list that the fragment fills.
 * Every quantity change, deletion or selection reset therefore ends in fragment.fetchCartItems,
 * which replaces that list and redraws it. Quantity changes go straight to the API from here, and
 * one adapter-wide flag lets only one +/− request run at a time. Deletions and reloads are handed
 * to the fragment. Checkbox changes recompute the selected count and total and push them to the
 * fragment's header.
 */
package com.evvato.shop.ui.cart;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.R;
import com.evvato.shop.model.CartItem;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * Same list instance the fragment owns and refills on each reload; the adapter never replaces
     * it, it only reads it and flips each item's selection flag.
     */
    private List<CartItem> cartItems;
    private CartFragment cartFragment;
    /**
     * Shared by every row: set when a +/− click sends an update and cleared in both callbacks, so
     * while one request is in flight, +/− clicks on all rows are ignored.
     */
    private boolean isUpdatingQuantity = false;

    // Инициализация CartAdapter с данными корзины
    public CartAdapter(List<CartItem> cartItems, CartFragment cartFragment) {
        this.cartItems = cartItems;
        this.cartFragment = cartFragment;
    }


    // Метод для расчета общей стоимости товаров, выбранных пользователем
    private double calculateSelectedTotalPrice() {
        double totalPrice = 0;
        for (CartItem item : cartItems) {
            if (item.isSelected()) {
                totalPrice += item.getTotalPrice();
            }
        }
        return totalPrice;
    }

    // Метод для получения количества выбранных товаров в корзине
    private int getSelectedCount() {
        int count = 0;
        for (CartItem item : cartItems) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each path in this adapter that changes data ends here, so the rows shown come from the
     * server's answer rather than from local edits.
     */
    private void refreshCartData() {
        // Загружаем актуальные данные корзины с сервера
        cartFragment.fetchCartItems();
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    // Чекбоксы отображаются или скрываются в зависимости от переданного параметра
    private boolean showCheckboxes = false;

    // Метод для получения списка выбранных товаров
    public List<CartItem> getSelectedItems() {
        List<CartItem> selectedItems = new ArrayList<>();
        for (CartItem item : cartItems) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    // Сброс состояния выбора всех товаров в корзине
    public void resetSelections() {
        // The reload started below later replaces these items with the server's, so the cleared
        // flags hold only until that reload is applied; if it fails they stay cleared.
        for (CartItem item : cartItems) {
            item.setSelected(false);
        }
        refreshCartData();
    }


    /**
     * Only toggles visibility and leaves selection flags as they are; the fragment calls
     * resetSelections separately when it leaves selection mode.
     */
    public void showCheckboxes(boolean show) {
        showCheckboxes = show;
        // Обновление списка для перерисовки
        notifyDataSetChanged();
    }

    // Класс ViewHolder для отображения элементов корзины
    public class CartViewHolder extends RecyclerView.ViewHolder {
        TextView productName, productPrice, product_description;
        EditText productQuantity;
        ImageView productImage;
        ImageView increaseQuantityButton, decreaseQuantityButton, deleteButton;
        CheckBox productCheckbox;

        // ViewHolder конструктор для инициализации элементов корзины
        public CartViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.product_name);
            productPrice = itemView.findViewById(R.id.product_price);
            productQuantity = itemView.findViewById(R.id.product_quantity);
            productImage = itemView.findViewById(R.id.product_image);
            increaseQuantityButton = itemView.findViewById(R.id.increment_button);
            decreaseQuantityButton = itemView.findViewById(R.id.decrement_button);
            deleteButton = itemView.findViewById(R.id.delete_button);
            productCheckbox = itemView.findViewById(R.id.product_checkbox);
            product_description = itemView.findViewById(R.id.product_description);
        }

        // Метод для связывания данных товара с элементами интерфейса
        public void bind(CartItem item) {
            productName.setText(item.getProduct().getName());
            // Descriptions longer than 50 characters are cut: a 70-character text shows its first
            // 50 characters plus "...", while one of exactly 50 is shown whole.
            product_description.setText(
                    item.getProduct().getDescription().length() > 50
                            ? item.getProduct().getDescription().substring(0, 50) + "..."
                            : item.getProduct().getDescription()
            );

            // The line total is a double appended as is, e.g. 150.0 ₽, unlike the fragment's
            // two-decimal totals.
            productPrice.setText(item.getTotalPrice() + " ₽");
            Picasso.get().load(item.getProduct().getMainImage()).into(productImage);
            productQuantity.setText(String.valueOf(item.getQuantity()));

            productQuantity.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            productQuantity.setImeOptions(EditorInfo.IME_ACTION_DONE);

            productQuantity.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Posted so the select-all runs after the focus change has been handled, which
                    // leaves the whole number highlighted to be typed over.
                    productQuantity.post(() -> productQuantity.selectAll());
                }
            });

            productQuantity.setOnEditorActionListener((v, actionId, event) -> {
                // Both the keyboard's Done action and a hardware Enter key commit the typed
                // quantity; other actions return false so the system handles them.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    updateQuantityOnServer(item);
                    closeKeyboard(v);
                    // Dropping focus lets the next tap refocus the field and select all again.
                    productQuantity.clearFocus();
                    return true;
                }
                return false;
            });


            setupQuantityButtons(item);
            setupDeleteButton(item);
        }

        private void closeKeyboard(View v) {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        // Логика удаления товара из корзины
        private void setupDeleteButton(CartItem item) {
            deleteButton.setOnClickListener(v -> deleteCartItem(item));
        }

        // Удаление товара из корзины через API
        private void deleteCartItem(CartItem item) {
            // The fragment's delete is asynchronous, so this immediate reload may still show the
            // item; the fragment starts another reload once the delete succeeds, and that later
            // one is the one kept.
            cartFragment.deleteCartItem(item.getId());
            refreshCartData();
        }

        // Настройка кнопок для изменения количества товара
        private void setupQuantityButtons(CartItem item) {
            increaseQuantityButton.setOnClickListener(v -> {
                if (!isUpdatingQuantity) {
                    isUpdatingQuantity = true; // Блокировка повторных нажатий
                    updateCartQuantity(item, item.getQuantity() + 1);
                }
            });

            decreaseQuantityButton.setOnClickListener(v -> {
                if (!isUpdatingQuantity) {
                    // At quantity 1 a minus click removes the item instead of sending 0, and this
                    // branch leaves the flag unset.
                    if (item.getQuantity() > 1) {
                        isUpdatingQuantity = true; // Блокировка повторных нажатий
                        updateCartQuantity(item, item.getQuantity() - 1);
                    } else {
                        deleteCartItem(item);
                    }
                }
            });
        }

        // Обновление количества товара в корзине
        private void updateCartQuantity(CartItem item, int newQuantity) {
            // The local item is changed first so the request body carries the new quantity; the
            // row's text changes only after the reload.
            item.setQuantity(newQuantity);
            updateCartItem(item);  // Обновляем товар на сервере
        }

        // Обновление товара в корзине на сервере
        private void updateCartItem(CartItem item) {
            // Sends the whole item with a bearer token read from preferences on each call; a
            // success reloads the cart, and every outcome clears the flag.
            ApiService service = ApiClient.getClient().create(ApiService.class);
            Call<Void> call = service.updateCartItem("Bearer " + cartFragment.getToken(), item.getId(), item);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        refreshCartData(); // Обновляем данные с сервера
                    } else {
                        Log.e("CartAdapter", "Ошибка при обновлении товара в корзине: " + response.code());
                    }
                    isUpdatingQuantity = false;
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.e("CartAdapter", "Ошибка при обновлении товара в корзине: " + t.getMessage());
                    isUpdatingQuantity = false;
                }
            });
        }

        // Обновление количества товара на сервере
        private void updateQuantityOnServer(CartItem item) {
            // Empty text is ignored and left as typed. Example: "4" sets quantity 4, and "0"
            // removes the item. Unlike the +/− buttons, this path does not check
            // isUpdatingQuantity, though updateCartItem clears it when the request ends.
            String quantityText = productQuantity.getText().toString();
            if (!quantityText.isEmpty()) {
                // Only digits can be typed but their length is not limited: text too long for an
                // int puts the current quantity back.
                int quantity;
                try {
                    quantity = Integer.parseInt(quantityText);
                } catch (NumberFormatException e) {
                    productQuantity.setText(String.valueOf(item.getQuantity()));
                    return;
                }
                if (quantity > 0) {
                    updateCartQuantity(item, quantity);
                } else {
                    deleteCartItem(item);
                }
            }
        }
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cart, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        CartItem item = cartItems.get(position);
        holder.bind(item);
        holder.productCheckbox.setVisibility(showCheckboxes ? View.VISIBLE : View.GONE);
        // A recycled row still holds the listener of the item it showed before; it is cleared so
        // that setChecked does not change that item's selection.
        holder.productCheckbox.setOnCheckedChangeListener(null);
        holder.productCheckbox.setChecked(item.isSelected());

        // Each toggle rescans the whole list: with rows of 100 and 250 checked, the header shows 2
        // and 350.00 ₽.
        holder.productCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setSelected(isChecked);
            int selectedCount = getSelectedCount();
            cartFragment.updateSelectedCartItemsCount(selectedCount);
            double selectedTotalPrice = calculateSelectedTotalPrice();
            cartFragment.updateSelectedTotalPrice(selectedTotalPrice);
        });
    }
}
