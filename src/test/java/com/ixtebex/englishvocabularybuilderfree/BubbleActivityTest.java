/*
 * Plays one word balloon game on the easy level from the home screen: one right tap, then wrong
 * bubbles up to the limit, then replay and quit. The level-1 word list is read from the same
 * database call the game uses, which tells the right balloon apart from its misspellings.
 */
package com.ixtebex.englishvocabularybuilderfree;

import static com.ixtebex.englishvocabularybuilderfree.Screens.home;
import static com.ixtebex.englishvocabularybuilderfree.Screens.idle;
import static com.ixtebex.englishvocabularybuilderfree.Screens.open;
import static com.ixtebex.englishvocabularybuilderfree.Screens.text;
import static com.ixtebex.englishvocabularybuilderfree.WordGamesTest.button;
import static com.ixtebex.englishvocabularybuilderfree.WordGamesTest.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BubbleActivityTest {
    @Test
    public void wordBalloon() {
        BubbleActivity game = open(home(), R.id.rel2Easy, BubbleActivity.class);
        List<String> words = words(1);
        View overlay = game.findViewById(R.id.relOverlay);

        // Picks the first shown balloon whose text is a level-1 word.
        button(game, R.id.relContent, words::contains).performClick();
        assertEquals("1", text(game, R.id.score));
        // The best score is a static field of General, so it is updated by the same tap.
        assertEquals(1, General.frequent_easy3_score);

        // The right balloon leaving the top untapped is a wrong bubble, as are four wrong taps.
        idle(12000);
        // The 12 seconds waited above pass the 10 second flight, so the untapped right balloon has
        // counted once. These four taps make five wrong bubbles, and the overlay may show only
        // after the last.
        for (int i = 0; i < 4; i++) {
            assertFalse(overlay.isShown());
            button(game, R.id.relContent, s -> !words.contains(s)).performClick();
        }
        assertTrue(overlay.isShown());
        // One word scored gives the singular form.
        assertEquals("1 WORD", text(game, R.id.bonusText));

        game.findViewById(R.id.imgReplay).performClick();
        assertEquals("0", text(game, R.id.score));
        assertFalse(overlay.isShown());

        game.findViewById(R.id.imgQuitGame).performClick();
        // Quitting starts the home screen through an intent, read here from the shadow.
        assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
