/*
 * Hosts the app's navigation host, bottom navigation and a top search bar, and restores the
 * signed-in user's profile at start. onCreate wires the views and binds the bottom bar to the
 * NavController. It then starts the profile load, opens Home on a fresh start and registers a
 * listener that switches toolbars per destination. Search text from the button or the keyboard is
 * trimmed and passed as the searchQuery argument to the products screen. Profile loading, token
 * refresh and logout all share the "MyApp" preferences file: a 401 triggers a refresh and a retry,
 * and a failed refresh wipes the file and returns to Home.
 */
package com.evvato.shop;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.evvato.shop.model.LoginResponse;
import com.evvato.shop.model.RefreshTokenRequest;
import com.evvato.shop.model.UserProfile;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;
import com.evvato.shop.ui.catalog.CatalogFragment;
import com.evvato.shop.ui.products.ProductsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the NavController and both toolbars as fields so the listener, the search handlers and the
 * network callbacks can reach them after onCreate returns.
 */
public class MainActivity extends AppCompatActivity  {

    private NavController navController;
    private Toolbar toolbarAppName;
    private Toolbar toolbarSearch;
    private EditText searchInput;
    private static final String TAG = "MainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Инициализация элементов
        toolbarAppName = findViewById(R.id.toolbar_app_name);
        toolbarSearch = findViewById(R.id.toolbar_search);
        searchInput = findViewById(R.id.search_input);
        View btnSearch = findViewById(R.id.search_button);

        // Установка базового toolbar
        setSupportActionBar(toolbarAppName);
        // The action bar starts hidden; after this, the destination listener decides which toolbar
        // shows by setting view visibility directly.
        getSupportActionBar().hide();

        // Настройка Navigation
        navController = ((NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment))
                .getNavController();

        // Настройка Bottom Navigation
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        // Selecting a bottom-bar item navigates through the controller, and the selected item
        // follows the current destination.
        NavigationUI.setupWithNavController(bottomNav, navController);

        // Runs on every creation, including recreation after a configuration change, and returns
        // at once because the profile request is asynchronous.
        checkAuthenticationAndLoadProfile();

        // A null bundle means a fresh start; on recreation the controller restores its own back
        // stack, and navigating here again would push a second Home entry.
        if (savedInstanceState == null) { // Проверяем, первый ли это запуск приложения
            navController.navigate(R.id.navigation_home); // Навигация к Home
        }

