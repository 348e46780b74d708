/*
 * Drives the cart, checkout, order-success and orders screens while logged in as OWNER_PHONE. It
 * seeds carts and orders directly through the server's API and then checks both the screen text
 * and the server's state. openCart and openOrders launch the app and navigate to a screen, waiting
 * for an expected row count. cancelFromMenu opens a row's popup and fires its cancel item through
 * Robolectric's popup shadow. From the totals asserted below, product 1 costs 45.00, product 3
 * costs 250.50 and product 5 costs 65.00.
 */
package com.evvato.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.model.CartItem;
import com.evvato.shop.model.CartItemRequest;
import com.evvato.shop.model.Order;
import com.evvato.shop.model.OrderItemRequest;
import com.evvato.shop.model.OrderRequest;
import com.evvato.shop.ui.cart.CartFragment;
import com.evvato.shop.ui.home.HomeFragment;
import com.evvato.shop.ui.orders.OrderCheckoutFragment;
import com.evvato.shop.ui.orders.OrderDetailsFragment;
import com.evvato.shop.ui.orders.OrderSuccessFragment;
import com.evvato.shop.ui.orders.OrdersFragment;
import com.evvato.shop.ui.profile.ProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Logged in as the stand-in's store owner. */
public class OrdersTest extends ShopTestCase {

    /**
     * Zero while the list or its adapter is missing, so it can be polled before the screen is
     * built.
     */
    private int count() {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private void addToCart(int productId, int quantity) throws IOException {
        // Adds on the server without touching the UI; the response is not checked.
        api().addToCart(bearer(), new CartItemRequest(productId, quantity)).execute();
    }

    /** Product id to quantity, as the stand-in holds the cart. */
    private Map<Integer, Integer> serverCart() throws IOException {
        Map<Integer, Integer> cart = new LinkedHashMap<>();
        // Keyed by product id; comparing with Map.of ignores the insertion order.
        for (CartItem item : api().getCartItems(bearer()).execute().body()) cart.put(item.getProduct().getId(), item.getQuantity());
        return cart;
    }

    private List<Order> serverOrders() throws IOException {
        return api().getOrders(bearer()).execute().body();
    }

    private void openCart(int lines) throws IOException {
        logIn(OWNER_PHONE);
        launch();
        // Waits until the app has stored a first_name preference before switching to the cart tab.
        await(() -> prefs().getString("first_name", null) != null);
        tab(R.id.navigation_cart);
        // lines counts cart rows, not units.
        await(() -> screen() instanceof CartFragment && count() == lines);
    }

    private void pressRow(int position, int buttonId) {
        row(R.id.recycler_view, position).findViewById(buttonId).performClick();
    }

    @Test
    public void cartShowsTotalsAndChangesQuantitiesOnTheServer() throws IOException {
        logIn(OWNER_PHONE);
        addToCart(1, 2);
        addToCart(3, 1);
        addToCart(5, 1);
        openCart(3);
        // 2 × 45.00 + 250.50 + 65.00 = 405.50; the label counts 3 lines, not the 4 units.
        assertEquals("405.50 ₽", text(R.id.total_price));
        assertEquals("3 товаров", text(R.id.cart_items_count));

        pressRow(0, R.id.increment_button);
        // One more unit of product 1 adds 45.00.
        await(() -> text(R.id.total_price).equals("450.50 ₽"));
        pressRow(0, R.id.decrement_button);
        await(() -> text(R.id.total_price).equals("405.50 ₽"));

        EditText quantity = row(R.id.recycler_view, 1).findViewById(R.id.product_quantity);
        quantity.setText("4");
        // The typed quantity is applied on the keyboard's done action.
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Product 3 going from 1 to 4 adds 3 × 250.50, so 405.50 + 751.50 = 1157.00.
        await(() -> text(R.id.total_price).equals("1157.00 ₽"));

        // Row 2 is product 5, which leaves products 1 and 3 on the server.
        pressRow(2, R.id.delete_button);
        await(() -> count() == 2);
        assertEquals(Map.of(1, 2, 3, 4), serverCart());
    }

    @Test
    public void minusAtOneAndTypedZeroDeleteTheLine() throws IOException {
        logIn(OWNER_PHONE);
        addToCart(1, 1);
        addToCart(2, 3);
        openCart(2);
        // Minus on product 1 at quantity 1 removes the whole line.
        pressRow(0, R.id.decrement_button);
        await(() -> count() == 1);

        // A number too long for the quantity changes nothing.
        EditText quantity = row(R.id.recycler_view, 0).findViewById(R.id.product_quantity);
        // Eleven digits exceed the int range, so the value cannot be a quantity.
        quantity.setText("99999999999");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The field reverts to the kept quantity of product 2.
        assertEquals("3", quantity.getText().toString());
        assertEquals(Map.of(2, 3), serverCart());

        // A typed 0 removes the line, as minus at one does.
        quantity.setText("0");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> count() == 0);
        assertTrue(serverCart().isEmpty());
    }

