/*
 * Checks the data and helper rules the games rely on without playing any game: word lists by level
 * and set, the audio flag, best-score keeping, permutations, one-swap misspellings and zip
 * unpacking. Tests that need the database or the app's folders call home() first, since starting
 * the launcher screen sets them up. The permutation and misspelling tests use only static helpers
 * and skip it.
 */
package com.ixtebex.englishvocabularybuilderfree;

import static com.ixtebex.englishvocabularybuilderfree.Screens.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The rules that the games rest on: word lists, best scores, arrangements and the audio unpacking. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The words of a level in one set, in database order.
     */
    private static List<String> words(int level, int set) {
        List<String> words = new ArrayList<>();
        for (Word w : General.dbHelper.getWords(level, General.toVocabType(set))) words.add(w.word);
        return words;
    }

    @Test
    public void eachLevelTakesLongerWordsFromTheSetsOwnTable() {
        home();
        // The expected shortest word length for levels 1, 2 and 3.
        int[] shortest = {3, 5, 6};
        for (int level = 1; level <= 3; level++) {
            List<String> words = words(level, 0);
            assertEquals(shortest[level - 1], words.stream().mapToInt(String::length).min().getAsInt());
        }
        // Each word belongs only to the set at its index. The nested loop checks that each set
        // holds its own word and none of the other four.
        String[] own = {"man", "data", "tax", "wary", "cat"};
        for (int set = 0; set < 5; set++) {
            for (int other = 0; other < 5; other++) assertEquals(set == other, words(1, set).contains(own[other]));
        }
    }

    @Test
    public void onlyWordsMarkedWithAudioAreListenedTo() {
        home();
        List<String> sounds = new ArrayList<>();
        for (Word w : General.dbHelper.getWordsHavingSound(DBHelper.VOCAB_GROUP.TOEIC)) sounds.add(w.word);
        assertTrue(sounds.contains("auction"));
        assertFalse(sounds.contains("retail"));
    }

    @Test
    public void updateScoreKeepsTheBestOfEachStageAndLevel() {
        Context context = home();
        General.updateScore(context, 1, 1, 2, 5);
        // A lower score after a higher one leaves the best at 5.
        General.updateScore(context, 1, 1, 2, 3);
        assertEquals(5, General.ielts_easy2_score);
        General.updateScore(context, 1, 2, 1, 4);
        // Level 2 writes a different field, so the easy one stays 0.
        assertEquals(0, General.ielts_easy1_score);
        General.updateScore(context, 1, 2, 4, 6);
        // For game 4 the expected field has no level in its name.
        assertEquals(6, General.ielts_4_score);
        assertTrue(General.readInternalFileByLines(context, "instance.txt").contains("ielts_easy2_score=5"));
    }

    @Test
    public void permutationGivesEachArrangementOnce() {
        ArrayList<String> all = new ArrayList<>();
        // For "abc", all 3! = 6 orderings come back, each once.
        General.permutation("abc", all, 8);
        assertEquals(6, new HashSet<>(all).size());
        assertEquals(6, all.size());
        ArrayList<String> repeated = new ArrayList<>();
        General.permutation("eel", repeated, 8);
        // Repeats are dropped: "eel" has 3!/2! = 3 distinct orderings.
        assertEquals(3, repeated.size());
    }

    @Test
    public void mixedWordsSwapOnePairOfNeighbours() {
        for (String word : new String[] {"cat", "apple", "people"}) {
            ArrayList<String> mixed = General.getMixedWords(word);
            // "cat" has only two neighbour pairs, so it gets two mixes; the longer words get
            // three.
            assertEquals(word.equals("cat") ? 2 : 3, mixed.size());
            assertEquals(mixed.size(), new HashSet<>(mixed).size());
            for (String m : mixed) {
                assertNotEquals(word, m);
                int first = 0;
                while (m.charAt(first) == word.charAt(first)) first++;
                // first is the first differing position. m must be the word with that letter and
                // the next one swapped, and the rest unchanged: "cat" to "act" differs at 0,
                // giving "a" + "c" + "t".
                assertEquals(word.substring(0, first) + word.charAt(first + 1) + word.charAt(first) + word.substring(first + 2), m);
            }
        }
    }

    @Test
    public void unpackZipKeepsEveryEntryInsideTheSetsFolder() throws IOException {
        Context context = home();
        File root = context.getExternalFilesDir(null);
        // The archive holds a macOS resource folder, a plain file and a subfolder. The resource
        // folder must be skipped, and the subfolder kept inside v_1.
        ListeningDownloadTest.zip(new File(root, "v_1/a.zip"), "__MACOSX/", "__MACOSX/._a.mp3", "a.mp3", "sub/", "sub/b.mp3");
        assertTrue(General.unpackZip(context, "v_1/a.zip", "v_1"));
        assertTrue(new File(root, "v_1/a.mp3").exists());
        assertTrue(new File(root, "v_1/sub/b.mp3").exists());
        assertFalse(new File(root, "v_1/__MACOSX").exists());
        assertFalse(new File(root, "sub").exists());

        ListeningDownloadTest.zip(new File(root, "v_1/b.zip"), "../c.mp3");
        // An entry that climbs out with ../ makes unpackZip return false and writes nothing
        // outside the folder.
        assertFalse(General.unpackZip(context, "v_1/b.zip", "v_1"));
        assertFalse(new File(root, "c.mp3").exists());
    }
}
