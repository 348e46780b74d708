/*
 * Runs a two-step SMS login on one button, where codeSent decides whether a press requests a code
 * or verifies one. The send callback sets codeSent and reveals the code field only after the
 * server accepts the phone, so a failed send leaves the next press sending again. On a verified
 * code the token pair is saved before MainActivity reloads the profile, and navigation to Home
 * comes last. All errors surface through the one error TextView.
 */
package com.evvato.shop.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.evvato.shop.MainActivity;
import com.evvato.shop.R;
import com.evvato.shop.model.LoginResponse;
import com.evvato.shop.model.SendCodeRequest;
import com.evvato.shop.model.VerifyCodeRequest;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login by SMS: the first press sends a code to the phone, the second checks the code, stores the
 * tokens in "MyApp", has MainActivity load the profile and goes Home.
 */
public class LoginFragment extends Fragment {

    private EditText etPhone, etCode;
    private TextView tvError;
    /**
     * Lives only as long as this fragment instance; once true, every later press verifies, even if
     * the phone field has been edited.
     */
    private boolean codeSent = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        etPhone = view.findViewById(R.id.et_username);
        etCode = view.findViewById(R.id.verify_code);
        tvError = view.findViewById(R.id.tv_error_message);
        Button btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(v -> handleLoginClick());
        return view;
    }

    private void handleLoginClick() {
        String phone = etPhone.getText().toString().trim();
        // The empty check runs in both steps, so clearing the phone after the code was sent shows
        // the prompt instead of verifying.
        if (phone.isEmpty()) {
            showError("Введите номер телефона");
        } else if (!codeSent) {
            sendCode(phone);
        } else {
            verifyCode(phone, etCode.getText().toString().trim());
        }
    }

    private void sendCode(String phone) {
        ApiClient.getClient().create(ApiService.class).sendSMSCode(new SendCodeRequest(phone)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    codeSent = true;
                    etCode.setVisibility(View.VISIBLE);
                    // Clears any earlier error, such as one from a failed first attempt, once the
                    // code has been sent.
                    tvError.setVisibility(View.GONE);
                } else {
                    showError("Не удалось отправить код");
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showError("Ошибка сети");
            }
        });
    }

    private void verifyCode(String phone, String code) {
        ApiClient.getClient().create(ApiService.class).verifySMSCode(new VerifyCodeRequest(phone, code)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Tokens are written with apply, which updates the in-memory preferences at
                    // once and saves to disk in the background, so any reader of "MyApp" in the
                    // next call already sees them.
                    requireActivity().getSharedPreferences("MyApp", Context.MODE_PRIVATE).edit()
                            .putString("access_token", response.body().getAccessToken())
                            .putString("refresh_token", response.body().getRefreshToken())
                            .apply();
                    ((MainActivity) requireActivity()).checkAuthenticationAndLoadProfile();
                    // The login screen is left only on success; every other outcome keeps the user
                    // here with an error shown.
                    NavHostFragment.findNavController(LoginFragment.this).navigate(R.id.action_loginFragment_to_homeFragment);
                } else {
                    // Any non-success status or empty body is reported as a wrong code, whatever
                    // the server's reason.
                    showError("Неверный код");
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                showError("Ошибка сети");
            }
        });
    }

    private void showError(String message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }
}
