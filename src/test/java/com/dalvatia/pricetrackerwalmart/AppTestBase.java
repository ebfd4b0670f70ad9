package com.dalvatia.pricetrackerwalmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import storeapi.StoreApiServer;

/**
 * Does the host's part for each test, as Android would at process start: it creates the
 * manifest's providers (Picasso, androidx.startup with WorkManager). The store API stand-in runs
 * on port 443 over copies of stubs/catalogue.json and stubs/api-keys.properties that a test may
 * rewrite.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final Path CATALOGUE = Paths.get("target/storeapi/catalogue.json");
    static final Path KEYS = Paths.get("target/storeapi/api-keys.properties");
    static StoreApiServer server;

    Context context;
    SharedPreferences prefs;

    @Before
    public void host() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each test has a new application: the process-wide instances of androidx.startup and
        // WorkManager go with the old one.
        String[][] instances = {{"androidx.startup.AppInitializer", "sInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}, {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"}};
        for (String[] instance : instances) {
            Field field = Class.forName(instance[0]).getDeclaredField(instance[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dalvatia.pricetrackerwalmart.com.squareup.picasso");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dalvatia.pricetrackerwalmart.androidx-startup");

        Files.createDirectories(CATALOGUE.getParent());
        Files.copy(Paths.get("stubs/catalogue.json"), CATALOGUE, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get("stubs/api-keys.properties"), KEYS, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        if (server == null) {
            server = new StoreApiServer(CATALOGUE, KEYS);
            try {
                server.start(443);
            } catch (BindException alreadyRunning) {
                // started by an earlier class loader of this JVM, over the same files
            }
        }
        server.requests.clear();
    }

    /** Stores an item as an earlier add would have: its data and its price history. */
    void storeItem(String sku, String name, String... history) {
        prefs.edit().putString("itemName" + sku, name).putString("itemImage" + sku, " ")
                .putFloat("itemRating" + sku, 4f).putString("itemModelNumber" + sku, "MODEL-" + sku)
                .putString("itemAffiliateUrl" + sku, "https://www.walmart.com/ip/" + sku)
                .putString(sku, new Gson().toJson(Arrays.asList(history))).commit();
    }

    void storeWatchList(String... skus) {
        prefs.edit().putString("watchListSKU", new Gson().toJson(Arrays.asList(skus))).commit();
    }

    /**
     * Runs the main looper, with the clock going on as the real one does, until the condition
     * holds, for at most 20 seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Launches the activity that the intent names, as Android would for a started intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
