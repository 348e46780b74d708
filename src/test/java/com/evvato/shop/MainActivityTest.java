/*
 * Launches MainActivity and checks that the bottom bar has four items, that the toolbar search is
 * hidden on Home but shown on Catalog, and that choosing the catalog item marks it as checked.
 */
package com.evvato.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evvato.shop.ui.catalog.CatalogFragment;
import com.evvato.shop.ui.home.HomeFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class MainActivityTest extends ShopTestCase {

    @Test
    public void startsOnHomeAndBottomBarOpensCatalogWithSearch() {
        launch();
        BottomNavigationView bottomNav = activity.findViewById(R.id.bottom_navigation);
        await(() -> screen() instanceof HomeFragment);
        assertEquals(4, bottomNav.getMenu().size());
        assertEquals(View.VISIBLE, bottomNav.getVisibility());
        // Home has its own search box, so the toolbar search stays hidden there.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_search).getVisibility());

        bottomNav.setSelectedItemId(R.id.navigation_catalog);
        await(() -> screen() instanceof CatalogFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_search).getVisibility());
        assertTrue(bottomNav.getMenu().findItem(R.id.navigation_catalog).isChecked());
    }
}
