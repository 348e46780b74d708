/*
 * Holds one LiveData of the user's orders. Each getOrders call sends a new request and returns
 * that same LiveData, and the value is set only on a successful response with a body. A failed or
 * non-2xx response leaves the previous value, or no value, in place.
 */
package com.evvato.shop.ui.orders;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evvato.shop.model.Order;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersViewModel extends ViewModel {
    private MutableLiveData<List<Order>> ordersLiveData = new MutableLiveData<>();

    public LiveData<List<Order>> getOrders(String accessToken) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);


        Call<List<Order>> call = apiService.getOrders("Bearer " + accessToken);

        call.enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Retrofit on Android delivers callbacks on the main thread, which is why
                    // setValue can be used here.
                    ordersLiveData.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
            }
        });

        // The LiveData is returned before the response arrives, so observers get the list only
        // later.
        return ordersLiveData;
    }
}
