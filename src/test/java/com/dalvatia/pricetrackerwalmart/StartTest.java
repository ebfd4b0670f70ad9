/*
 * Checks the launch path: the splash screen stays up until one second of main-looper time passes,
 * then finishes and starts MainNavigation. With nothing stored, that screen shows its no-items
 * view.
 */
package com.dalvatia.pricetrackerwalmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {
    @Test
    public void splashOpensTheWatchList() throws Exception {
        splash screen = Robolectric.buildActivity(splash.class).setup().get();
        assertFalse(screen.isFinishing()); // the splash screen shows while it waits
        // No activity has been started before the delay runs out.
        assertNull(nextStarted());
        // Moves the main looper's clock forward one second, which runs the splash screen's delayed
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        Intent next = nextStarted();
        assertEquals(MainNavigation.class.getName(), next.getComponent().getClassName());
        MainNavigation watchList = launch(next);
        assertEquals(View.VISIBLE, watchList.findViewById(R.id.NoItemsAdded).getVisibility());
    }
}
