package com.example.doctorsees;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import doctorsee.server.StandInServer;

import java.util.function.BooleanSupplier;

/** Test helpers: the back-end stand-in, waiting for background work, and what a screen shows. */
final class Screens {
    private Screens() {
    }

    /** Starts the back-end stand-in with its seed data and points the app at it. */
    static void server() {
        // Runs for every test, so reset gives each test the seed data again.
        Splash.ip = StandInServer.start();
        StandInServer.reset();
    }

    /** Runs the main looper until done holds, while background threads work; fails after 10 s. */
    static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, 10000 ms from the call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Main-looper tasks run only when idled, so callbacks that background threads post
            // back would never run, and done would never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                // Polls about every 20 ms, so a condition that never holds fails after roughly 500
                // rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of every TextView the activity shows, one per line. */
    static String text(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Only TextViews are checked for visibility. Children of a hidden ViewGroup are still
        // walked, and Buttons count because they are TextViews.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // An empty TextView still adds an empty line.
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
