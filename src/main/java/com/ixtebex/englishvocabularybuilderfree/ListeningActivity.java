/*
 * Runs a spelling game in which the player hears a word's recorded audio and rebuilds it by
 * tapping letter buttons. Words with sound come from the database and are shuffled. showWord
 * builds a shuffled set of buttons from the current word plus random filler letters, then plays
 * its audio. Each tap goes through validateAnswer, which appends a letter, disables that button
 * and checks for a match. A shared stack of pressed buttons lets clearAnswer undo taps in reverse
 * order, and a replay budget limits how often the word can be heard before it is solved.
 */
package com.ixtebex.englishvocabularybuilderfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.apmem.tools.layouts.FlowLayout;

public class ListeningActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Receives one generated letter button per character. Its children are rebuilt on every
     * showWord call.
     */
    private FlowLayout buttonsContainer;
    /**
     * Position in data of the word being played; -1 means no word has been shown since the last
     * shuffle.
     */
    private int currentIndex;
    private ArrayList<Word> data;
    /**
     * Buttons in the order they were tapped, matching the letters in txtAnswer one for one, so the
     * last entry is the button for the last letter.
     */
    private ArrayList<Button> button_id_list;
    private TextView txtAnswer;
    private ImageButton imgClearAnswer;
    private TextView txtScore;
    private Button btnNext;
    /**
     * Counted replays left for the current word. It is reset to 5 per word and decremented only by
     * taps on the listen controls.
     */
    private int playAudioCount = 5;
    private ImageButton imgListen, imgListenCount;
    /**
     * Diagonal size in inches, used by addButton to choose the button padding.
     */
    private double screenSize;
    private int score = 0;
    /**
     * True while a word recording is playing, so playAudio ignores taps until the completion
     * callback clears it.
     */
    private boolean isPlaying = false;
    /**
     * Set once the word is solved, after which replays no longer use up playAudioCount.
     */
    private boolean freeToPlayAudio = false;
    private AdView adView;
    private final String[] allChars = new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening);
        General.createDBHelper(this);

        screenSize = getScreenInches();
        txtScore = findViewById(R.id.score);
        buttonsContainer = findViewById(R.id.flowButtons);
        imgClearAnswer = findViewById(R.id.imgClearAnswer);
        txtAnswer = findViewById(R.id.txtAnswer);
        btnNext = findViewById(R.id.btnNext);
        imgListen = findViewById(R.id.imgListen);
        imgListenCount = findViewById(R.id.imgListenCount);

        txtAnswer.setTypeface(FontCache.get(General.FONT_BOLD, this));
        btnNext.setTypeface(FontCache.get(General.FONT_REGULAR, this));
        txtScore.setTypeface(FontCache.get(General.FONT_BOLD, this));

        imgClearAnswer.setOnClickListener(this);
        imgClearAnswer.setVisibility(View.INVISIBLE);
        btnNext.setOnClickListener(this);

        findViewById(R.id.relListen).setOnClickListener(this);
        findViewById(R.id.imgListen).setOnClickListener(this);
        findViewById(R.id.imgListenCount).setOnClickListener(this);

        // Starting at -1 lets showWord's increment land on index 0 for the first word.
        currentIndex = -1;
        txtAnswer.setText("");
        loadData();
        showWord();
        loadAd();
    }

    private void loadData() {
        data = General.dbHelper.getWordsHavingSound(General.toVocabType(General.WORD_SET));
        Collections.shuffle(data);
    }

    /**
     * When the last word has been used, the index goes back to -1 and the list is reshuffled, so
     * the second check passes whenever data is not empty. With an empty list both checks see size
     * - 1 = -1, and no word or buttons are shown.
     */
    private void showWord() {
        if(currentIndex >= (data.size() - 1)){
            currentIndex = -1;
            Collections.shuffle(data);
        }

        if(currentIndex < (data.size() - 1)) {
            // Resets every per-word control: listen counter back to 5, answer white and empty,
            // clear icon restored but hidden, and the next button hidden until the word is solved
            // or the replays run out.
            txtAnswer.setText("");
            playAudioCount = 5;
            imgListenCount.setBackgroundResource(R.drawable.number5);
            imgListenCount.setVisibility(View.VISIBLE);
            imgListen.setBackgroundResource(R.drawable.listen);

            txtAnswer.setTextColor(Color.WHITE);
            imgClearAnswer.setBackgroundResource(R.drawable.places_ic_clear);
            imgClearAnswer.setEnabled(true);
            imgClearAnswer.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
            btnNext.setText("CONTINUE");
            txtScore.setText(String.valueOf(score));
            isPlaying = false;
            freeToPlayAudio = false;

            // The list is created lazily and then reused, so tapped buttons from the previous word
            // never leak into the undo stack.
            if(button_id_list == null)
                button_id_list = new ArrayList<Button>();
            else
                button_id_list.clear();

            currentIndex++;

            // The word is trimmed here, in validateAnswer and for the audio file name, so leading
            // or trailing spaces never become buttons or break the match. For example, "cat" gives
            // 3 buttons plus 13 filler letters, and a 20-letter word gets no filler.
            String theWord = data.get(currentIndex).word.trim();
            ArrayList<String> chars = new ArrayList<String>();

            for(int i=0; i<theWord.length(); i++)
                chars.add(String.valueOf(theWord.charAt(i)));

            // Pad with random letters so there are at least 16 buttons
            if(chars.size() < 16) {
                int remaining = 16 - chars.size();

                for(int i=0; i<remaining; i++) {
                    // nextInt(length) returns 0..25, so every letter can be a padding letter.
                    int randomIndex = new Random().nextInt(allChars.length);
                    chars.add(allChars[randomIndex]);
                }
            }

            // Shuffling mixes the real letters among the fillers. Filler letters can duplicate
            // letters of the word, and any copy can be tapped.
            Collections.shuffle(chars);
            buttonsContainer.removeAllViews();

            for(int i=0; i<chars.size(); i++)
                addButton(chars.get(i));

            // The automatic first play passes false, so it does not use up one of the five counted
            // replays.
            playSimpleAudio(data.get(currentIndex).word.trim() + ".mp3", false);
        }
    }


    /**
     * Converts pixels to inches on each axis with the display density and takes the Pythagorean
     * diagonal. For example, 1080x1920 pixels at 420 dpi gives 2.571 and 4.571 inches, and
     * sqrt(6.61 + 20.90) is about 5.25.
     */
    private double getScreenInches() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        double x = Math.pow((double) screenWidth / dm.xdpi, 2);
        double y = Math.pow((double) screenHeight / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    private void addButton(String buttonText) {
        int padding = 60;

        // Screens of 4.7 inches or less get half the padding, so the square buttons are smaller
        // and more of them fit per row.
        if(screenSize <= 4.7f)
            padding = 30;

        final Button b = new Button(this);
        b.setText(buttonText.toUpperCase());
        b.setTypeface(FontCache.get(General.FONT_HEAVY, this));
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
        b.setTextColor(Color.rgb(52, 53, 54));
        b.setPadding(0, 0, 0, 0);
        b.setBackgroundResource(R.drawable.button0);
        // Buttons are square: the 30sp text height in pixels plus the padding is used as both
        // width and height.
        int size = padding + General.convertSpToPixels(30f, this);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(size, size);
        params.setMargins(10, 10, 0, 0);
        b.setLayoutParams(params);
        b.setGravity(Gravity.CENTER);
        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Button b = (Button) v;
                validateAnswer(b);
            }
        });

        buttonsContainer.addView(b);
    }


    /**
     * The drawable is swapped together with the enabled state, so a tapped letter also looks used
     * up.
     */
    private void enableButton(Button b, boolean enabled) {
        b.setEnabled(enabled);

        if(enabled)
            b.setBackgroundResource(R.drawable.button0);
        else
            b.setBackgroundResource(R.drawable.button0_disabled);
    }

    private void validateAnswer(Button button) {
        // Input stops at 17 characters, or at the word's length when it is longer; the same limit
        // turns the answer red below when it is full and still wrong.
        int maxLength = Math.max(17, data.get(currentIndex).word.trim().length());
        // Once the limit is reached, further taps are ignored and the button stays enabled.
        if(txtAnswer.getText().toString().length() >= maxLength)
            return;

        txtAnswer.setText(txtAnswer.getText().toString() + button.getText().toString());
        // The button is recorded before it is disabled, so clearAnswer can later re-enable exactly
        // this button.
        button_id_list.add(button);
        imgClearAnswer.setVisibility(View.VISIBLE);
        enableButton(button, false);

        // Case is ignored because button text is upper-cased, while the stored word keeps its own
        // case; it is trimmed, as it is when the buttons are built.
        if(txtAnswer.getText().toString().equalsIgnoreCase(data.get(currentIndex).word.trim())){
            txtAnswer.setTextColor(Color.rgb(62, 233, 50));
            imgClearAnswer.setBackgroundResource(R.drawable.tick);
            imgClearAnswer.setEnabled(false);
            // Locks every letter so the solved answer cannot be changed. Only the next button and
            // the listen controls still respond.
            enableAllButtons(false);
            btnNext.setVisibility(View.VISIBLE);
            score += 1;

            // The running session score is passed along with a point of 1 for this game type and
            // the current word set.
            General.updateScore(this, General.WORD_SET, 1, General.GAME_LISTENING, score);
            txtScore.setText(String.valueOf(score));
            // After a correct answer, replays become free and the counter icon is hidden.
            freeToPlayAudio = true;
            imgListenCount.setVisibility(View.INVISIBLE);
            imgListen.setEnabled(true);
            imgListen.setBackgroundResource(R.drawable.listen);

            playAudio(R.raw.coinpickup);
        }
        else {
            if(txtAnswer.getText().toString().length() >= maxLength) {
                txtAnswer.setTextColor(Color.rgb(233, 61, 5));
            }
        }
    }

    private void enableAllButtons(boolean enabled) {
        for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
            if (buttonsContainer.getChildAt(i) instanceof Button)
                enableButton((Button) buttonsContainer.getChildAt(i), enabled);
        }
    }

    /**
     * Undoes the last tap by dropping the final character and re-enabling the button at the top of
     * the stack. If the stack is empty or out of step with the text, the exception path re-enables
     * every button instead.
     */
    private void clearAnswer() {
        try {
            // Nothing is removed from an empty answer.
            if(txtAnswer.getText().toString().length() <= 0) return;
            txtAnswer.setText(txtAnswer.getText().toString().substring(0, txtAnswer.getText().toString().length() - 1));
            enableButton(button_id_list.get(button_id_list.size() - 1), true);
            button_id_list.remove(button_id_list.size() - 1);

            if (txtAnswer.getText().toString().length() <= 0)
                imgClearAnswer.setVisibility(View.INVISIBLE);
        }
        catch (Exception ex) {
            enableAllButtons(true);
        }
    }

    /**
     * Plays a word recording stored under the word set's folder in the app's external files
     * directory. When countPlay is true, one counted replay is used, but only once the file is
     * known to exist.
     */
    public void playSimpleAudio(String file_name, boolean countPlay){
        try {
            String path = General.EXTERNAL_PATH_VOCAB_ + General.WORD_SET + "/" + file_name;

            // A missing file shows a prompt and returns before isPlaying is set or the counter is
            // decremented, so the player loses no replays.
            if (!(new File(getExternalFilesDir(null), path)).exists()) {
                new AlertDialog.Builder(ListeningActivity.this, R.style.MyAlertDialogStyle)
                        .setTitle("Listening")
                        .setMessage("Please download audios before playing game.")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                        .setPositiveButton("Download", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent i = new Intent(ListeningActivity.this, DownloadActivity.class);
                                // These flags clear the current task, so the download screen
                                // replaces this game instead of being stacked on top of it.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                ListeningActivity.this.startActivity(i);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();

                return;
            }

            isPlaying = true;

            if(countPlay)
                playAudioCount -= 1;

            String audioFilePath = getExternalFilesDir(null).getPath() + "/" + path;
            // The URI is built from the same directory and relative path as the existence check
            // above.
            MediaPlayer audio = MediaPlayer.create(this, Uri.parse(audioFilePath));
            audio.start();
            // The player is released only when playback finishes. The same callback clears
            // isPlaying, which is what re-allows playAudio.
            audio.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                                          {
                                              @Override
                                              public void onCompletion(MediaPlayer mediaPlayer)
                                              {
                                                  isPlaying = false;
                                                  audio.release();
                                              }
                                          }

            );
        }
        catch (Exception ignored) {
            // Any failure while creating or starting playback clears the flag, so later taps are
            // not blocked forever.
            isPlaying = false;
        }
    }

    /**
     * Plays a bundled sound effect; it does not touch isPlaying or the replay counter.
     */
    private void playAudio(int resId) {
        MediaPlayer audio = MediaPlayer.create(this, resId);
        audio.start();
        audio.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                                      {
                                          @Override
                                          public void onCompletion(MediaPlayer mediaPlayer)
                                          {
                                              audio.release();
                                          }
                                      }

        );
    }

    /**
     * Decides how a tap on the listen controls is handled: ignored while audio plays, free after a
     * solve, otherwise counted against the remaining replays.
     */
    private void playAudio() {
        try {
            if(isPlaying)
                return;

            if(freeToPlayAudio) {
                playSimpleAudio(data.get(currentIndex).word.trim() + ".mp3", false);
                return;
            }

            if(playAudioCount > 0) {
                // The count is already decremented by the call, so the icon shows the number left.
                // The first tap turns 5 into 4 and shows number4.
                playSimpleAudio(data.get(currentIndex).word.trim() + ".mp3", true);

                if(playAudioCount == 5)
                    imgListenCount.setBackgroundResource(R.drawable.number5);
                else if(playAudioCount == 4)
                    imgListenCount.setBackgroundResource(R.drawable.number4);
                else if(playAudioCount == 3)
                    imgListenCount.setBackgroundResource(R.drawable.number3);
                else if(playAudioCount == 2)
                    imgListenCount.setBackgroundResource(R.drawable.number2);
                else if(playAudioCount == 1)
                    imgListenCount.setBackgroundResource(R.drawable.number1);

                // After the fifth counted replay no replays remain. The listen icon turns grey and
                // the next button offers a skip.
                if(playAudioCount == 0) {
                    imgListenCount.setVisibility(View.INVISIBLE);
                    imgListen.setBackgroundResource(R.drawable.listen_disabled);
                    btnNext.setVisibility(View.VISIBLE);
                    btnNext.setText("SKIP");
                }
            }
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View v)
    {
        // The three listen views share one handler, so tapping anywhere on the listen area behaves
        // the same.
        switch(v.getId()) {
            case R.id.imgClearAnswer:
                clearAnswer();
                break;
            case R.id.btnNext:
                showWord();
                break;
            case R.id.relListen:
            case R.id.imgListen:
            case R.id.imgListenCount:
                playAudio();
                break;
            default:
                break;
        }
    }


    /**
     * Back starts the main screen in a fresh task instead of returning through the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    private void loadAd()
    {
        try
        {
            LinearLayout adViewContainer = findViewById(R.id.adViewContainer);
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(General.AD_UNIT_ID);

            // The banner is shown optimistically and then hidden if loading fails, so a failed
            // request leaves no empty space.
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    adView.setVisibility(View.GONE);
                }

            });

            adView.setVisibility(View.VISIBLE);
            adViewContainer.addView(adView);
            final AdRequest ad = new AdRequest.Builder().build();
            adView.loadAd(ad);
        }
        catch (NoClassDefFoundError error)
        {
            if(adView != null)
                adView.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            if(adView != null)
                adView.setVisibility(View.GONE);
        }
    }}
