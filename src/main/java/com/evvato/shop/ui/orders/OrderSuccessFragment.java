/*
 * Shows the confirmation screen reached after an order is created, with two buttons: one goes to
 * the home screen and the other to the orders list. Both navigate through actions defined in the
 * navigation graph from this fragment's NavController.
 */
package com.evvato.shop.ui.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.evvato.shop.R;

public class OrderSuccessFragment extends Fragment {

    private Button goHomeButton, goToOrdersButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_success, container, false);

        goHomeButton = view.findViewById(R.id.go_home_button);
        goToOrdersButton = view.findViewById(R.id.go_to_orders_button);

        goHomeButton.setOnClickListener(v -> navigateHome(v));
        goToOrdersButton.setOnClickListener(v -> navigateToOrders(v));

        return view;
    }

    /**
     * Follows the graph action to the home screen; the action's own settings decide what happens
     * to the back stack.
     */
    private void navigateHome(View v) {
        NavController navController = NavHostFragment.findNavController(OrderSuccessFragment.this);
        navController.navigate(R.id.action_orderSuccessFragment_to_homeFragment);

    }

    /**
     * Follows the graph action to the orders list, where OrdersFragment loads the orders again.
     */
    private void navigateToOrders(View v) {
            NavController navController = NavHostFragment.findNavController(OrderSuccessFragment.this);
            navController.navigate(R.id.action_orderSuccessFragment_to_ordersFragment);

    }
}
