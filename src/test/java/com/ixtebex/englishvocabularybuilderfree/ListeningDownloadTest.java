/*
 * Drives the listening game and the audio download screen under Robolectric with two shadows of
 * platform parts. One is a DownloadManager shadow whose cursors answer isAfterLast, and the other
 * is a media info provider that records every sound source the player opens. playedWord reads the
 * last recorded source to learn which word the game chose. Sound files are created empty or zipped
 * as empty entries, so only their names matter. The tests cover spelling a heard word; the path
 * from the download offer through a completed download and unpacking back to the game; no network
 * and a second request while one runs; and the end of the thread that watches a download's
 * progress.
 */
package com.ixtebex.englishvocabularybuilderfree;

import static com.ixtebex.englishvocabularybuilderfree.Screens.home;
import static com.ixtebex.englishvocabularybuilderfree.Screens.idle;
import static com.ixtebex.englishvocabularybuilderfree.Screens.open;
import static com.ixtebex.englishvocabularybuilderfree.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Config puts DownloadQuery in place of Robolectric's DownloadManager shadow for every test in
 * this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListeningDownloadTest.DownloadQuery.class)
public class ListeningDownloadTest {
    /** The system's part: a download query whose cursor also answers isAfterLast. */
    @Implements(DownloadManager.class)
    public static class DownloadQuery extends ShadowDownloadManager {
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // The base shadow's cursor is wrapped, not replaced, so rows and columns still come
            // from it.
            return new CursorWrapper(super.query(query)) {
                @Override
                public boolean isAfterLast() {
                    // An empty cursor counts as past its end. Otherwise a position at or beyond
                    // the count does: with one row, position 0 is not after last and position 1
                    // is.
                    return getCount() == 0 || getPosition() >= getCount();
                }
            };
        }
    }

    /**
     * Filled in the order the player opens sources; playedWord reads its last element.
     */
    private final List<DataSource> played = new ArrayList<>();

    /** The device's part: every sound can be played and lasts half a second. */
    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // 500 is the duration in milliseconds, and 0 is the preparation delay, so preparing
            // completes without waiting.
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    /**
     * Follows whichever set General.WORD_SET holds when called, so it must run after the app has
     * started.
     */
    static List<String> soundWords() {
        List<String> words = new ArrayList<>();
        for (Word w : General.dbHelper.getWordsHavingSound(General.toVocabType(General.WORD_SET))) words.add(w.word);
        return words;
    }

    static void zip(File file, String... names) throws IOException {
        // Each entry is empty, and a name ending in a slash becomes a directory entry.
        // try-with-resources closes the stream, which writes the archive's central directory.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.closeEntry();
            }
        }
    }

    /** The word whose sound the game played last. */
    private String playedWord(Activity game) {
        for (String w : soundWords()) {
            // The path a played word should have: the external files folder, then v_0, where the
            // tests create the sound files, then the word with .mp3.
            String path = game.getExternalFilesDir(null).getPath() + "/v_0/" + w + ".mp3";
            // Compared as DataSource values, the form the provider received. played must not be
            // empty, or get throws.
            if (DataSource.toDataSource(path).equals(played.get(played.size() - 1))) return w;
        }
        // Null when the last sound matched no audio word of the set.
        return null;
    }

    /** A letter button that can still be tapped. */
    private static Button letter(Activity game, char letter) {
        ViewGroup buttons = game.findViewById(R.id.flowButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            // Disabled buttons are skipped, so asking twice for the same letter finds its next
            // copy, or null when none is left.
            if (b.isEnabled() && b.getText().toString().equals(String.valueOf(letter))) return b;
        }
        return null;
    }

    @Test
    public void listeningToTheWordAndSpellingIt() throws IOException {
        MainActivity main = home();
        // Each sound word gets an empty file before the game opens. The download test opens
        // without these files and gets the download offer instead.
        for (String w : soundWords()) new File(main.getExternalFilesDir(null), "v_0/" + w + ".mp3").createNewFile();
        ListeningActivity game = open(main, R.id.relListeningGame, ListeningActivity.class);
        TextView answer = game.findViewById(R.id.txtAnswer);
        View next = game.findViewById(R.id.btnNext);

        // Spells the word just played, upper-cased as the letter buttons show it.
        for (char c : playedWord(game).toUpperCase().toCharArray()) {
            letter(game, c).performClick();
        }
        assertEquals(Color.rgb(62, 233, 50), answer.getCurrentTextColor());
        assertEquals("1", text(game, R.id.score));
        // The best score in General rises together with the score view.
        assertEquals(1, General.frequent_4_score);
        assertTrue(next.isShown());
        assertEquals("CONTINUE", text(game, R.id.btnNext));

        // Continue clears the answer, hides the button and plays a new word, which playedWord then
        // reads.
        next.performClick();
        assertEquals("", answer.getText().toString());
        assertFalse(next.isShown());
        Button first = letter(game, playedWord(game).toUpperCase().charAt(0));
        first.performClick();
        // A tapped letter is disabled so it can't be used twice, and clearing the answer enables
        // it again.
        assertFalse(first.isEnabled());
        game.findViewById(R.id.imgClearAnswer).performClick();
        assertEquals("", answer.getText().toString());
        assertTrue(first.isEnabled());

        // Each listen comes 600 ms after the last, longer than the 500 ms sound, so the previous
        // playback has ended.
        for (int i = 0; i < 5; i++) {
            idle(600);
            game.findViewById(R.id.imgListen).performClick();
        }
        assertTrue(next.isShown());
        assertEquals("SKIP", text(game, R.id.btnNext));
    }

    @Test
    public void downloadingTheAudioOfTheSet() throws IOException {
        ListeningActivity silent = open(home(), R.id.relListeningGame, ListeningActivity.class);
        // With no sound files, the game shows an alert offering the download, and its positive
        // button starts DownloadActivity.
        Dialog offer = ShadowAlertDialog.getLatestAlertDialog();
        ((android.app.AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent toDownload = shadowOf(silent).getNextStartedActivity();
        // The intent the game started is used to build the download screen.
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, toDownload).setup().get();

        download.findViewById(R.id.download).performClick();
        ShadowDownloadManager manager = shadowOf(download.getSystemService(DownloadManager.class));
        DownloadManager.Request request = manager.getRequest(0);
        // The request's URL and its destination under v_0 are checked before anything is written
        // there.
        assertEquals("https://files.example/vocab2/mostcommon.zip", shadowOf(request).getUri().toString());
        File zip = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(download.getExternalFilesDir(null), "v_0/mostcommon.zip"), zip);

        // The system's part: the file arrives and the download completes.
        List<String> sounds = new ArrayList<>();
        for (String w : soundWords()) sounds.add(w + ".mp3");
        // One empty entry per sound word, written where the manager was told to save the file.
        zip(zip, sounds.toArray(new String[0]));
        // The status is set before the broadcast, so the screen's completion handling finds the
        // download finished.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        download.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Idling lets the main looper handle the broadcast and show its result.
        idle(500);
        assertEquals("Completed.", text(download, R.id.info));
        // The archive is gone after unpacking, and its entries sit beside where it was.
        assertFalse(zip.exists());
        assertTrue(new File(zip.getParentFile(), sounds.get(0)).exists());

        // Cleared so that the next count holds only the sounds of the reopened game.
        played.clear();
        open(download, R.id.download, ListeningActivity.class);
        // The latest alert is still the old offer, so the game, now with audio, showed none and
        // played exactly one sound.
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, played.size());
    }

    @Test
    public void noNetworkAndAFileAlreadyQueued() {
        MainActivity main = home();
        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network info means offline; the original is kept to restore below.
        shadowOf(network).setActiveNetworkInfo(null);
        DownloadActivity offline = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        offline.findViewById(R.id.download).performClick();
        Dialog noNetwork = ShadowDialog.getLatestDialog();
        assertEquals("Network unavailable!", ((TextView) noNetwork.findViewById(R.id.message)).getText().toString());
        ShadowDownloadManager manager = shadowOf(main.getSystemService(DownloadManager.class));
        // The offline click reports the problem and queues nothing.
        assertEquals(0, manager.getRequestCount());
        noNetwork.findViewById(R.id.btnNO).performClick();
        assertFalse(noNetwork.isShowing());

        shadowOf(network).setActiveNetworkInfo(online);
        DownloadActivity first = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        first.findViewById(R.id.download).performClick();
        // With the first download running, the second click reports it instead of queueing
        // another, and the count stays at one.
        shadowOf(manager.getRequest(0)).setStatus(DownloadManager.STATUS_RUNNING);
        DownloadActivity second = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        second.findViewById(R.id.download).performClick();
        assertEquals("The data is being downloaded.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(1, manager.getRequestCount());
        shadowOf(manager.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }

    /** Clicks download on a new Download screen and returns the thread that it starts to watch the progress. */
    private static Thread watchedDownload() throws InterruptedException {
        // A snapshot of live threads, so a new thread with a DownloadActivity frame is the one the
        // click started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(DownloadActivity.class).setup().get().findViewById(R.id.download).performClick();
        // Polls up to 100 times, 10 ms apart, about a second; null when no such thread appears.
        for (int wait = 0; wait < 100; wait++, Thread.sleep(10)) {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : t.getValue()) {
                    // A class name starting with DownloadActivity's name also covers its inner and
                    // anonymous classes.
                    if (!before.contains(t.getKey()) && frame.getClassName().startsWith(DownloadActivity.class.getName())) return t.getKey();
                }
            }
        }
        return null;
    }

    @Test
    public void aRemovedOrFailedDownloadEndsItsProgressWatch() throws InterruptedException {
        DownloadManager downloads = home().getSystemService(DownloadManager.class);
        ShadowDownloadManager manager = shadowOf(downloads);
        Throwable[] crash = new Throwable[1];

        Thread removed = watchedDownload();
        assertNotNull(removed);
        // An exception in the watcher is stored here instead of being lost, so a crash fails the
        // null check below.
        removed.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // The removed download leaves no row for its id, and the watcher has to end without
        // throwing.
        downloads.remove(shadowOf(manager.getRequest(0)).getId());
        // join waits at most two seconds, and a thread still alive after that fails the test.
        removed.join(2000);
        assertFalse(removed.isAlive());
        assertNull(crash[0]);

        Thread failed = watchedDownload();
        assertNotNull(failed);
        // Index 1 is the request that the second click queued.
        shadowOf(manager.getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        failed.join(2000);
        assertFalse(failed.isAlive());
    }
}
