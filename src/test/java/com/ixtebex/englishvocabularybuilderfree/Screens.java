package com.ixtebex.englishvocabularybuilderfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Test helpers: start the app, follow a click to the screen it starts, read a text, let time pass. */
class Screens {
    /** Starts the launcher screen; from here on animations advance only with idle(). */
    static MainActivity home() {
        // With frames paused, animators do not run on real time; idle drives them instead.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks id on from, then builds and lays out the activity of cls from the intent that the click started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click started another screen.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        idle(20); // a frame: the first layout
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets time pass in steps of a tenth of a second, so that animations see each frame on time. */
    static void idle(long millis) {
        for (long step = 0; step < millis; step += 100) {
            // The last step takes only what is left: idle(250) is 100, 100 and 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - step)));
        }
    }
}
