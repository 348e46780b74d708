/*
 * Shows the signed-in store owner's profile from the "MyApp" SharedPreferences, or a login prompt
 * when no access token is stored. onCreateView picks one of two layouts by whether access_token
 * exists. Only the profile layout binds the text views, the image and the buttons, and
 * loadUserProfile then fills them. onResume reloads the values while the profile layout is
 * showing, so edits saved on another screen appear on return. Logging out clears every preference
 * key and navigates to the login screen.
 */
package com.evvato.shop.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.evvato.shop.R;
import com.evvato.shop.ui.utils.ZoomImageFragment;
import com.bumptech.glide.Glide;

public class ProfileFragment extends Fragment {

    /**
     * Assigned at the start of onCreateView and read by loadUserProfile and the click handlers,
     * none of which can run before it is set.
     */
    private SharedPreferences sharedPreferences;
    private Button loginButton, myOrdersButton;
    private ImageView editProfileButton;
    private Button logOutButton;
    /**
     * These views are bound only in the profile layout; in the login-prompt layout they stay null,
     * which is why onResume checks for tv_username before reloading.
     */
    private TextView tvUsername, tvFirstName, tvLastName, tvStoreName, tvStoreAddress, tvStorePhone, tvStoreCode, tvManagerName, tvManagerPhone, tvRemainingDebt;
    private ImageView ivStoreImage; // Для отображения изображения

    public ProfileFragment() {
    }

    private void handleLoginClick(View view) {
        NavController navController = NavHostFragment.findNavController(ProfileFragment.this);
        navController.navigate(R.id.action_profileFragment_to_loginFragment);
    }

    private void handleOrdersClick(View view) {
        NavController navController = NavHostFragment.findNavController(ProfileFragment.this);
        navController.navigate(R.id.action_profileFragment_to_ordersFragment);
    }

    private void handleEditProfileClick(View view) {
        // Переход на фрагмент редактирования профиля
        NavHostFragment.findNavController(ProfileFragment.this)
                .navigate(R.id.action_profileFragment_to_editProfileFragment);
    }

    private void handleLogOutClick(View view) {
        logOut();
    }

    /**
     * Builds a geo URI with 0,0 coordinates and the view's displayed text as the query. Uri.encode
     * escapes spaces, so the text "a b" becomes geo:0,0?q=a%20b.
     */
    private void handleStoreAddressClick(View view) {
// Получаем адрес из TextView и убираем пробелы
        String addressText = tvStoreAddress.getText().toString().trim();

// Формируем URI для поиска по адресу
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(addressText));

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Limits the intent to the single package named here instead of letting the system offer a
        // choice of apps.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }
    private void handleStoreImageClick(View view) {
        // Read from preferences on each tap, so it reflects any update made since the screen was
        // drawn.
        String imageUrl = sharedPreferences.getString("store_image", ""); // URL или путь к изображению
        Log.d("StoreImage", "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043d\u044b\u0439 URL \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f: " + imageUrl); // Логируем URL изображения

        // With no stored image, a tap only logs an error and opens nothing.
        if (!imageUrl.isEmpty()) { // Проверяем, не пустая ли строка
            Log.d("StoreImage", "URL \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f \u043d\u0435 \u043f\u0443\u0441\u0442, \u043e\u0442\u043a\u0440\u044b\u0432\u0430\u0435\u043c ZoomImageFragment");

            // Открыть ZoomImageFragment с загруженным изображением
            ZoomImageFragment.newInstance(imageUrl)
                    .show(getParentFragmentManager(), "ZoomImageFragment");
        } else {
            Log.e("StoreImage", "URL \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f \u043f\u0443\u0441\u0442, \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0435 \u043d\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u0442\u0441\u044f");
        }
    }

