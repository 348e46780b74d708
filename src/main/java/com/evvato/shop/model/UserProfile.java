/*
 * Receives the current user's profile from the me/ endpoint: name, username, delivery manager,
 * store contacts, favorite product ids and remaining debt. Gson sets the private fields by
 * reflection, using the SerializedName keys. The class offers only getters, so other code can read
 * the values but not change them.
 */
package com.evvato.shop.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfile {
    /**
     * If the response lacks id, the field stays 0, and any other missing key leaves its field
     * null.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("manager_name") // Менеджер по доставке
    private String managerName;

    @SerializedName("manager_phone") // Телефон менеджера
    private String managerPhone;

    @SerializedName("store_address") // Адрес магазина
    private String storeAddress;

    @SerializedName("store_name")
    private String storeName;

    @SerializedName("store_code") // Код магазина
    private String storeCode;

    @SerializedName("store_phone") // Телефон магазина
    private String storePhone;

    @SerializedName("store_image")
    private String storeImage;

    /**
     * Holds product ids, the same element type that getProductsByIds takes for its ids query.
     */
    @SerializedName("favorite_products")
    private List<Integer> favoriteProducts;

    @SerializedName("username")
    private String username;

    /**
     * Kept as a String rather than a number, so any arithmetic on the debt needs parsing first.
     */
    @SerializedName("remaining_debt") // остаток долга
    private String remainingDebt;

    // Геттеры
    public int getId() { return id; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getManagerName() { return managerName; }
    public String getManagerPhone() { return managerPhone; }
    public String getStoreAddress() { return storeAddress; }
    public String getStoreName() { return storeName; }
    public String getStoreCode() { return storeCode; }
    public String getStorePhone() { return storePhone; }
    public String getStoreImage() { return storeImage; }
    public List<Integer> getFavoriteProducts() { return favoriteProducts; }
    public String getUsername() { return username; }
    public String getRemainingDebt() { return remainingDebt; }
}
