/*
 * Checks what the launcher screen does over several starts. On first start it copies the database
 * and creates the audio folders. It saves the chosen set to instance.txt and reads it back with
 * its best scores. It counts every start toward the rating prompt. Each home() call is a fresh
 * start of MainActivity within the same test's app state.
 */
package com.ixtebex.englishvocabularybuilderfree;

import static com.ixtebex.englishvocabularybuilderfree.Screens.home;
import static com.ixtebex.englishvocabularybuilderfree.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstStartCopiesTheDataAndAChosenSetIsSavedAndReopened() {
        MainActivity main = home();
        assertTrue(new File(main.getFilesDir(), "data2.db").exists());
        assertTrue(new File(main.getExternalFilesDir(null), "v_4").isDirectory());
        assertEquals("Best 0", text(main, R.id.game1scoretext));

        // Arguments follow the order set, level, game, score, as in the games' own calls. The best
        // is stored before set 2 is picked, so switching must show it.
        General.updateScore(main, 2, 2, 3, 7);
        main.findViewById(R.id.relOption2).performClick();
        assertEquals("Best 7", text(main, R.id.game3hardscoretext));
        assertTrue(General.readInternalFileByLines(main, "instance.txt").contains("word_set=2"));

        // Forget what is in memory: the next start must read the set and its best from the file.
        General.WORD_SET = 0;
        General.toeic_hard3_score = 0;
        MainActivity again = home();
        assertEquals(2, General.WORD_SET);
        assertEquals("Best 7", text(again, R.id.game3hardscoretext));
        // The restarted screen marks option 2, the set read back from the file, with this
        // background.
        assertEquals(R.drawable.nonetlbl_bgr, shadowOf(again.findViewById(R.id.relOption2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void theFifthStartAsksForARatingUntilTheUserAgrees() {
        // Shared preferences are fresh for each test, so four starts stay below five.
        for (int i = 0; i < 4; i++) home();
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity fifth = home();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btnNO).performClick();
        assertFalse(prompt.isShowing());

        for (int i = 0; i < 4; i++) home();
        // Same dialog object, so no new prompt: No reset the count to zero, and starts six to nine
        // reach only four.
        assertTrue(prompt == ShadowDialog.getLatestDialog());
        MainActivity tenth = home();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != prompt && again.isShowing());
        again.findViewById(R.id.btnYES).performClick();
        Intent store = shadowOf(tenth).getNextStartedActivity();
        assertEquals("market://details?id=" + tenth.getPackageName(), store.getDataString());
        assertFalse(again.isShowing());

        for (int i = 0; i < 5; i++) home();
        // After Yes, the flag stops every prompt, even after five more starts.
        assertTrue(again == ShadowDialog.getLatestDialog());
    }
}