    @Test
    public void selectionModeCountsSelectedAndDeletesThem() throws IOException {
        logIn(OWNER_PHONE);
        addToCart(1, 2);
        addToCart(3, 1);
        addToCart(5, 1);
        openCart(3);
        click(R.id.select_button);
        // In selection mode the select button shows its cancel label and the selected bar appears.
        assertEquals("Отменить", text(R.id.select_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selected_bar).getVisibility());
        CheckBox first = row(R.id.recycler_view, 0).findViewById(R.id.product_checkbox);
        assertEquals(View.VISIBLE, first.getVisibility());
        first.performClick();
        ((CheckBox) row(R.id.recycler_view, 2).findViewById(R.id.product_checkbox)).performClick();
        // In selection mode the label shows only the number of selected lines, and the total
        // covers just those: 90.00 for product 1 plus 65.00 for product 5.
        assertEquals("2", text(R.id.cart_items_count));
        assertEquals("155.00 ₽", text(R.id.total_price));

        click(R.id.delete_selected_button);
        // Deleting ends selection mode, so the label shows the line count again.
        await(() -> count() == 1 && text(R.id.cart_items_count).equals("1 товаров"));
        assertEquals("Выбрать", text(R.id.select_button));
        assertEquals(Map.of(3, 1), serverCart());
    }

    @Test
    public void selectionSurvivesScrollingThroughALongCart() throws IOException {
        logIn(OWNER_PHONE);
        // Ten one-unit lines make the list longer than the screen, so row holders are recycled
        // while scrolling.
        for (int id = 1; id <= 10; id++) addToCart(id, 1);
        openCart(10);
        click(R.id.select_button);
        ((CheckBox) row(R.id.recycler_view, 0).findViewById(R.id.product_checkbox)).performClick();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Forty 40-pixel scrolls each way move row 0 off screen and back, which rebinds its
        // holder.
        for (int i = 0; i < 40; i++) list.scrollBy(0, 40);
        for (int i = 0; i < 40; i++) list.scrollBy(0, -40);
        assertEquals("1", text(R.id.cart_items_count));
        // Only product 1, at 45.00, stays selected after the rebind.
        assertEquals("45.00 ₽", text(R.id.total_price));
        assertTrue(((CheckBox) row(R.id.recycler_view, 0).findViewById(R.id.product_checkbox)).isChecked());
    }

