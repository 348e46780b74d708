/*
 * Keeps the home screen's slider items, a chosen category with its products, the full product
 * list, a last-update time and the slider position in LiveData, so they outlive the fragment
 * across configuration changes. Every setter uses setValue, so it must be called on the main
 * thread. The two primitive getters read the current value directly instead of observing it.
 */
package com.evvato.shop.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evvato.shop.model.Category;
import com.evvato.shop.model.Product;
import com.evvato.shop.model.SliderResponse;

import java.util.List;

/**
 * Holds home screen state across configuration changes.
 */
public class HomeViewModel extends ViewModel {


    private MutableLiveData<List<SliderResponse>> sliderData = new MutableLiveData<>();
    private MutableLiveData<Category> randomCategory = new MutableLiveData<>();
    private MutableLiveData<List<Product>> randomCategoryProducts = new MutableLiveData<>();
    private MutableLiveData<List<Product>> allProducts = new MutableLiveData<>();
    private MutableLiveData<Long> lastUpdatedTime = new MutableLiveData<>(0L); // Для хранения времени последнего обновления
    private MutableLiveData<Integer> lastSliderPosition = new MutableLiveData<>(0);


    /**
     * A new model returns 0, the field's initial value.
     */
    public int getLastSliderPosition() {
        return lastSliderPosition.getValue() != null ? lastSliderPosition.getValue() : 0;
    }
    public void setLastSliderPosition(int position) {
        lastSliderPosition.setValue(position);
    }

    /**
     * A result of 0 means no update time has been stored in this model yet.
     */
    public long getLastUpdatedTime() {
        return lastUpdatedTime.getValue() != null ? lastUpdatedTime.getValue() : 0;
    }

    public void setLastUpdatedTime(long time) {
        lastUpdatedTime.setValue(time);
    }

    public LiveData<List<SliderResponse>> getSliderData() {
        return sliderData;
    }

    public void setSliderData(List<SliderResponse> data) {
        sliderData.setValue(data);
    }

    public LiveData<Category> getRandomCategory() {
        return randomCategory;
    }

    public void setRandomCategory(Category category) {
        randomCategory.setValue(category);
    }

    /**
     * The category and its products are set by separate calls, so an observer can see one updated
     * before the other.
     */
    public LiveData<List<Product>> getRandomCategoryProducts() {
        return randomCategoryProducts;
    }

    public LiveData<List<Product>> getAllProducts() {
        return allProducts;
    }

    public void setAllProducts(List<Product> data) {
        allProducts.setValue(data);
    }

    public void setRandomCategoryProducts(List<Product> data) {
        randomCategoryProducts.setValue(data);
    }
}
