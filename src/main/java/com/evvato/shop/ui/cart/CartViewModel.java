/*
 * Holds an in-memory product list in LiveData, starting empty. Add and remove change that list and
 * publish it again so observers react.
 */
package com.evvato.shop.ui.cart;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evvato.shop.model.Product;

import java.util.ArrayList;
import java.util.List;

public class CartViewModel extends ViewModel {

    /**
     * Starts non-null; the methods below mutate this same list and call setValue, which must run
     * on the main thread.
     */
    private final MutableLiveData<List<Product>> cartProducts;

    public CartViewModel() {
        cartProducts = new MutableLiveData<>(new ArrayList<>());
    }

    public LiveData<List<Product>> getCartProducts() {
        return cartProducts;
    }

    public void addProductToCart(Product product) {
        List<Product> updatedList = cartProducts.getValue();
        if (updatedList != null) {
            updatedList.add(product);
            cartProducts.setValue(updatedList);
        }
    }

    /**
     * Removes only the first element equal to the given product; a missing product leaves the list
     * unchanged, but observers are still notified.
     */
    public void removeProductFromCart(Product product) {
        List<Product> updatedList = cartProducts.getValue();
        if (updatedList != null) {
            updatedList.remove(product);
            cartProducts.setValue(updatedList);
        }
    }
}
