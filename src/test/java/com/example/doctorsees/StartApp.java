package com.example.doctorsees;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher, then QuestionMain and its question tab, each printed and saved as a
 * PNG under target/. Run with -Dtest=StartApp; `mvn test` does not pick it up by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Screens.server();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        show("Splash", splash);
        // Without this advance the splash has started nothing yet, and next would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(QuestionMain.class, next).setup().get();
        show("QuestionMain", main);
        Activity question = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        show("QuestionActivity", question);
    }

    private static void show(String name, Activity activity) throws Exception {
        // Runs posted main-thread work first, so the printout and the image show finished updates.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name + " ==\n" + Screens.text(activity));
        View root = activity.getWindow().getDecorView();
        // A decor view that is not laid out yet has zero size, and createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create target/, so that folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }
}
