/*
 * Displays one past order taken from the "order" argument, which OrdersFragment.openOrderDetails
 * stores as a Serializable: a title with the order's id and its items listed through
 * OrderItemsAdapter. If there are no arguments, or no order under that key, the title and the list
 * stay empty.
 */
package com.evvato.shop.ui.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.R;
import com.evvato.shop.model.Order;
import com.evvato.shop.model.OrderItemRequest;

import java.util.List;

public class OrderDetailsFragment extends Fragment {

    private RecyclerView itemsRecyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_details, container, false);

        TextView OrderTitle = view.findViewById(R.id.tv_order_title);
        itemsRecyclerView = view.findViewById(R.id.recycler_order_items);
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Bundle args = getArguments();
        if (args != null) {
            // The cast expects the Order that was put under the same "order" key; a value of
            // another type would throw ClassCastException.
            Order order = (Order) args.getSerializable("order");
            if (order != null) {
                // Prints the order's toString() to standard output.
                System.out.println(order);
                OrderTitle.setText("Заказ №" + order.getId());
                // The item list is handed to the adapter as it is; getItemCount needs it to be
                // non-null.
                List<OrderItemRequest> items = order.getItems();
                OrderItemsAdapter adapter = new OrderItemsAdapter(items);
                itemsRecyclerView.setAdapter(adapter);
            }
        }

        return view;
    }
}
