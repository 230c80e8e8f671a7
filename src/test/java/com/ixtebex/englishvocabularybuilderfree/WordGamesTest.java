/*
 * Plays the Mixed Word game, SaveCatActivity, and the Save Monkey game, FillBlankActivity, from
 * the home screen, and checks that quitting either one stops its timers. words and button are
 * shared with the balloon test: one lists a level's words, and the other finds a shown button by
 * its text. candidates and solve work out Save Monkey's hidden word by matching the level's words
 * against the word shown with blanks, then tap the balloon of a missing letter. idle moves time
 * forward so timeouts, monkey moves and countdowns can be checked.
 */
package com.ixtebex.englishvocabularybuilderfree;

import static com.ixtebex.englishvocabularybuilderfree.Screens.home;
import static com.ixtebex.englishvocabularybuilderfree.Screens.idle;
import static com.ixtebex.englishvocabularybuilderfree.Screens.open;
import static com.ixtebex.englishvocabularybuilderfree.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The Mixed Word and Save Monkey games, each started from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class WordGamesTest {
    static List<String> words(int level) {
        List<String> words = new ArrayList<>();
        for (Word w : General.dbHelper.getWords(level, General.toVocabType(General.WORD_SET))) words.add(w.word);
        return words;
    }

    /**
     * Returns the first shown child whose text passes the predicate, or null. Every child is cast
     * to Button, so the container must hold only buttons.
     */
    static Button button(Activity activity, int containerId, Predicate<String> text) {
        ViewGroup container = activity.findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++) {
            Button b = (Button) container.getChildAt(i);
            if (b.isShown() && text.test(b.getText().toString())) return b;
        }
        return null;
    }

    @Test
    public void mixedWord() {
        SaveCatActivity game = open(home(), R.id.relGame1, SaveCatActivity.class);
        // The right picks in this game are level-3 words.
        List<String> words = words(3);
        View monkey = game.findViewById(R.id.imgCat);

        // A right pick at the top brings the next word, and that word still times out.
        button(game, R.id.flowButtons, words::contains).performClick();
        assertEquals("1", text(game, R.id.score));
        assertEquals(1, General.frequent_easy1_score);
        Button unanswered = button(game, R.id.flowButtons, words::contains);
        // Six seconds with no pick moves the monkey down and replaces the word's buttons.
        idle(6000);
        assertTrue(monkey.getTranslationY() > 0);
        assertNotSame(unanswered, button(game, R.id.flowButtons, words::contains));

        // A pick that is neither the word nor a known word scores nothing.
        button(game, R.id.flowButtons, s -> !words.contains(s) && !General.dbHelper.wordExists(s)).performClick();
        // The wrong pick plays out, and the score stays 1.
        idle(2000);
        assertEquals("1", text(game, R.id.score));

        // Another known word scores too: silver's buttons hold sliver.
        for (int round = 0; round < 2 * words.size() && button(game, R.id.flowButtons, "silver"::equals) == null; round++) {
            button(game, R.id.flowButtons, words::contains).performClick();
            idle(2000);
        }
        int score = Integer.parseInt(text(game, R.id.score));
        // sliver is a known word, so it scores like the target.
        button(game, R.id.flowButtons, "sliver"::equals).performClick();
        assertEquals(String.valueOf(score + 1), text(game, R.id.score));
        idle(2000);

        // Wrong picks drop the monkey until it touches the bottom: game over.
        loseAll(game, words);
        // The overlay shows the score reached before the losses.
        assertEquals((score + 1) + " WORDS", text(game, R.id.bonusText));
        game.findViewById(R.id.imgReplay).performClick();
        assertEquals("0", text(game, R.id.score));
        idle(100);
        loseAll(game, words);
        assertEquals("0 WORDS", text(game, R.id.bonusText));
    }

    static void loseAll(SaveCatActivity game, List<String> words) {
        // At most ten wrong picks, two seconds apart, stopping as soon as the overlay shows.
        for (int i = 0; i < 10 && !game.findViewById(R.id.relOverlay).isShown(); i++) {
            button(game, R.id.flowButtons, s -> !words.contains(s) && !General.dbHelper.wordExists(s)).performClick();
            idle(2000);
        }
        assertTrue(game.findViewById(R.id.relOverlay).isShown());
    }

    /** The words of the level that fit the word shown with blanks, upper-cased. */
    static List<String> candidates(FillBlankActivity game) {
        List<String> fits = new ArrayList<>();
        for (String w : words(game.getIntent().getIntExtra("poscount", 0))) {
            // Each blank becomes a regex dot. For example, "C_T" becomes "C.T", which matches CAT
            // and CUT but not COAT.
            if (w.toUpperCase().matches(text(game, R.id.txtWord).replace('_', '.'))) fits.add(w.toUpperCase());
        }
        return fits;
    }

    /** Taps the balloons of the missing letters until the word is complete and scores. */
    static void solve(FillBlankActivity game) {
        String score = text(game, R.id.score);
        // Stops when the score changes or after ten passes. Each pass taps, for each candidate,
        // the balloon with that candidate's letter at the first blank.
        for (int tries = 0; tries < 10 && score.equals(text(game, R.id.score)); tries++) {
            String shown = text(game, R.id.txtWord);
            for (String fit : candidates(game)) {
                String letter = String.valueOf(fit.charAt(shown.indexOf('_')));
                Button balloon = button(game, R.id.relContent, letter::equals);
                if (balloon != null) balloon.performClick();
                // A changed word means a letter fitted, so the next pass starts from the new
                // pattern.
                if (!shown.equals(text(game, R.id.txtWord))) break;
            }
        }
    }

    @Test
    public void saveMonkey() {
        FillBlankActivity hard = open(home(), R.id.rel1Hard, FillBlankActivity.class);
        // Waits past the countdown shown at the start.
        idle(3100);
        assertEquals(View.INVISIBLE, hard.findViewById(R.id.relCountDown).getVisibility());
        String shown = text(hard, R.id.txtWord);
        // The hard level hides two letters.
        assertEquals(2, shown.chars().filter(c -> c == '_').count());
        List<String> fits = candidates(hard);
        // A letter that appears in no candidate changes nothing.
        button(hard, R.id.relContent, s -> fits.stream().noneMatch(w -> w.contains(s))).performClick();
        assertEquals(shown, text(hard, R.id.txtWord));
        // Any balloon of this word, kept to check that it stops moving after the word is solved.
        Button old = button(hard, R.id.relContent, s -> true);
        solve(hard);
        assertEquals("1", text(hard, R.id.score));
        // The last word's balloons stop swaying once the next word replaces them.
        float angle = old.getRotation();
        idle(500);
        // A tolerance of zero means the rotation must not change at all.
        assertEquals(angle, old.getRotation(), 0);
        assertEquals(1, General.frequent_hard2_score);
        // Only the hard best rose; the easy best of the same game is untouched.
        assertEquals(0, General.frequent_easy2_score);

        MainActivity main = home();
        main.findViewById(R.id.imgSaveMonkey).performClick();
        // The Save Monkey image opens a level dialog instead of starting the game at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEasy).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        FillBlankActivity easy = Robolectric.buildActivity(FillBlankActivity.class, next).setup().get();
        idle(3100);
        solve(easy);
        assertEquals("1", text(easy, R.id.score));
        assertEquals(1, General.frequent_easy2_score);
    }

    /** Starts a game from the home screen, lets wait pass, quits it and closes its screen; then its time should stand still. */
    static <T extends Activity> T quit(int id, Class<T> cls, long wait) {
        MainActivity main = home();
        main.findViewById(id).performClick();
        // The controller is kept so that the screen can be paused, stopped and destroyed after
        // quitting.
        ActivityController<T> game = Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup();
        idle(wait);
        game.get().findViewById(R.id.imgQuitGame).performClick();
        game.pause().stop().destroy();
        ProgressBar time = game.get().findViewById(R.id.progressBar);
        // Progress read after destroy must not move during the next 16 seconds.
        int left = time.getProgress();
        idle(16000);
        assertEquals(left, time.getProgress());
        return game.get();
    }

    @Test
    public void quittingAGameStopsItsTimers() {
        quit(R.id.relGame1, SaveCatActivity.class, 1000);
        // Neither the countdown nor the word's time runs on: no balloons are left.
        for (int wait : new int[] {0, 3100}) {
            // A wait of 0 quits during the countdown and 3100 quits after it; either way, no
            // balloons remain.
            assertEquals(0, ((ViewGroup) quit(R.id.rel1Easy, FillBlankActivity.class, wait).findViewById(R.id.relContent)).getChildCount());
        }
    }
}
