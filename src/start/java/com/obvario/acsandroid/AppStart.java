/*
 * Launches OpenDoorActivity under Robolectric while a controller answers locally, builds the
 * settings screen if the door screen asked for it, and prints the title, every visible text and
 * the latest toast of whichever screen ends up shown.
 */
package com.obvario.acsandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.ControllerStandIn;

/**
 * The app's start under Robolectric: launches OpenDoorActivity as the launcher does, with the
 * controller stand-in answering on 127.0.0.1 (serial 223000123, version 6.60, waiting for a
 * push-button join, cloud port 61009), follows the screen it opens and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (ControllerStandIn controller = new ControllerStandIn(223000123L, 60, 0xF3).start(61009)) {
            Activity screen = Robolectric.buildActivity(OpenDoorActivity.class).setup().get();
            // Robolectric records an activity started for a result without launching it, so the
            // settings screen is built here from the recorded intent; null means the door screen
            // kept the foreground.
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null) {
                screen = Robolectric.buildActivity(SimpleSettingActivity.class, next.intent).setup().get();
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName() + "  Title: " + screen.getTitle());
            print(screen.getWindow().getDecorView());
            // Null when no toast was shown during the run.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Walks the view tree depth first and skips a view that is not VISIBLE together with its
     * subtree. A TextView is printed but not descended into, and one with empty text prints its
     * hint in square brackets.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
