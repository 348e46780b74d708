/*
 * Declares the shop's HTTP endpoints as Retrofit calls; Retrofit builds the implementation, and
 * the Gson converter turns the model classes into request bodies and back. Login, SMS verification
 * and token refresh return a LoginResponse. Authenticated endpoints take the full Authorization
 * header value as a parameter, so callers pass it on every call. Each method returns an unexecuted
 * Call that the caller runs with execute or enqueue.
 */
package com.evvato.shop.network;

import com.evvato.shop.model.CartItem;
import com.evvato.shop.model.CartItemRequest;
import com.evvato.shop.model.Category;
import com.evvato.shop.model.LoginRequest;
import com.evvato.shop.model.LoginResponse;
import com.evvato.shop.model.Order;
import com.evvato.shop.model.OrderRequest;
import com.evvato.shop.model.PaginatedResponse;
import com.evvato.shop.model.Product;
import com.evvato.shop.model.PromotionResponse;
import com.evvato.shop.model.RefreshTokenRequest;
import com.evvato.shop.model.SendCodeRequest;
import com.evvato.shop.model.SliderResponse;
import com.evvato.shop.model.UserProfile;
import com.evvato.shop.model.VerifyCodeRequest;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * A path starting with a slash replaces the base URL's path instead of extending it, so this
     * resolves to /api/products/with-promotions/ on the base host; it matches the relative form
     * only while the base URL ends in /api/.
     */
    @GET("/api/products/with-promotions/")
    Call<List<PromotionResponse>> getProductsWithPromotions(@Header("Authorization") String authHeader);
    @GET("/api/sliders/")
    Call<List<SliderResponse>> getSliders();

    /**
     * Shares products/ with getProducts; Retrofit leaves a null search out of the query string.
     */
    @GET("products/")
    Call<PaginatedResponse<Product>> searchProducts(@Query("search") String search);

    @GET("categories/")
    Call<List<Category>> getCategories();

    @GET("products/")
    Call<PaginatedResponse<Product>> getProducts(@Query("category") int category, @Query("page") int page);

    /**
     * Uses the singular product/ path, and each id in the list becomes its own ids parameter, so
     * [3, 7] yields ?ids=3&ids=7.
     */
    @GET("product/")
    Call<List<Product>> getProductsByIds(@Query("ids") List<Integer> ids);

    @GET("products/{id}/")
    Call<Product> getProductById(@Path("id") int id);

    @POST("token/")
    Call<LoginResponse> login(@Body LoginRequest loginRequest);

    @POST("send_code/")
    Call<Void> sendSMSCode(@Body SendCodeRequest sendCodeRequest);

    @POST("verify_code/")
    Call<LoginResponse> verifySMSCode(@Body VerifyCodeRequest verifyCodeRequest);

    @POST("token/refresh/")
    Call<LoginResponse> refreshToken(@Body RefreshTokenRequest refreshTokenRequest);

    //получаем данные пользователя
    @GET("me/")
    Call<UserProfile> getUserProfile(@Header("Authorization") String token);

    @GET("cart/")
    Call<List<CartItem>> getCartItems(@Header("Authorization") String token);

    /**
     * Returns the JSON as a generic map, in which Gson turns numbers into Double values.
     */
    @GET("products/search")
    Call<Map<String, Object>> searchProductsRaw(@Query("query") String query);

    @POST("favorites/add_remove/")
    Call<Void> addRemoveFavorite(@Header("Authorization") String token, @Body Map<String, Integer> body);

    @DELETE("cart/delete/{id}/")
    Call<Void> deleteCartItem(@Header("Authorization") String token, @Path("id") int itemId);

    @PATCH("cart/update/{id}/")
    Call<Void> updateCartItem(@Header("Authorization") String token, @Path("id") int id, @Body CartItem item);


    /**
     * Sends multipart form data; a null argument for any part leaves that part out of the request.
     */
    @Multipart
    @PATCH("me/update/")
    Call<Void> updateUserProfile(
            @Header("Authorization") String token,
            @Part("first_name") RequestBody firstName,
            @Part("last_name") RequestBody lastName,
            @Part("store_address") RequestBody storeAddress,
            @Part("store_phone") RequestBody storePhone,
            @Part MultipartBody.Part storeImage
    );

    @GET("favorites/")
    Call<List<Product>> getFavorites(@Header("Authorization") String token);

    @POST("cart/add/")
    Call<Void> addToCart(@Header("Authorization") String token, @Body CartItemRequest item);

    @GET("/api/orders/")
    Call<List<Order>> getOrders(@Header("Authorization") String token);

    /**
     * Yields the raw response body, which the caller has to close once it has been read.
     */
    @PATCH("orders/cancel/{id}/")
    Call<ResponseBody> cancelOrder(@Header("Authorization") String token, @Path("id") int orderId);

    /**
     * Like getOrders, this uses a root-relative path, which lands under /api/ on the base host.
     */
    @POST("/api/orders/create/")
    Call<Void> createOrder(@Header("Authorization") String token, @Body OrderRequest order);

    @PATCH("cart/select/")
    Call<Void> selectCartItems(@Header("Authorization") String token, @Body List<CartItem> selectedItems);
}
