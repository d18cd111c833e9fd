/*
 * Starts the app as a user would and saves PNG images of its first two screens. It builds
 * SplashActivity, photographs the consent dialog, agrees, and then builds MainActivity from the
 * intent the splash recorded and photographs it too. shoot draws each window's decor view into a
 * bitmap and writes it under target/screenshots. NATIVE graphics mode makes Robolectric draw real
 * pixels.
 */
package cn.galvivo.pgcvideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: the app starts as the manifest declares it (Application, launcher
 * screen), with the server stand-in running, and each screen it shows is written to
 * target/screenshots/ as a PNG. Not part of the test suite (run it with -Dtest=StartRun).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws IOException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        shoot(consent.getWindow().getDecorView(), "1-consent");
        consent.findViewById(R.id.tv_agree).performClick();
        // The idle runs the posted agree work, so the splash has recorded its MainActivity start
        // before the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shoot(main.getWindow().getDecorView(), "2-main");
    }

    private static void shoot(View view, String name) throws IOException {
        // Width and height are raised to at least 1 because createBitmap rejects a zero size,
        // which a view not laid out would report; such a view gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // mkdirs returning false for an existing folder is ignored, and FileOutputStream
        // overwrites an image of the same name from an earlier run.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
