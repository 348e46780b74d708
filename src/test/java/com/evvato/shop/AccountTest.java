/*
 * Drives the account flows end to end under Robolectric: startup with valid, stale or unusable
 * tokens, SMS login, the profile screen and its links, logout, and profile editing with an image
 * pick. The tests check results mostly through the shared preferences the app writes, plus the
 * current fragment and view state. They use await wherever asynchronous network work has to settle
 * first.
 */
package com.evvato.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.evvato.shop.ui.home.HomeFragment;
import com.evvato.shop.ui.orders.OrdersFragment;
import com.evvato.shop.ui.profile.EditProfileFragment;
import com.evvato.shop.ui.profile.LoginFragment;
import com.evvato.shop.ui.profile.ProfileFragment;
import com.evvato.shop.ui.utils.ZoomImageFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AccountTest extends ShopTestCase {

    /**
     * Works with or without a prior logIn, so the login tests use it to reach the profile screen
     * while logged out.
     */
    private void openProfile() {
        launch();
        await(() -> screen() instanceof HomeFragment);
        tab(R.id.navigation_profile);
        await(() -> screen() instanceof ProfileFragment);
    }

    /**
     * Fetches the raw bytes behind an image address so a test can compare the stored picture
     * before and after an edit; the stream is closed even if reading fails.
     */
    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void startWithValidTokenLoadsTheProfile() throws IOException {
        logIn(OWNER_PHONE);
        launch();
        // Waiting on store_name marks the profile as loaded; the assertions below read values from
        // that same save.
        await(() -> prefs().contains("store_name"));
        assertEquals("Айгерим", prefs().getString("first_name", null));
        assertEquals("Магазин «Береке»", prefs().getString("store_name", null));
        // The debt is stored as a string with two decimals, not as a number.
        assertEquals("15000.00", prefs().getString("remaining_debt", null));
        assertEquals(OWNER_PHONE, prefs().getString("username", null));
    }

    @Test
    public void startWithStaleTokenRefreshesAndRetries() throws IOException {
        logIn(OWNER_PHONE);
        // commit writes synchronously, so the stale token is fully saved before launch.
        prefs().edit().putString("access_token", "stale").commit();
        launch();
        await(() -> prefs().contains("store_name"));
        // A changed access token shows the refresh ran, and the loaded store code shows the
        // profile request was retried with the new token.
        assertNotEquals("stale", prefs().getString("access_token", null));
        assertEquals("ST-0001", prefs().getString("store_code", null));
    }

    @Test
    public void refusedRefreshClearsTheSessionAndShowsHome() {
        // A refresh token the server does not know is expected to make the app drop every stored
        // key, including unrelated ones such as first_name.
        prefs().edit().putString("access_token", "stale").putString("refresh_token", "unknown").putString("first_name", "x").commit();
        launch();
        await(() -> prefs().getAll().isEmpty());
        await(() -> screen() instanceof HomeFragment);
    }

    @Test
    public void missingRefreshTokenClearsTheSession() {
        // With no refresh_token at all, the session is still cleared rather than left holding the
        // stale access token.
        prefs().edit().putString("access_token", "stale").commit();
        launch();
        await(() -> prefs().getAll().isEmpty());
    }

    @Test
    public void loginBySmsCodeStoresTokensLoadsProfileAndGoesHome() {
        openProfile();
        click(R.id.btn_login_register);
        await(() -> screen() instanceof LoginFragment);
        type(R.id.et_username, OWNER_PHONE);
        click(R.id.btn_login);
        // The code field becoming visible signals that the send request succeeded and the next
        // click will verify.
        await(() -> activity.findViewById(R.id.verify_code).getVisibility() == View.VISIBLE);
        type(R.id.verify_code, server.codeFor(OWNER_PHONE));
        click(R.id.btn_login);
        // Both are awaited together, because reaching Home alone does not mean the profile has
        // been saved.
        await(() -> screen() instanceof HomeFragment && prefs().contains("store_name"));
        assertTrue(prefs().contains("refresh_token"));
        assertEquals("Касымова", prefs().getString("last_name", null));
    }

    @Test
    public void loginRefusesAnEmptyPhoneAndAWrongCode() {
        openProfile();
        click(R.id.btn_login_register);
        await(() -> screen() instanceof LoginFragment);
        // With an empty phone the click only shows the prompt and sends nothing, so the code field
        // stays hidden.
        click(R.id.btn_login);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_error_message).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.verify_code).getVisibility());

        type(R.id.et_username, "+77019999999");
        click(R.id.btn_login);
        await(() -> activity.findViewById(R.id.verify_code).getVisibility() == View.VISIBLE);
        // Picks whichever of the two fixed codes differs from the real one, so the attempt is
        // wrong whatever code was issued.
        String wrong = server.codeFor("+77019999999").equals("0000") ? "0001" : "0000";
        type(R.id.verify_code, wrong);
        click(R.id.btn_login);
        await(() -> text(R.id.tv_error_message).equals("Неверный код"));
        assertTrue(screen() instanceof LoginFragment);
        // A refused code must leave no access token stored.
        assertNull(prefs().getString("access_token", null));
    }

    @Test
    public void profileShowsTheStoreAndOpensOrdersEditMapsAndImage() throws IOException {
        logIn(OWNER_PHONE);
        launch();
        await(() -> prefs().contains("store_name"));
        tab(R.id.navigation_profile);
        await(() -> screen() instanceof ProfileFragment);
        assertEquals("Айгерим", text(R.id.tv_first_name));
        assertEquals("Магазин «Береке»", text(R.id.tv_store_name));
        assertTrue(text(R.id.tv_store_address).endsWith("Алматы, ул. Абая 10"));
        assertTrue(text(R.id.tv_manager_name).endsWith("Ерлан Сапаров"));

        click(R.id.tv_store_address);
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The address click must start a geo intent with the address as its query; decoding the
        // URI undoes the percent-encoding of the Cyrillic text.
        assertTrue(maps.getData().toString().startsWith("geo:0,0?q="));
        assertTrue(Uri.decode(maps.getData().toString()).endsWith("Алматы, ул. Абая 10"));

        click(R.id.iv_store_image);
        await(() -> screen().getParentFragmentManager().findFragmentByTag("ZoomImageFragment") instanceof ZoomImageFragment);
        // The zoom dialog is found by its tag and must carry the stored store_image address as its
        // image_url argument.
        assertEquals(prefs().getString("store_image", null),
                screen().getParentFragmentManager().findFragmentByTag("ZoomImageFragment").requireArguments().getString("image_url"));
        ((ZoomImageFragment) screen().getParentFragmentManager().findFragmentByTag("ZoomImageFragment")).dismiss();

        click(R.id.myOrders);
        await(() -> screen() instanceof OrdersFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        await(() -> screen() instanceof ProfileFragment);
        click(R.id.editProfile);
        await(() -> screen() instanceof EditProfileFragment);
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() throws IOException {
        logIn(OWNER_PHONE);
        openProfile();
        click(R.id.logOutButton);
        await(() -> screen() instanceof LoginFragment);
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding for the picked file
    public void editProfileSavesFieldsAndPickedImage() throws IOException {
        logIn(OWNER_PHONE);
        openProfile();
        await(() -> prefs().contains("store_image"));
        String beforeUrl = prefs().getString("store_image", null);
        byte[] before = download(beforeUrl);
        click(R.id.editProfile);
        await(() -> screen() instanceof EditProfileFragment);
        assertEquals("Айгерим", text(R.id.et_first_name));
        assertEquals("Алматы, ул. Абая 10", text(R.id.et_store_address));

        click(R.id.btn_choose_image);
        // The first tap must ask for storage permission and must not start the picker yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNotEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is applied to the application before the result is delivered, so the app sees
        // the permission as granted when the result arrives.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40 by 30 solid red PNG, so the uploaded image differs from whatever picture the
            // store had before.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(android.graphics.Color.RED);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked file's URI as the picker's result, as the system gallery would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        type(R.id.et_first_name, "Алия");
        type(R.id.et_store_address, "Алматы, ул. Гоголя 5");
        type(R.id.et_store_phone, "+77270000002");
        click(R.id.btn_save);
        await(() -> screen() instanceof ProfileFragment && text(R.id.tv_first_name).equals("Алия"));
        assertEquals("Алматы, ул. Гоголя 5", prefs().getString("store_address", null));
        assertEquals("+77270000002", prefs().getString("store_phone", null));
        assertNotEquals(beforeUrl, prefs().getString("store_image", null)); // a fresh address, so the loader fetches it
        byte[] after = download(prefs().getString("store_image", null));
        // Comparing bytes as well means a new address that still served the old picture would fail
        // the test.
        assertFalse(java.util.Arrays.equals(before, after));

        // Leaving before the server answers still saves and caches the profile.
        click(R.id.editProfile);
        await(() -> screen() instanceof EditProfileFragment);
        type(R.id.et_first_name, "Алина");
        click(R.id.btn_save);
        // Back is pressed right after save, so the await below polls the preferences rather than
        // the screen, since the edit screen is already gone.
        activity.getOnBackPressedDispatcher().onBackPressed();
        await(() -> "Алина".equals(prefs().getString("first_name", null)));
        assertTrue(screen() instanceof ProfileFragment);
    }
}
