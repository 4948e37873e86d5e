/*
 * Brings the home screen up through MyApplication with the device at the given coordinates and
 * waits until the mosque list shows rows. It then prints every visible non-empty text and saves a
 * 480x800 rendering of the screen as a PNG.
 */
package com.nortatec.app;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortatec.app.Activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): MyApplication, then HomeActivity as a device would open it, with the backend
 * stand-in running and the device at 51.5074, -0.1278. Prints the home screen's texts and saves target/home.png.
 * Not part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The lat and lng system properties, when given, replace the default coordinates.
        AppTestSupport.device(Double.parseDouble(System.getProperty("lat", "51.5074")),
                Double.parseDouble(System.getProperty("lng", "-0.1278")));
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until the mosque list is visible and has at least one row, so the print and the
        // picture include rows.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean holds() {
                View list = home.findViewById(R.id.mosques_rv);
                return list != null && list.isShown() && ((ViewGroup) list).getChildCount() > 0;
            }
        });
        AppTestSupport.settle();
        View root = home.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("---- home screen ----\n" + texts + "---------------------");
        // A fixed exact size makes the drawing independent of the test window, and the bitmap has
        // the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory. try-with-resources closes the file even
        // if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/home.png");
    }

    /**
     * Walks the tree depth first and appends texts in child order. A hidden view is skipped along
     * with its whole subtree, and empty texts are left out.
     */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