    @Test
    public void checkoutOrdersTheSelectedLinesAndShowsSuccess() throws IOException {
        logIn(OWNER_PHONE);
        addToCart(1, 2);
        addToCart(3, 1);
        openCart(2);
        click(R.id.select_button);
        ((CheckBox) row(R.id.recycler_view, 1).findViewById(R.id.product_checkbox)).performClick();
        click(R.id.place_order_button);
        // Checkout lists only the selected line.
        await(() -> screen() instanceof OrderCheckoutFragment && count() == 1);
        // The store owner's name, address and phone come from the seed.
        assertEquals("Айгерим Касымова", text(R.id.store_info));
        assertEquals("Адрес: Алматы, ул. Абая 10", text(R.id.store_address));
        assertEquals("Телефон: +77270000001", text(R.id.store_phone));
        assertEquals("1 товаров", text(R.id.total_items));

        pressRow(0, R.id.increment_button);
        // Checkout counts units, so one more of product 3 gives 2, and 2 × 250.50 = 501.00.
        assertEquals("2 товаров", text(R.id.total_items));
        assertEquals("501.00 ₽", text(R.id.total_price));
        type(R.id.order_comment, "Позвонить заранее");
        click(R.id.confirm_order_button);
        assertFalse(activity.findViewById(R.id.confirm_order_button).isEnabled()); // a second tap orders nothing more
        await(() -> screen() instanceof OrderSuccessFragment);

        List<Order> orders = serverOrders();
        assertEquals(1, orders.size());
        // The server keeps the total as a decimal string.
        assertEquals("501.00", orders.get(0).getTotalSum());
        assertEquals(3, orders.get(0).getItems().get(0).getProduct_id());
        assertEquals(2, orders.get(0).getItems().get(0).getQuantity());
        // The ordered line leaves the cart; product 1 stays at 2.
        assertEquals(Map.of(1, 2), serverCart());
    }

    @Test
    public void checkoutTakesEveryLineWhenNoneIsSelected() throws IOException {
        logIn(OWNER_PHONE);
        addToCart(1, 2);
        addToCart(3, 1);
        openCart(2);
        // With nothing selected, every line goes to checkout.
        click(R.id.place_order_button);
        await(() -> screen() instanceof OrderCheckoutFragment && count() == 2);
        assertEquals("3 товаров", text(R.id.total_items));
        // 2 + 1 = 3 units, and 2 × 45.00 + 250.50 = 340.50.
        assertEquals("340.50 ₽", text(R.id.total_price));

        // Leaving before the server answers: the order is still made.
        click(R.id.confirm_order_button);
        // Back is pressed while the order request is still pending.
        click(R.id.back);
        await(() -> screen() instanceof CartFragment);
        // Real time lets the pending order reach the server.
        settle(300);
        assertEquals(1, serverOrders().size());
    }

    @Test
    public void emptyCheckoutShowsToastAndMakesNoOrder() throws IOException {
        // Logged in with an empty cart, so checkout opens with no lines.
        openCart(0);
        click(R.id.place_order_button);
        await(() -> screen() instanceof OrderCheckoutFragment);
        // With no lines, confirm only shows a toast.
        click(R.id.confirm_order_button);
        assertEquals("Выберите товары для заказа", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof OrderCheckoutFragment);
        assertTrue(serverOrders().isEmpty());
    }

    @Test
    public void orderSuccessGoesToOrdersAndHome() throws IOException {
        logIn(OWNER_PHONE);
        addToCart(2, 1);
        openCart(1);
        click(R.id.place_order_button);
        await(() -> screen() instanceof OrderCheckoutFragment);
        click(R.id.confirm_order_button);
        await(() -> screen() instanceof OrderSuccessFragment);

        click(R.id.go_to_orders_button);
        // The new order is the only one in the list.
        await(() -> screen() instanceof OrdersFragment && count() == 1);
        // Back from the orders list returns to the success screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        await(() -> screen() instanceof OrderSuccessFragment);
        click(R.id.go_home_button);
        await(() -> screen() instanceof HomeFragment);
    }

    private void placeOrder(int productId, int quantity) throws IOException {
        // Places the order on the server with an empty comment.
        api().createOrder(bearer(), new OrderRequest(List.of(new OrderItemRequest(productId, quantity)), "")).execute();
    }