    /**
     * Every key is read with an empty-string default, so a missing value shows its label followed
     * by nothing.
     */
    private void loadUserProfile() {
        String username = sharedPreferences.getString("username", "");
        String firstName = sharedPreferences.getString("first_name", "");
        String lastName = sharedPreferences.getString("last_name", "");
        String storeName = sharedPreferences.getString("store_name", "");
        String storeAddress = sharedPreferences.getString("store_address", "");
        String storePhone = sharedPreferences.getString("store_phone", "");
        String storeCode = sharedPreferences.getString("store_code", "");
        String managerName = sharedPreferences.getString("manager_name", "");
        String managerPhone = sharedPreferences.getString("manager_phone", "");
        String remainingDebt = sharedPreferences.getString("remaining_debt", "");
        String storeImage = sharedPreferences.getString("store_image", ""); // Получаем ссылку на изображение

        tvUsername.setText("\u0412\u043b\u0430\u0434\u0435\u043b\u0435\u0446 \u043c\u0430\u0433\u0430\u0437\u0438\u043d\u0430");
        tvFirstName.setText(firstName);
        tvLastName.setText(lastName);
        tvStoreName.setText(storeName);
        tvStoreAddress.setText("\u0410\u0434\u0440\u0435\u0441 " + storeAddress);
        tvStorePhone.setText("\u0422\u0435\u043b\u0435\u0444\u043e\u043d: " + storePhone);
        tvStoreCode.setText("\u041a\u043e\u0434 \u043c\u0430\u0433\u0430\u0437\u0438\u043d\u0430: " + storeCode);
        tvManagerName.setText("\u0412\u0430\u0448 \u043c\u0435\u043d\u0435\u0434\u0436\u0435\u0440 " + managerName);
        tvManagerPhone.setText(managerPhone);
        tvRemainingDebt.setText("\u0414\u043e\u043b\u0433 " + remainingDebt);

        // Загрузка изображения с помощью Glide, если оно существует
        if (!storeImage.isEmpty()) {
            // Tying the load to the activity lets Glide stop the request when that activity is
            // destroyed.
            Glide.with(requireActivity())
                    .load(storeImage)
                    .into(ivStoreImage);
        }
    }

    /**
     * clear removes every key in the file, including access_token, so the next onCreateView picks
     * the login-prompt layout.
     */
    private void logOut() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        NavController navController = NavHostFragment.findNavController(ProfileFragment.this);
        navController.navigate(R.id.action_profileFragment_to_loginFragment);

        Toast.makeText(requireContext(), "\u0412\u044b \u0432\u044b\u0448\u043b\u0438 \u0438\u0437 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430", Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        sharedPreferences = requireActivity().getSharedPreferences("MyApp", Context.MODE_PRIVATE);

        // The null default tells a missing token apart from a stored empty one; only a missing key
        // leads to the login prompt.
        String accessToken = sharedPreferences.getString("access_token", null);

        if (accessToken == null) {
            view = inflater.inflate(R.layout.fragment_login_prompt, container, false);
            loginButton = view.findViewById(R.id.btn_login_register);
            loginButton.setOnClickListener(this::handleLoginClick);
        } else {
            view = inflater.inflate(R.layout.fragment_profile, container, false);

            tvUsername = view.findViewById(R.id.tv_username);
            tvFirstName = view.findViewById(R.id.tv_first_name);
            tvLastName = view.findViewById(R.id.tv_last_name);
            tvStoreName = view.findViewById(R.id.tv_store_name);
            tvStoreAddress = view.findViewById(R.id.tv_store_address);
            tvStorePhone = view.findViewById(R.id.tv_store_phone);
            tvStoreCode = view.findViewById(R.id.tv_store_code);
            tvManagerName = view.findViewById(R.id.tv_manager_name);
            tvManagerPhone = view.findViewById(R.id.tv_manager_phone);
            tvRemainingDebt = view.findViewById(R.id.tv_remaining_debt);
            ivStoreImage = view.findViewById(R.id.iv_store_image); // Инициализация ImageView для изображения
            myOrdersButton = view.findViewById(R.id.myOrders);
            logOutButton = view.findViewById(R.id.logOutButton);
            editProfileButton = view.findViewById(R.id.editProfile);

            myOrdersButton.setOnClickListener(this::handleOrdersClick);
            editProfileButton.setOnClickListener(this::handleEditProfileClick);
            logOutButton.setOnClickListener(this::handleLogOutClick);
            loadUserProfile();
            // Подчеркивание адреса магазина
            tvStoreAddress.setPaintFlags(tvStoreAddress.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // Установите слушатель нажатия для открытия карты
            tvStoreAddress.setOnClickListener(this::handleStoreAddressClick);

            // Установка обработчика нажатия для изображения магазина
            ivStoreImage.setOnClickListener(this::handleStoreImageClick);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Проверяем, был ли зарегистрирован пользователь ранее
        View view = getView();
        // getView is null before the view is created and after it is destroyed. tv_username exists
        // only in the profile layout, so the login prompt never reaches loadUserProfile and its
        // unbound views.
        if (view != null && view.findViewById(R.id.tv_username) != null) {
            loadUserProfile();
        }
    }
}
