/*
 * Waits until the Home screen and its slider and two product lists all have adapters. It then
 * advances the paused main-looper clock so queued image work can run, and draws the window's decor
 * view into a bitmap. The output goes to a PNG file, followed by a text dump of what each list's
 * adapter holds.
 */
package com.evvato.shop;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evvato.shop.model.Product;
import com.evvato.shop.ui.home.HomeFragment;
import com.evvato.shop.ui.products.ProductAdapter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Not a test: the README's start command. Starts the server stand-in, launches MainActivity under
 * Robolectric against it, lets Home load, saves target/home.png and prints what Home shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTestCase {

    @Test
    public void start() throws IOException {
        launch();
        RecyclerView all = activity.findViewById(R.id.allProductsRecyclerView);
        RecyclerView random = activity.findViewById(R.id.randomCategoryRecyclerView);
        ViewPager2 slider = activity.findViewById(R.id.sliderViewPager);
        // The view lookups above run before this wait, but each adapter is only read after it, so
        // the cast and getItemCount calls below never see a null adapter.
        await(() -> screen() instanceof HomeFragment && all.getAdapter() != null
                && random.getAdapter() != null && slider.getAdapter() != null);
        // Picasso hands finished images over in batches after a short delay: let the clock run.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 300 ms each move the main looper's clock 3 s in all, running any
            // main-thread tasks that fall due along the way.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            await(() -> true);
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. If the decor view is unmeasured (width
        // or height of 0), createBitmap throws. NATIVE graphics mode is what makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Home against " + server.apiUrl());
        // This is integer division, so an item count of 3000 prints 3 and any count below 1000
        // prints 0.
        System.out.println("Slides: " + slider.getAdapter().getItemCount() / 1000);
        System.out.println("Random category: " + ((TextView) activity.findViewById(R.id.randomCategoryTitle)).getText());
        for (Product p : ((ProductAdapter) random.getAdapter()).getProducts()) System.out.println("  " + p.getName() + " — " + p.getPrice() + " ₽");
        System.out.println("All products:");
        for (Product p : ((ProductAdapter) all.getAdapter()).getProducts()) System.out.println("  " + p.getName() + " — " + p.getPrice() + " ₽");
        System.out.println("Screenshot: target/home.png");
    }
}