        // Слушатель изменений фрагмента
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            // The Navigation library also calls a newly added listener with the current
            // destination, so the toolbar state is set for the screen already shown.
            handleDestinationChanged(bottomNav, controller, destination, arguments);
        });

        // Нажатие на кнопку "Поиск"
        btnSearch.setOnClickListener(v -> handleSearchClick(v));

        // Обработчик нажатия клавиши Enter
        searchInput.setOnEditorActionListener((v, actionId, event) -> handleSearchEditorAction(v, actionId, event));
    }

    /**
     * The bottom bar is visible in both branches, so only the toolbar differs: catalog and
     * products show the search toolbar, and every other destination hides both toolbars.
     */
    private void handleDestinationChanged(BottomNavigationView nav, NavController controller, NavDestination destination, Bundle args) {
        int destinationId = destination.getId();

        if (destinationId == R.id.navigation_catalog || destinationId == R.id.productsFragment) {
            nav.setVisibility(View.VISIBLE);
            showToolbarSearch();
        } else {
            nav.setVisibility(View.VISIBLE);
            closeToolbarSearch();
        }
    }

    /**
     * The three helpers below each set one toolbar combination, and none of them leaves both
     * toolbars visible.
     */
    private void showToolbarAppName() {
        toolbarAppName.setVisibility(View.VISIBLE);
        toolbarSearch.setVisibility(View.GONE);
    }

    private void showToolbarSearch() {
        toolbarAppName.setVisibility(View.GONE);
        toolbarSearch.setVisibility(View.VISIBLE);
    }

    private void closeToolbarSearch() {
        toolbarAppName.setVisibility(View.GONE);
        toolbarSearch.setVisibility(View.GONE);
    }

    /**
     * The query is read before the action check. True, which consumes the event, is returned only
     * for Search or Done, even when the input is blank (for example "   " trims to empty and only
     * shows the toast). Any other action returns false and is left to the framework.
     */
    private boolean handleSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        String query = searchInput.getText().toString().trim();
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            if (!TextUtils.isEmpty(query)) {
                performSearch(query);
            } else {
                Toast.makeText(this, "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u0442\u043e\u0432\u0430\u0440\u0430", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }


    /**
     * Button path: it applies the same blank-input rule as the keyboard path but has no return
     * value to report.
     */
    private void handleSearchClick(View view) {
        String query = searchInput.getText().toString().trim();

        if (!TextUtils.isEmpty(query)) {
            performSearch(query);
        } else {
            Toast.makeText(this, "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u0442\u043e\u0432\u0430\u0440\u0430", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the navigation target from the class of the first child fragment in the nav host. A
     * catalog screen uses its action to products, a products screen navigates to the products
     * destination again, and any other screen only logs.
     */
    private void performSearch(String query) {
        Log.d("Search", "Performing search with query: " + query);

        // Получаем текущий фрагмент
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager()
                .getFragments().get(0);

        if (currentFragment == null) {
            Log.e("Search", "Current fragment is null!");
            return;
        }

        Log.d("Search", "Current fragment: " + currentFragment.getClass().getSimpleName());

        int actionResId;
        Bundle args = new Bundle();
        args.putString("searchQuery", query);

        // Popping up to the current destination non-inclusively keeps the current entry, so the
        // results screen is pushed on top of it; searching twice from products leaves two products
        // entries.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(navController.getCurrentDestination().getId(), false)
                .build();

        if (currentFragment instanceof CatalogFragment) {
            Log.d("Search", "Navigating from CatalogFragment to ProductsFragment with query: " + query);
            actionResId = R.id.action_catalogFragment_to_productsFragment;
        } else if (currentFragment instanceof ProductsFragment) {
            Log.d("Search", "Navigating to productsFragment with query: " + query);
            actionResId = R.id.productsFragment;
        } else {
            Log.e("Search", "Current fragment is not handled in navigation.");
            return;
        }

        // The query reaches the destination's arguments under the key searchQuery.
        navController.navigate(actionResId, args, navOptions);
    }

    /**
     * Does nothing without a stored access token. Otherwise it requests the profile with a Bearer
     * header, and Retrofit delivers the callback on the main thread.
     */
    public void checkAuthenticationAndLoadProfile() {
        SharedPreferences prefs = getSharedPreferences("MyApp", MODE_PRIVATE);
        String token = prefs.getString("access_token", null);

        if (token != null) {
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<UserProfile> call = apiService.getUserProfile("Bearer " + token);

            call.enqueue(new Callback<UserProfile>() {
                @Override
                public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                    // A successful response with a body overwrites the cached profile fields in
                    // the same preferences file that holds the tokens.
                    if (response.isSuccessful() && response.body() != null) {
                        Log.d(TAG, "Profile loaded successfully.");

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("id", response.body().getId());
                        editor.putString("username", response.body().getUsername());
                        editor.putString("first_name", response.body().getFirstName());
                        editor.putString("last_name", response.body().getLastName());

                        editor.putString("store_name", response.body().getStoreName());
                        editor.putString("store_image", response.body().getStoreImage());
                        editor.putString("store_address", response.body().getStoreAddress());
                        editor.putString("store_phone", response.body().getStorePhone());
                        editor.putString("store_code", response.body().getStoreCode());

                        editor.putString("manager_name", response.body().getManagerName());
                        editor.putString("manager_phone", response.body().getManagerPhone());

                        editor.putString("remaining_debt", response.body().getRemainingDebt());

                        // The favourites list is stored as JSON text, since preferences hold no
                        // lists; Gson writes a null list as the text null.
                        String favoritesJson = new Gson().toJson(response.body().getFavoriteProducts());
                        editor.putString("favorite_products", favoritesJson);

                        editor.apply();
                    } else if (response.code() == 401) {
                        // Only 401 starts a refresh; other error codes fall through with no
                        // action.
                        Log.d(TAG, "Access token expired. Trying to refresh...");
                        refreshAccessToken();
                    }
                }

                @Override
                public void onFailure(Call<UserProfile> call, Throwable t) {
                    // A network failure only logs, leaving the stored tokens and any cached
                    // profile in place.
                    Log.e(TAG, "Profile request failed: " + t.getMessage(), t);
                }
            });
        }
    }

    /**
     * Three outcomes: a new token pair followed by a profile retry, or logout when the refresh
     * token is missing or the refresh fails.
     */
    private void refreshAccessToken() {
        // Получаем refresh-токен из SharedPreferences
        SharedPreferences prefs = getSharedPreferences("MyApp", MODE_PRIVATE);
        String refreshToken = prefs.getString("refresh_token", null);

        if (refreshToken != null) {
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<LoginResponse> call = apiService.refreshToken(new RefreshTokenRequest(refreshToken));

            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        Log.d(TAG, "Token refreshed successfully.");

                        // Сохраняем новые токены
                        SharedPreferences.Editor editor = prefs.edit();
                        // Both tokens are replaced, so the next refresh uses the refresh token
                        // returned here.
                        editor.putString("access_token", response.body().getAccessToken());
                        editor.putString("refresh_token", response.body().getRefreshToken());
                        System.out.println(response.body());
                        // apply updates the in-memory preferences before the disk write finishes,
                        // so the retried profile request reads the new access token.
                        editor.apply();

                        // Повторно выполняем запрос профиля с новым токеном
                        checkAuthenticationAndLoadProfile();
                    } else {
                        // Any unsuccessful status or an empty body is treated like a rejected
                        // refresh and ends the session.
                        Log.d(TAG, "Failed to refresh token. Logging out...");
                        clearSessionAndRedirect();
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    Log.e(TAG, "Token refresh request failed: " + t.getMessage(), t);
                    clearSessionAndRedirect();
                }
            });
        } else {
            Log.d(TAG, "Refresh token not found. Logging out...");
            clearSessionAndRedirect();
        }
    }

    /**
     * Clearing removes every key in "MyApp", including the cached profile and favourites, not just
     * the tokens. It is only reached from network callbacks, after onCreate has set navController.
     */
    private void clearSessionAndRedirect() {
        // Удаляем все данные из SharedPreferences
        SharedPreferences prefs = getSharedPreferences("MyApp", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();

        // Направляем на главный экран
        navController.navigate(R.id.navigation_home);
    }
}
