/*
 * Boots the app under Robolectric for a look at its first screen: it prints the main tabs, the
 * toolbar title and each visible, non-empty text of the left menu, then renders the window's decor
 * view into a PNG. `@GraphicsMode` NATIVE is what makes the drawn bitmap hold real pixels.
 */
package com.brideno.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideno.core.R;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.testing.TestApp;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (not a test; surefire's test patterns do not match it): starts the API stand-in,
 * then MainActivity under Robolectric, prints what the first screen shows and writes a screenshot.
 * Run: mvn test -Dtest=StartApp [-Dscreenshot=target/start.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestApp.start();
        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Main tab: " + tabs.getTabAt(i).getText());
        }
        // The title is looked up inside the main container only; when it is absent an empty title
        // is printed.
        TextView title = activity.findViewById(R.id.main_container).findViewById(R.id.title_text);
        System.out.println("Toolbar title: " + (title == null ? "" : title.getText()));
        printEntries((ViewGroup) activity.findViewById(R.id.nav_view));

        // Lets the pages' thumbnails load before the screenshot.
        TestApp.idleFor(3000);
        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; `createBitmap` throws if either side is zero, so
        // this relies on the activity having been laid out by `setup()`.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        // Not in a finally block, so a failure above leaves the server running until the JVM ends.
        TestApp.stop();
    }

    private static void printEntries(ViewGroup group) {
        // Recurses into visible groups; an invisible child hides its whole subtree, and buttons
        // print too as they are `TextView`s.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child instanceof ViewGroup) {
                printEntries((ViewGroup) child);
            } else if (child instanceof TextView && ((TextView) child).getText().length() > 0) {
                System.out.println("Left menu: " + ((TextView) child).getText());
            }
        }
    }
}
