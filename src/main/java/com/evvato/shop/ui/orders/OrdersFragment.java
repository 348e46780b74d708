/*
 * Lists the user's orders and opens one when it is tapped. onCreateView asks OrdersViewModel for
 * orders with the saved token and observes the LiveData it returns, then fills the RecyclerView
 * with an OrderAdapter. A tap passes the Order in a Bundle to OrderDetailsFragment.
 */
package com.evvato.shop.ui.orders;

import androidx.lifecycle.ViewModelProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.R;
import com.evvato.shop.model.Order;

public class OrdersFragment extends Fragment {

    private RecyclerView recyclerView;
    private OrdersViewModel ordersViewModel;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_orders, container, false);

        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Obtains OrdersViewModel through ViewModelProvider scoped to this fragment.
        ordersViewModel = new ViewModelProvider(this).get(OrdersViewModel.class);
        // Each time the view is created, a new request is sent. Observing with the view's
        // lifecycle owner stops updates once the view is destroyed.
        ordersViewModel.getOrders(getToken()).observe(getViewLifecycleOwner(), orders -> {
            // A null or empty list leaves the RecyclerView with no adapter, so nothing is shown.
            if (orders != null && !orders.isEmpty()) {
                // A new adapter is built for each emitted list, with openOrderDetails as its tap
                // callback.
                OrderAdapter orderAdapter = new OrderAdapter(getContext(),orders, this::openOrderDetails);
                recyclerView.setAdapter(orderAdapter);
            }
        });

        return root;
    }

    private void openOrderDetails(Order order) {
        // Навигация и передача данных
        Bundle bundle = new Bundle();
        // The "order" key must match the one OrderDetailsFragment reads.
        bundle.putSerializable("order", order);
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.action_ordersFragment_to_orderDetailsFragment, bundle);
    }

    public String getToken() {
        SharedPreferences sharedPrefs = requireActivity().getSharedPreferences("MyApp", Context.MODE_PRIVATE);
        // The default here is "" rather than null, so without a saved token the header becomes
        // "Bearer ".
        return sharedPrefs.getString("access_token", "");
    }
}
