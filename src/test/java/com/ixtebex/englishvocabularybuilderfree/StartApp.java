package com.ixtebex.englishvocabularybuilderfree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the app's launcher screen in its host, Robolectric, and
 * prints the texts that it shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // The choreographer is not paused here, unlike in Screens.home, so the screen runs on its
        // own time.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A text inside a hidden group is left out as well, since isShown checks every parent.
        if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
