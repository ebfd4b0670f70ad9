/*
 * Boots the app in Robolectric outside any test run: main hands the class to JUnit and turns the
 * result into an exit code, and the single test plays the host. It follows the chain of started
 * activities from splash until nothing more is started. It then lays out the last activity's
 * window at a fixed 480 by 800 size, prints its visible texts and draws it into a PNG.
 */
package com.dalvatia.pricetrackerwalmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (not a test): Robolectric is the app's host. It creates the manifest's providers as
 * Android would at process start, launches the launcher activity splash, carries each started
 * intent on to its activity, prints the texts that the last screen shows and saves a screenshot
 * of it as target/start-screen.png. Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) {
        // The exit code is 0 only when the run succeeded, so a failing start shows in the calling
        // build.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Robolectric creates no manifest providers on its own, so they are set up before the
        // first activity to have Picasso and androidx.startup ready for splash and the screens
        // after it.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dalvatia.pricetrackerwalmart.com.squareup.picasso");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dalvatia.pricetrackerwalmart.androidx-startup");

        Activity activity = Robolectric.buildActivity(splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the splash screen's wait
        Intent next;
        // Each started intent is launched with its own extras, and any intent that activity starts
        // is taken on the next pass, so activity ends as the last screen of the chain.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + next.getComponent().getShortClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The window is never attached to a real display here, so it is measured and laid out by
        // hand; without this the views have zero size and draw nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        printTexts(screen);

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling white first makes areas the views leave transparent come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped with all its children, and empty texts are
        // skipped too; buttons and other TextView subclasses print their labels.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
