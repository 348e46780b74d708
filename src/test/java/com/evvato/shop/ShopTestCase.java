package com.evvato.shop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.model.LoginResponse;
import com.evvato.shop.model.SendCodeRequest;
import com.evvato.shop.model.VerifyCodeRequest;
import com.evvato.shop.network.ApiClient;
import com.evvato.shop.network.ApiService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/**
 * Starts a fresh server stand-in for each test (always on the same port, since ApiClient keeps its
 * first base URL) and drives MainActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
    protected static final String OWNER_PHONE = "+77010000001";
    private static int port;

    protected ShopServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws IOException {
        // The port is picked once per run: bind to port 0, read the free port, then close the
        // socket. Later tests reuse it.
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        useData("stubs/shop-data.json");
        // Registers Picasso's provider so Picasso has a context in the test run.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** (Re)starts the stand-in from a seed file. */
    protected void useData(String dataFile) throws IOException {
        // The old server is stopped first, since the new one binds the same port.
        if (server != null) server.stop();
        server = new ShopServer(port, dataFile);
        server.start();
        // The port never changes, so this URL stays the same across restarts.
        System.setProperty("shop.api.url", server.apiUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Logs the phone in on the stand-in, as the login screen does, and stores the tokens. */
    protected void logIn(String phone) throws IOException {
        ApiService api = api();
        api.sendSMSCode(new SendCodeRequest(phone)).execute();
        // codeFor reads the code the server issued, so no SMS is needed.
        LoginResponse tokens = api.verifySMSCode(new VerifyCodeRequest(phone, server.codeFor(phone))).execute().body();
        // commit() writes before returning, so an activity launched next sees the tokens.
        prefs().edit().putString("access_token", tokens.getAccessToken())
                .putString("refresh_token", tokens.getRefreshToken()).commit();
    }

    protected android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyApp", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds; server answers arrive on other threads. */
    protected void await(BooleanSupplier condition) {
        // Waits at most 10 s of real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round runs all due main-looper tasks, including callbacks posted from network
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            try {
                // A real sleep, so background threads get time to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a stretch of real time, so answers that no screen shows can arrive. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Waits on the wall clock, which gives background threads time to work, unlike pass().
        await(() -> System.currentTimeMillis() > end);
    }

    /** Lets the clock run, for animations and delayed posts. */
    protected void pass(long millis) {
        // Moves the looper's clock without real waiting: posted delays run, but background threads
        // get no extra time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row at a position of a list on screen, once laid out. */
    protected View row(int listId, int position) {
        await(() -> {
            RecyclerView list = activity.findViewById(listId);
            // An unbound position is scrolled to so that its holder gets laid out.
            if (list != null && list.findViewHolderForAdapterPosition(position) == null) list.scrollToPosition(position);
            return list != null && list.findViewHolderForAdapterPosition(position) != null;
        });
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    protected void type(int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
    }

    protected void click(int viewId) {
        activity.findViewById(viewId).performClick();
    }

    protected String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    protected void tab(int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
    }

    protected ApiService api() {
        return ApiClient.getClient().create(ApiService.class);
    }

    protected String bearer() {
        // With no stored token this gives "Bearer null".
        return "Bearer " + prefs().getString("access_token", null);
    }

    protected Fragment screen() {
        // The current screen is the primary navigation fragment of the nav host.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