    /**
     * The caller must log in first; orders are reached through the profile's orders entry.
     */
    private void openOrders(int orders) throws IOException {
        launch();
        tab(R.id.navigation_profile);
        await(() -> screen() instanceof ProfileFragment);
        click(R.id.myOrders);
        await(() -> screen() instanceof OrdersFragment && count() == orders);
    }

    private String rowText(int position, int viewId) {
        return ((TextView) row(R.id.recycler_view, position).findViewById(viewId)).getText().toString();
    }

    private void cancelFromMenu(int position) {
        pressRow(position, R.id.btn_more_options);
        // The shadow returns the popup just shown, and calling its listener with the cancel item
        // acts like tapping it.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_cancel_order));
    }

    @Test
    public void ordersListDetailsAndCancelWhileProcessing() throws IOException {
        logIn(OWNER_PHONE);
        // Order 1 is product 1 × 2 = 90.00. Order 2 is product 12 × 1, and it is cancelled on the
        // server before the list loads.
        placeOrder(1, 2);
        placeOrder(12, 1);
        api().cancelOrder(bearer(), 2).execute();
        openOrders(2);
        assertEquals("Заказ №1", rowText(0, R.id.tv_order_number));
        assertEquals("Сумма: 90.00 ₽", rowText(0, R.id.tv_order_sum));
        // The expected text is built the same way the row is formatted: createdAt is parsed as an
        // offset date-time and then formatted in the default locale and zone.
        Date created = Date.from(OffsetDateTime.parse(serverOrders().get(0).getCreatedAt()).toInstant());
        assertEquals(new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(created), rowText(0, R.id.tv_order_date));
        assertEquals("обработка", rowText(0, R.id.btn_order_status));
        assertEquals("отменен", rowText(1, R.id.btn_order_status));
        // A cancelled order hides its more-options button.
        assertEquals(View.GONE, row(R.id.recycler_view, 1).findViewById(R.id.btn_more_options).getVisibility());

        cancelFromMenu(0);
        // The row's status changes once the cancel answer arrives.
        await(() -> rowText(0, R.id.btn_order_status).equals("отменен"));
        assertEquals(View.GONE, row(R.id.recycler_view, 0).findViewById(R.id.btn_more_options).getVisibility());
        assertEquals("отменен", serverOrders().get(0).getStatus());
        // Drawn again, as after scrolling, the row still shows the cancel.
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().notifyDataSetChanged();
        assertEquals("отменен", rowText(0, R.id.btn_order_status));
        assertEquals(View.GONE, row(R.id.recycler_view, 0).findViewById(R.id.btn_more_options).getVisibility());

        // Opens the cancelled order 2.
        row(R.id.recycler_view, 1).performClick();
        await(() -> screen() instanceof OrderDetailsFragment);
        assertEquals("Заказ №2", text(R.id.tv_order_title));
        assertEquals("Шоколад молочный 90 г", ((TextView) row(R.id.recycler_order_items, 0).findViewById(R.id.order_name)).getText());
        assertEquals("кол-во: 1", ((TextView) row(R.id.recycler_order_items, 0).findViewById(R.id.order_quantity)).getText());
        // Item prices on this screen carry one decimal.
        assertEquals("99.0 ₽", ((TextView) row(R.id.recycler_order_items, 0).findViewById(R.id.order_price)).getText());
    }

    @Test
    public void refusedCancelKeepsTheStatusAndShowsError() throws IOException {
        logIn(OWNER_PHONE);
        placeOrder(1, 1);
        openOrders(1);
        // The order is cancelled on the server after the list has loaded, so the row still offers
        // cancel and the server refuses it.
        api().cancelOrder(bearer(), 1).execute();
        cancelFromMenu(0);
        await(() -> "Ошибка отмены заказа".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the row keeps its processing status.
        assertEquals("обработка", rowText(0, R.id.btn_order_status));
    }
}
