/*
 * Serves as the start menu of the vocabulary games. On creation it prepares storage, restores the
 * saved word set and best scores, and routes every menu view to one click handler. Five external
 * folders are created. A settings file and a database are copied from the bundled assets into
 * internal storage the first time. The settings are then parsed into static fields of General,
 * which the menu reads and writes when a word set is chosen. Choosing a game records the game and
 * level, then either opens it at once or first shows a loaded interstitial ad whose close callback
 * replays that request.
 */
package com.ixtebex.englishvocabularybuilderfree;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Listens for clicks on all of its own menu views, so onClick tells them apart only by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout relGame1;
    private RelativeLayout relOption0, relOption1, relOption2, relOption3, relOption4;
    /**
     * Six best-score labels: one for the first game, an easy and a hard one for each of the second
     * and third games, and one for listening. showBestScores fills them from the scores of the
     * current word set.
     */
    private TextView  txtBestScore1, txtBestEasyScore2, txtBestHardScore2, txtBestEasyScore3, txtBestHardScore3, txtListeningScore;
    /**
     * Created in loadAd; it stays null if the ad library fails before construction completes.
     */
    private AdView adView;
    /**
     * Stays null if the interstitial constructor fails, so every game launcher checks for null
     * before asking whether an ad is loaded.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Names the game and level asked for before an interstitial ad was shown, so that the ad's
     * close callback can start that same game afterwards.
     */
    private enum FunctionID {
        startMixedWordGame,
        startSaveMonkeyGame_1,
        startSaveMonkeyGame_2,
        startWordBalloon_1,
        startWordBalloon_2,
        startListeningGame,
    }

    /**
     * Assigned by a game launcher before it decides whether to show an ad; read only in
     * onAdClosed.
     */
    private FunctionID whichFunctionToCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        int i = 0;
        File directory = null;
        // Creates one folder per word set, with suffixes 0 to 4, under the app's external files
        // directory. mkdirs also creates missing parent folders, and folders that already exist
        // are left untouched.
        for (i = 0; i <= 4; i++) {
            directory = new File(getExternalFilesDir(null), General.EXTERNAL_PATH_VOCAB_ + i);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        }


        // The settings file is copied from the assets only when no internal copy exists, so an
        // internal copy, with whatever has been written to it since, is never replaced by the
        // bundled one.
        String pathInternalFiles = getFilesDir().getPath() + File.separator + General.INSTANCE_FILE;
        File f1 = new File(pathInternalFiles);
        if (!f1.exists()) {
            try {
                CopyFromAssetsToStorage(this, "db/" + General.INSTANCE_FILE, pathInternalFiles);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Must run before turnOnOption(General.WORD_SET) further down, which applies the word set
        // and saves the settings again; called later, the default word set would be applied and
        // saved instead of the restored one.
        readInstance();
        /*END instance.txt */



        /* database */
        Context context = this.getApplicationContext();
        String pathname = context.getFilesDir().getPath() + File.separator + General.DB_NAME;
        File file = new File(pathname);
        if (!file.exists()) {
            try {
                CopyFromAssetsToStorage(context, "db/" + General.DB_NAME, pathname);
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed, so the next start copies the database again.
                file.delete();
            }
        }
        // Called only after the copy attempt, so on a first launch the bundled database file is
        // already in internal storage when the helper is created.
        General.createDBHelper(this);
        /* END database */

        /* font */
        ((TextView) findViewById(R.id.txtTitle)).setTypeface(FontCache.get(General.FONT_BOLD, this));
        ((TextView) findViewById(R.id.txtMixedWord)).setTypeface(FontCache.get(General.FONT_REGULAR, this));
        ((TextView) findViewById(R.id.txtSaveMonkey)).setTypeface(FontCache.get(General.FONT_REGULAR, this));
        ((TextView) findViewById(R.id.txtBalloon)).setTypeface(FontCache.get(General.FONT_REGULAR, this));

        ((TextView) findViewById(R.id.txtOption0)).setTypeface(FontCache.get(General.FONT_BOLD, this));
        ((TextView) findViewById(R.id.txtOption1)).setTypeface(FontCache.get(General.FONT_BOLD, this));
        ((TextView) findViewById(R.id.txtOption2)).setTypeface(FontCache.get(General.FONT_BOLD, this));
        ((TextView) findViewById(R.id.txtOption3)).setTypeface(FontCache.get(General.FONT_BOLD, this));
        ((TextView) findViewById(R.id.txtOption4)).setTypeface(FontCache.get(General.FONT_BOLD, this));
        /* END font */

        /* get score */
        txtBestScore1 = findViewById(R.id.game1scoretext);
        txtBestEasyScore2 = findViewById(R.id.game2scoretext);
        txtBestHardScore2 = findViewById(R.id.game2hardscoretext);
        txtBestEasyScore3 = findViewById(R.id.game3scoretext);
        txtBestHardScore3 = findViewById(R.id.game3hardscoretext);
        txtListeningScore = findViewById(R.id.listeningscoretext);
        General.setFont(this, General.FONT_REGULAR, txtBestScore1, txtBestEasyScore2, txtBestHardScore2, txtBestEasyScore3, txtBestHardScore3, txtListeningScore);


        // These option views and the score labels above must be found before turnOnOption runs,
        // because it sets the options' backgrounds and fills the labels through showBestScores.
        relOption0 = findViewById(R.id.relOption0);
        relOption1 = findViewById(R.id.relOption1);
        relOption2 = findViewById(R.id.relOption2);
        relOption3 = findViewById(R.id.relOption3);
        relOption4 = findViewById(R.id.relOption4);

        relGame1 = findViewById(R.id.relGame1);

        // Every menu view shares this activity as listener; onClick maps each id to a game, a
        // level or a word set.
        relGame1.setOnClickListener(this);

        /* set click for easy-hard button */
        findViewById(R.id.rel0Easy).setOnClickListener(this);

        // Easy and hard entries pass level 1 or 2 straight to their game's launcher, with no level
        // dialog.
        findViewById(R.id.rel1Easy).setOnClickListener(this);
        findViewById(R.id.rel1Hard).setOnClickListener(this);

        findViewById(R.id.rel2Easy).setOnClickListener(this);
        findViewById(R.id.rel2Hard).setOnClickListener(this);

        findViewById(R.id.relListeningGame).setOnClickListener(this);


        // The save-monkey and balloon images open a level picker first, while the mixed-word and
        // listening images start their game directly.
        findViewById(R.id.imgListening).setOnClickListener(this);
        findViewById(R.id.imgMixedWord).setOnClickListener(this);
        findViewById(R.id.imgSaveMonkey).setOnClickListener(this);
        findViewById(R.id.imgBalloon).setOnClickListener(this);

        relOption0.setOnClickListener(this);
        relOption1.setOnClickListener(this);
        relOption2.setOnClickListener(this);
        relOption3.setOnClickListener(this);
        relOption4.setOnClickListener(this);
        // Re-applies the word set restored by readInstance: highlights its option, saves the
        // settings and fills the score labels.
        turnOnOption(General.WORD_SET);


        showBestScores();

        /* ads */
        loadAd();
        // Requested at start, so an ad may already be loaded by the time a game is chosen.
        initInterstitialAds();

        AppRater.app_launched(this);
    }

    /**
     * Picks the score fields of General that belong to the current word set and shows each as
     * "Best" followed by the value in bold yellow, rendered through General.toHtml. Example: with
     * WORD_SET 1 and ielts_hard2_score 14, the hard label of the second game reads Best 14. A
     * WORD_SET outside 0 to 4 matches no branch and leaves all labels as they were.
     */
    private void showBestScores(){
        if (General.WORD_SET == 0) {
            txtBestScore1.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.frequent_easy1_score) + "</b></font>"));
            txtBestEasyScore2.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.frequent_easy2_score) + "</b></font>"));
            txtBestHardScore2.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.frequent_hard2_score) + "</b></font>"));
            txtBestEasyScore3.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.frequent_easy3_score) + "</b></font>"));
            txtBestHardScore3.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.frequent_hard3_score) + "</b></font>"));
            txtListeningScore.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.frequent_4_score) + "</b></font>"));
        } else if (General.WORD_SET == 1) {
            txtBestScore1.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.ielts_easy1_score) + "</b></font>"));
            txtBestEasyScore2.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.ielts_easy2_score) + "</b></font>"));
            txtBestHardScore2.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.ielts_hard2_score) + "</b></font>"));
            txtBestEasyScore3.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.ielts_easy3_score) + "</b></font>"));
            txtBestHardScore3.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.ielts_hard3_score) + "</b></font>"));
            txtListeningScore.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.ielts_4_score) + "</b></font>"));
        } else if (General.WORD_SET == 2) {
            txtBestScore1.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.toeic_easy1_score) + "</b></font>"));
            txtBestEasyScore2.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.toeic_easy2_score) + "</b></font>"));
            txtBestHardScore2.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.toeic_hard2_score) + "</b></font>"));
            txtBestEasyScore3.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.toeic_easy3_score) + "</b></font>"));
            txtBestHardScore3.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.toeic_hard3_score) + "</b></font>"));
            txtListeningScore.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.toeic_4_score) + "</b></font>"));
        } else if (General.WORD_SET == 3) {
            txtBestScore1.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.toefl_easy1_score) + "</b></font>"));
            txtBestEasyScore2.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.toefl_easy2_score) + "</b></font>"));
            txtBestHardScore2.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.toefl_hard2_score) + "</b></font>"));
            txtBestEasyScore3.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.toefl_easy3_score) + "</b></font>"));
            txtBestHardScore3.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.toefl_hard3_score) + "</b></font>"));
            txtListeningScore.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.toefl_4_score) + "</b></font>"));
        } else if (General.WORD_SET == 4) {
            txtBestScore1.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.kid_easy1_score) + "</b></font>"));
            txtBestEasyScore2.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.kid_easy2_score) + "</b></font>"));
            txtBestHardScore2.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.kid_hard2_score) + "</b></font>"));
            txtBestEasyScore3.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.kid_easy3_score) + "</b></font>"));
            txtBestHardScore3.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.kid_hard3_score) + "</b></font>"));
            txtListeningScore.setText(General.toHtml("Best <font color='Yellow'><b>" + String.valueOf(General.kid_4_score) + "</b></font>"));
        }
    }

    /**
     * Highlights the chosen word-set option, stores the choice in General.WORD_SET, saves the
     * settings through General.saveInstance and refreshes the scores. All five backgrounds are
     * reset to their unselected drawables first, so only one option looks selected. The two end
     * options and the middle options use different drawables. A value outside 0 to 4 leaves no
     * option highlighted but is still stored and saved.
     */
    private void turnOnOption(int posCount) {
        relOption0.setBackgroundResource(R.drawable.tltr_not_bgr);
        relOption1.setBackgroundResource(R.drawable.tlbl_not_bgr);
        relOption2.setBackgroundResource(R.drawable.nonetlbl_not_bgr);
        relOption3.setBackgroundResource(R.drawable.nonetlbl_not_bgr);
        relOption4.setBackgroundResource(R.drawable.trbr_not_bgr);
        if (posCount == 0) {
            relOption0.setBackgroundResource(R.drawable.tltr_bgr);
        } else if (posCount == 1) {
            relOption1.setBackgroundResource(R.drawable.tlbl_bgr);
        } else if (posCount == 2) {
            relOption2.setBackgroundResource(R.drawable.nonetlbl_bgr);
        } else if (posCount == 3) {
            relOption3.setBackgroundResource(R.drawable.nonetlbl_bgr);
        } else if (posCount == 4) {
            relOption4.setBackgroundResource(R.drawable.trbr_bgr);
        }

        // showBestScores reads General.WORD_SET, so the new value must be in place before it runs.
        General.WORD_SET = posCount;
        General.saveInstance(this);
        showBestScores();
    }

    /**
     * Copies an asset, named by its path inside the assets folder, to an absolute file path.
     * FileOutputStream creates the destination file or truncates an existing one.
     */
    private void CopyFromAssetsToStorage(Context context, String sourceAssetPath, String destAbsolutePath) throws IOException {
        // Both streams are closed whether or not the copy succeeds; an exception from the copy
        // leaves the caller to handle it.
        try (InputStream inputStream = context.getAssets().open(sourceAssetPath);
             OutputStream outputStream = new FileOutputStream(destAbsolutePath)) {
            CopyStream(inputStream, outputStream);
            outputStream.flush();
        }
    }

    /**
     * Copies the input to the output in chunks of at most 5120 bytes until read reports the end of
     * the stream. Example: a 12,000-byte asset read in full chunks is written as 5120, 5120 and
     * 1760 bytes, after which read returns -1 and the loop ends.
     */
    private void CopyStream(InputStream input, OutputStream output) throws IOException {
        int MAX_BUFFER_SIZE = 5 * 1024;

        byte[] buffer = new byte[MAX_BUFFER_SIZE];
        int read = input.read(buffer);
        // InputStream.read on a non-empty buffer blocks until at least one byte is available or
        // returns -1 at the end, so the loop ends only at the end of the data.
        while (read > 0) {
            output.write(buffer, 0, read);
            read = input.read(buffer);
        }
    }

    /**
     * Parses the internal settings file as key=value lines into static fields of General: the word
     * set and a best score for each game mode in each of the five word sets. Blank lines are
     * skipped, and lines with keys not listed here change nothing.
     */
    private void readInstance() {
        String[] arr;
        List<String> lstLines = General.readInternalFileByLines(this, General.INSTANCE_FILE);
        for (String line : lstLines) {
            if (line.trim().length() > 0) {
                // The value is the second piece of the split. Example: "ielts_hard2_score=14"
                // splits into "ielts_hard2_score" and "14", which sets General.ielts_hard2_score
                // to 14.
                arr = line.split("\\=");
                // Each key is matched together with its trailing "=", so it only matches when the
                // name ends exactly at the equals sign.
                if (line.startsWith("word_set=")) {
                    General.WORD_SET = Integer.parseInt(arr[1]);
                } else if (line.startsWith("frequent_easy1_score=")) {
                    General.frequent_easy1_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("frequent_easy2_score=")) {
                    General.frequent_easy2_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("frequent_easy3_score=")) {
                    General.frequent_easy3_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("frequent_hard2_score=")) {
                    General.frequent_hard2_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("frequent_hard3_score=")) {
                    General.frequent_hard3_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("frequent_4_score=")) {
                    General.frequent_4_score = Integer.parseInt(arr[1]);
                }

                // Each word set has its own if chain rather than joining one long else-if chain;
                // because every key names a single set, at most one branch fires for any line.
                if (line.startsWith("ielts_easy1_score=")) {
                    General.ielts_easy1_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("ielts_easy2_score=")) {
                    General.ielts_easy2_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("ielts_easy3_score=")) {
                    General.ielts_easy3_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("ielts_hard2_score=")) {
                    General.ielts_hard2_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("ielts_hard3_score=")) {
                    General.ielts_hard3_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("ielts_4_score=")) {
                    General.ielts_4_score = Integer.parseInt(arr[1]);
                }

                if (line.startsWith("toeic_easy1_score=")) {
                    General.toeic_easy1_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("toeic_easy2_score=")) {
                    General.toeic_easy2_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("toeic_easy3_score=")) {
                    General.toeic_easy3_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("toeic_hard2_score=")) {
                    General.toeic_hard2_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("toeic_hard3_score=")) {
                    General.toeic_hard3_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("toeic_4_score=")) {
                    General.toeic_4_score = Integer.parseInt(arr[1]);
                }

                if (line.startsWith("toefl_easy1_score=")) {
                    General.toefl_easy1_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("toefl_easy2_score=")) {
                    General.toefl_easy2_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("toefl_easy3_score=")) {
                    General.toefl_easy3_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("toefl_hard2_score=")) {
                    General.toefl_hard2_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("toefl_hard3_score=")) {
                    General.toefl_hard3_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("toefl_4_score=")) {
                    General.toefl_4_score = Integer.parseInt(arr[1]);
                }

                if (line.startsWith("kid_easy1_score=")) {
                    General.kid_easy1_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("kid_easy2_score=")) {
                    General.kid_easy2_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("kid_easy3_score=")) {
                    General.kid_easy3_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("kid_hard2_score=")) {
                    General.kid_hard2_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("kid_hard3_score=")) {
                    General.kid_hard3_score = Integer.parseInt(arr[1]);
                } else if (line.startsWith("kid_4_score=")) {
                    General.kid_4_score = Integer.parseInt(arr[1]);
                }


            }
        }
    }

    private void startMixedWordGame() {
        whichFunctionToCall = FunctionID.startMixedWordGame;
        // If an ad is ready it is shown instead of the game; the game then starts from onAdClosed.
        // Otherwise, or when the ads could not be set up, the game opens at once.
        if (mInterstitialAd == null || !mInterstitialAd.isLoaded()) {
            Intent intent = new Intent(MainActivity.this, SaveCatActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK together with FLAG_ACTIVITY_NEW_TASK clears the task that
            // holds this menu before the game starts, so the game is not stacked on top of the
            // menu.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            mInterstitialAd.show();
        }
    }

    /**
     * Opens FillBlankActivity with the level under the extra "poscount"; onClick passes 1 for easy
     * and 2 for hard. Only levels 1 and 2 set whichFunctionToCall, the values onAdClosed can
     * replay.
     */
    private void startSaveMonkeyGame(int posCount) {
        if (posCount == 1) {
            whichFunctionToCall = FunctionID.startSaveMonkeyGame_1;
        } else if (posCount == 2) {
            whichFunctionToCall = FunctionID.startSaveMonkeyGame_2;
        }

        // Same ad rule as startMixedWordGame: a loaded ad is shown first and the game is opened
        // from onAdClosed.
        if (mInterstitialAd == null || !mInterstitialAd.isLoaded()) {
            Intent intent = new Intent(MainActivity.this, FillBlankActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("poscount", posCount);
            startActivity(intent);
        } else {
            mInterstitialAd.show();
        }
    }

    /**
     * Follows the same flow as startSaveMonkeyGame but opens BubbleActivity, again passing the
     * level under "poscount".
     */
    private void startWordBalloonGame(int posCount) {
        if (posCount == 1) {
            whichFunctionToCall = FunctionID.startWordBalloon_1;
        } else if (posCount == 2) {
            whichFunctionToCall = FunctionID.startWordBalloon_2;
        }

        if (mInterstitialAd == null || !mInterstitialAd.isLoaded()) {
            Intent intent = new Intent(MainActivity.this, BubbleActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("poscount", posCount);
            startActivity(intent);
        } else {
            mInterstitialAd.show();
        }
    }

    /**
     * Opens ListeningActivity with no level extra, under the same ad rule as the other launchers.
     */
    private void startListeningGame() {
        whichFunctionToCall = FunctionID.startListeningGame;
        if (mInterstitialAd == null || !mInterstitialAd.isLoaded()) {
            Intent intent = new Intent(MainActivity.this, ListeningActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            mInterstitialAd.show();
        }
    }

    /**
     * Maps each menu view id to an action. The mixed-word and listening entries start their game.
     * The easy and hard entries start a game at level 1 or 2. The save-monkey and balloon images
     * open a level dialog first, and the five options select a word set. Ids not listed fall
     * through the switch and do nothing.
     */
    @Override
    public void onClick(View v) {
        Dialog dialog;
        Button btnEasy, btnHard;
        switch (v.getId()) {
            case R.id.relGame1:
            case R.id.rel0Easy:
            case R.id.imgMixedWord:
                startMixedWordGame();
                break;
            case R.id.rel1Easy:
                startSaveMonkeyGame(1);
                break;
            case R.id.rel1Hard:
                startSaveMonkeyGame(2);
                break;
            case R.id.imgSaveMonkey:
                // Listeners are attached to the dialog's buttons after
                // General.showLevelSelectorDialog returns it. Each button dismisses the dialog
                // before launching, so the dialog does not stay open behind the ad or the game.
                dialog = General.showLevelSelectorDialog(this);
                btnEasy = dialog.findViewById(R.id.btnEasy);
                btnHard = dialog.findViewById(R.id.btnHard);

                btnEasy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startSaveMonkeyGame(1);
                    }
                });

                btnHard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startSaveMonkeyGame(2);
                    }
                });

                break;
            case R.id.rel2Easy:
                startWordBalloonGame(1);
                break;
            case R.id.rel2Hard:
                startWordBalloonGame(2);
                break;
            case R.id.imgBalloon:
                dialog = General.showLevelSelectorDialog(this);
                btnEasy = dialog.findViewById(R.id.btnEasy);
                btnHard = dialog.findViewById(R.id.btnHard);

                btnEasy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startWordBalloonGame(1);
                    }
                });

                btnHard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startWordBalloonGame(2);
                    }
                });
                break;
            case R.id.relListeningGame:
            case R.id.imgListening:
                startListeningGame();
                break;
            case R.id.relOption0:
                turnOnOption(0);
                break;
            case R.id.relOption1:
                turnOnOption(1);
                break;
            case R.id.relOption2:
                turnOnOption(2);
                break;
            case R.id.relOption3:
                turnOnOption(3);
                break;
            case R.id.relOption4:
                turnOnOption(4);
                break;
        }
    }


    /**
     * Builds a banner at runtime, adds it to adViewContainer and requests an ad. The banner stays
     * visible once an ad loads and is set to GONE, taking no layout space, when loading fails.
     * NoClassDefFoundError is caught as well as Exception, since it is an Error; a missing ad
     * library therefore leaves the menu working without a banner.
     */
    private void loadAd() {
        try {
            LinearLayout adViewContainer = findViewById(R.id.adViewContainer);
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int e) {
                    adView.setVisibility(View.GONE);
                }
            });
            // Visible while the request is pending; the listener later keeps it visible or hides
            // it.
            adView.setVisibility(View.VISIBLE);
            adViewContainer.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (NoClassDefFoundError ex) {
            // adView is still null here if its construction failed, so there is nothing to hide.
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the interstitial, registers the listener that replays the pending game when the ad
     * closes, and starts loading the first ad. Failures are ignored. If the constructor failed,
     * the field stays null. If a later step failed, no ad ever loads. In both cases the launchers
     * open games directly.
     */
    private void initInterstitialAds() {
        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");


            AdRequest.Builder builder = new AdRequest.Builder();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    // A fresh ad is requested first because an interstitial that has been shown
                    // cannot be shown again. The replayed launcher below then finds no loaded ad
                    // while this request is pending, so it opens the game itself.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    // resume the game that was requested before the ad was shown
                    switch (whichFunctionToCall) {
                        // The launchers are the only callers of show, and each assigns
                        // whichFunctionToCall before it for the levels 1 and 2 passed from
                        // onClick, so the switch always has a value to act on.
                        case startMixedWordGame:
                            startMixedWordGame();
                            break;
                        case startSaveMonkeyGame_1:
                            startSaveMonkeyGame(1);
                            break;
                        case startSaveMonkeyGame_2:
                            startSaveMonkeyGame(2);
                            break;
                        case startWordBalloon_1:
                            startWordBalloonGame(1);
                            break;
                        case startWordBalloon_2:
                            startWordBalloonGame(2);
                            break;
                        case startListeningGame:
                            startListeningGame();
                            break;
                    }
                }
            });
            // The first load uses the builder made above; every later load is requested from
            // onAdClosed.
            mInterstitialAd.loadAd(builder.build());
        } catch (NoClassDefFoundError ex) {
            /* do nothing */
        } catch (Exception ex) {
            /* do nothing */
        }
    }
}
