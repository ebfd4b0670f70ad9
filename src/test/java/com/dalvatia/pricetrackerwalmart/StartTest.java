package com.dalvatia.pricetrackerwalmart;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void splashOpensTheWatchList() throws Exception {
        Robolectric.buildActivity(splash.class).setup();
        Intent next = nextStarted();
        assertEquals(MainNavigation.class.getName(), next.getComponent().getClassName());
        MainNavigation watchList = launch(next);
        assertEquals(View.VISIBLE, watchList.findViewById(R.id.NoItemsAdded).getVisibility());
    }
}
