/*
 * Runs a timed fill-in-the-blank spelling game: each word from the database is shown with some
 * letters blanked out, and the player taps floating letter balloons to fill the blanks. A 3-second
 * start countdown measures the layout and then calls showQuiz. showQuiz builds a grid of balloons
 * for the next word and starts a per-word timer. Taps go through checkChar and validateWord. A
 * wrong tap or a timeout moves the monkey image down one step, and a finished word moves it up.
 * When moveCat's animation ends, it either ends the game (monkey touches the bottom bar) or loads
 * the next word, so the cat animation is what drives the progress from word to word.
 */
package com.ixtebex.englishvocabularybuilderfree;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Owns all game state in fields shared by the UI callbacks, the two countdown timers and the
 * animation listeners; everything runs on the main thread.
 */
public class FillBlankActivity extends AppCompatActivity implements View.OnClickListener {

    //game data
    private ArrayList<Word> data;
    /**
     * txtWord's text doubles as the game state: its "_" characters mark the blanks still open, and
     * checkChar and validateWord read it back from the view.
     */
    private TextView txtWord, txtScore, txtCountDown;
    private TextView txtReview;
    /**
     * Score for the current run: words completed since the start or the last replay.
     */
    private int word_num = 0;
    /**
     * Parallel to correctChars: positions[i] is the index in the upper-cased word whose letter is
     * correctChars[i].
     */
    private int[] positions; //positions of alphabet which need to be filled in
    private String[] correctChars; //alphabet which need to be filled in
    /**
     * Each new word resets bubbles_wrong to this value.
     */
    private int MAX_WRONG_BUBBLES = 5;
    /**
     * Counts down by one per wrong tap and stops at zero; showQuiz resets it for every word.
     */
    private int bubbles_wrong = 0;
    /**
     * The review fade animation currently running, kept so that reviewResult can stop it before
     * starting another.
     */
    private AnimatorSet as;
    /**
     * Screen y of the container's bottom edge, computed after layout and again in startGame.
     */
    private int MAX_Y = 0;
    /**
     * Container height in pixels, known only once startGame runs; showQuiz uses it to spread the
     * balloon rows.
     */
    private int CONTAINER_HEIGHT = 0;
    private int SCREEN_WIDTH = 0;
    /**
     * 5 columns by 6 rows gives 30 balloons per word, which sets the size of the list from
     * buildCharsList.
     */
    private int BUBBLE_COLUMNS = 5;
    private int BUBBLE_ROWS = 6;
    private int DURATION_FLYING = 10000;
    /**
     * Balloon size in the units passed to General.toPixels, converted before each layout
     * calculation.
     */
    private int BUBBLE_WIDTH = 50;
    private int BUBBLE_HEIGHT = 60;
    private int BUBBLE_GAP = 120;
    private int BUBBLE_OFFSET = 20;
    /**
     * Screen y of the container's top, read by getTopYOfContainer.
     */
    private int TOP_Y_OF_CONTAINER = 0;
    private final String[] alphabet = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Balloon drawables filled by buildBgrList; addBubble picks one at random and tapBubbleEffect
     * maps it back to a debris colour.
     */
    private int[] button_bgrs; //bubble backgrounds
    /**
     * Number of blanks per word, taken from the launching intent; it also selects which words
     * loadData fetches.
     */
    private int poscount = 2; //number of blanks per word
    /**
     * True once the current word is complete; onClick uses it to choose between a full replay and
     * just the next word.
     */
    private boolean foundWord = false;
    private RelativeLayout relOverlay, relContent, relCountDown, relBottom;
    private TextView bonusText, correctText;
    private ImageView imgCat;
    /**
     * Index into data of the word on screen; -1 means none yet, so the next showQuiz starts at 0.
     */
    private int currentIndex; //store current word index
    private boolean moving = false;
    /**
     * Screen y of the monkey at the start, the upper limit for moveCatUp and the reference for the
     * happy face.
     */
    private int catInitialY; //store cat initial Y location

    //level steps
    private int step_size = 0;

    //countdown timer
    private MyCountDownTimer timer;
    /**
     * Milliseconds allowed per word; the progress bar counts down from this value in
     * TIMER_INTERVAL steps.
     */
    private int TIME_PER_WORD = 14000;
    private int TIMER_INTERVAL = 100;
    private ProgressBar progressBar;
    /**
     * Tested by the word timer's onFinish, which only moves the cat while this is false.
     */
    private boolean foundResult = false;
    /**
     * Set when the monkey hits the bottom bar; it makes the word timer cancel itself on the next
     * tick.
     */
    private boolean game_over = false;
    /**
     * Set when the word timer runs out, so that the end of the cat's downward move loads the next
     * word even though blanks remain.
     */
    private boolean time_over = false;

    //levels count
    private int LEVELS_COUNT = 8;

    //countdown timer at initial screen
    private MyCountDownTimer_Beginning timer_beginning;

    /**
     * Wires up the views, loads the words and starts the 3-second countdown; the actual game
     * begins in startGame once the countdown ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillblank);

        // The caller must put an int "poscount" extra in the intent; with no extras at all, the
        // next line would throw.
        Bundle extras = getIntent().getExtras();
        poscount = extras.getInt("poscount");

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Screen height is split into LEVELS_COUNT equal steps; for example, a 1920-pixel-high
        // screen gives step_size 1920 / 8 = 240 pixels per cat move.
        SCREEN_WIDTH = size.x;
        step_size = size.y / LEVELS_COUNT;

        General.createDBHelper(this);

        buildBgrList();

        //get views
        relOverlay = findViewById(R.id.relOverlay);
        bonusText = findViewById(R.id.bonusText);
        correctText = findViewById(R.id.correctText);
        txtWord = findViewById(R.id.txtWord);
        txtScore = findViewById(R.id.score);
        txtCountDown = findViewById(R.id.txtCountDown);
        relContent = findViewById(R.id.relContent);
        relCountDown = findViewById(R.id.relCountDown);
        relBottom = findViewById(R.id.relBottom);
        progressBar = findViewById(R.id.progressBar);
        imgCat = findViewById(R.id.imgCat);
        txtReview = findViewById(R.id.txtReview);
        // Cleared so that nothing shows until reviewResult fills it.
        txtReview.setText("");

        relCountDown.setVisibility(View.VISIBLE);

        //enable HW accel.
        relContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // These run before layout, so startGame reads both values again once the countdown has
        // finished.
        getInitialYofCat();
        getTopYOfContainer();

        //calculate bottom border of the container once it is laid out
        relContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself at once, so MAX_Y is computed only on the first layout pass.
                relContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                MAX_Y = General.getLocation(relContent)[1] + relContent.getHeight();
            }
        });

        txtWord.setTypeface(FontCache.get(General.FONT_BOLD, this));
        txtScore.setTypeface(FontCache.get(General.FONT_BOLD, this));
        txtCountDown.setTypeface(FontCache.get(General.FONT_BOLD, this));
        correctText.setTypeface(FontCache.get(General.FONT_BOLD, this));
        txtReview.setTypeface(FontCache.get(General.FONT_BOLD, this));

        findViewById(R.id.imgReplay).setOnClickListener(this);
        findViewById(R.id.imgQuitGame).setOnClickListener(this);
        findViewById(R.id.emiter1).setOnClickListener(this);

        // Created after progressBar has been looked up, because the timer's constructor sets the
        // bar's maximum and progress.
        timer = new MyCountDownTimer(TIME_PER_WORD, TIMER_INTERVAL);

        loadData();

        // -1 means no word is shown yet, so the first showQuiz moves to index 0.
        currentIndex = -1;

        setupOverlayscreen();
        relOverlay.setVisibility(View.INVISIBLE);

        //start countdown timer
        timer_beginning = new MyCountDownTimer_Beginning(3000, 100);
        timer_beginning.start();

        imgCat.setBackgroundResource(R.drawable.monkey_happy);
        imgCat.setVisibility(View.INVISIBLE);
    }

    /**
     * Records the monkey's current on-screen y as its starting line; startGame calls it again once
     * the views are laid out.
     */
    private void getInitialYofCat() {
        int[] xy = new int[2];
        imgCat.getLocationOnScreen(xy);
        catInitialY = xy[1];
    }

    /**
     * Spends one of the per-word wrong-tap allowances; checkChar calls it only while the count is
     * above zero.
     */
    private void useMagicBubble() {
        bubbles_wrong--;
    }

    /**
     * Stores the container's top edge in screen coordinates into TOP_Y_OF_CONTAINER.
     */
    private void getTopYOfContainer() {
        int[] xy = new int[2];
        relContent.getLocationOnScreen(xy);
        TOP_Y_OF_CONTAINER = xy[1];
    }

    /**
     * Sways a balloon between -10 and +10 degrees: a random 0 or 1 picks the starting side, and
     * each 2-second sweep reverses forever until it is cancelled.
     */
    private void oscillateBubble(View view) {
        float val_from = -10;
        float val_to = 10;
        int val = General.getRandomInt(0, 1);
        if (val != 0) {
            val_from = 10;
            val_to = -10;
        }

        final ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", val_from, val_to);
        anim.setDuration(2000);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        // Tagged so that resetStage can stop it when the bubble is removed.
        view.setTag(anim);
        anim.start();
    }

    /**
     * Shows the completed word over the game. It fades in for 1.5 s, fades out over 1.5 s after a
     * 2.2 s delay, and then the text is cleared.
     */
    private void reviewResult(String txt) {
        txtReview.setText(txt);
        if (as != null) {
            // Listeners are removed before end() so that the old set's end callback cannot clear
            // the text just set above.
            as.removeAllListeners();
            as.end();
            as.cancel();
        }

        ObjectAnimator reviewAnimator1 = ObjectAnimator.ofFloat(txtReview, View.ALPHA, 0, 1).setDuration(1500);
        ObjectAnimator reviewAnimator2 = ObjectAnimator.ofFloat(txtReview, View.ALPHA, 1, 0).setDuration(1500);
        reviewAnimator2.setStartDelay(2200);
        as = new AnimatorSet();
        as.playSequentially(reviewAnimator1, reviewAnimator2);
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the text at the end keeps the view blank until the next completed word.
                animation.removeAllListeners();
                txtReview.setText("");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        as.start();
    }

    /**
     * Shrinks a view to 10% over 300 ms while it spins a full turn in 200 ms, then hides it.
     */
    private void applyScale(final View view) {
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.1f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.1f);
        final ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0, 360);

        scaleX.setDuration(300);
        scaleY.setDuration(300);
        rotation.setDuration(200);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleX).with(scaleY).with(rotation);
        scaleDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.cancel();
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleDown.start();
    }

    /**
     * Gives a balloon a quick pulse: width and height grow to 1.3 times in 300 ms and then drop
     * back to normal size, with both axes running together.
     */
    private void applyWrongTouch(final View view) {
        ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(view, "scaleX", 1.3f);
        ObjectAnimator scaleXDown = ObjectAnimator.ofFloat(view, "scaleX", 1f);
        ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(view, "scaleY", 1.3f);
        ObjectAnimator scaleYDown = ObjectAnimator.ofFloat(view, "scaleY", 1f);

        scaleXUp.setDuration(300);
        scaleYUp.setDuration(300);

        AnimatorSet scaleX = new AnimatorSet();
        scaleX.playSequentially(scaleXUp, scaleXDown);
        scaleX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet scaleY = new AnimatorSet();
        scaleY.playSequentially(scaleYUp, scaleYDown);
        scaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet touch = new AnimatorSet();
        touch.playTogether(scaleX, scaleY);
        touch.start();
    }

    /**
     * Creates one letter balloon at pixel offset (x, y) from the container's top-left corner by
     * using the layout margins. Tapping it sends its letter to checkChar.
     */
    private void addBubble(String character, int x, int y) {
        Button btn = new Button(this);
        btn.setBackgroundResource(button_bgrs[General.getRandomInt(0, button_bgrs.length - 1)]);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        btn.setTypeface(FontCache.get(General.FONT_BOLD, this));
        btn.setText(character);

        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(General.toPixels(this, BUBBLE_WIDTH), General.toPixels(this, BUBBLE_HEIGHT));
        rparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        rparams.setMargins(x, y, 0, 0);
        btn.setLayoutParams(rparams);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //validate char
                Button btn = (Button) view;
                checkChar(btn.getText().toString(), view);
            }
        });

        // Each balloon gets its own hardware layer, like the container, for the endless rotation
        // animation.
        btn.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        relContent.addView(btn);
        oscillateBubble(btn);
    }

    /**
     * Prepares the result overlay's texts and icon; showResult later fills them for a win or a
     * loss.
     */
    private void setupOverlayscreen() {
        correctText = findViewById(R.id.correctText);
        correctText.setTypeface(FontCache.get(General.FONT_BOLD, this));

        bonusText = findViewById(R.id.bonusText);
        bonusText.setTypeface(FontCache.get(General.FONT_BOLD, this));

        findViewById(R.id.wrongicon).setVisibility(View.VISIBLE);
    }

    /**
     * Fills and shows the result overlay. A loss shows "LOSS" with the run's word count, and a win
     * shows "CORRECT" and starts the repeating star bursts.
     */
    private void showResult(boolean correct) {
        if (correct) {
            findViewById(R.id.wrongicon).setBackgroundResource(R.drawable.successface);
            correctText.setTextColor(Color.GREEN);
            correctText.setText("CORRECT");

            //set other text field
            bonusText.setVisibility(View.INVISIBLE);

            effects();
        } else {

            findViewById(R.id.wrongicon).setBackgroundResource(R.drawable.wrongface);
            correctText.setTextColor(Color.RED);
            correctText.setText("LOSS");

            // Only a count of one takes the singular "WORD".
            bonusText.setText(word_num + (word_num == 1 ? " WORD" : " WORDS"));
            bonusText.setVisibility(View.VISIBLE);
        }

        // The word row is brought above the overlay, so the answer set by gameOver stays readable.
        relOverlay.setVisibility(View.VISIBLE);
        txtWord.bringToFront();
        findViewById(R.id.relWord).bringToFront();
    }

    /**
     * Fires two star bursts, one white and one cyan, from the anchor view; each burst emits 70
     * particles that fade over their last 500 ms.
     */
    private void firework(View anchor) {
        ParticleSystem ps1 = new ParticleSystem(this, 100, R.drawable.star_white, 1000);
        ps1.setScaleRange(0.06f, 0.2f);
        ps1.setSpeedRange(0.1f, 0.25f);
        ps1.setRotationSpeedRange(90, 180);
        ps1.setFadeOut(500, new AccelerateInterpolator());
        ps1.oneShot(anchor, 70, new DecelerateInterpolator());

        //second time
        ParticleSystem ps11 = new ParticleSystem(this, 100, R.drawable.star_cyan, 1000);
        ps11.setScaleRange(0.06f, 0.2f);
        ps11.setSpeedRange(0.1f, 0.25f);
        ps11.setRotationSpeedRange(90, 180);
        ps11.setFadeOut(500, new AccelerateInterpolator());
        ps11.oneShot(anchor, 70, new DecelerateInterpolator());
    }

    /**
     * Kept in fields because each runnable in effects posts itself again through its own handler.
     */
    private Handler handler1;
    private Handler handler2;
    private Handler handler3;

    /**
     * Starts three repeating star loops at staggered times: emiter1 at once and then every 1.5 s,
     * emiter2 from 1 s and then every 1.6 s, and emiter3 from 2 s with two bursts every 1.6 s.
     */
    private void effects() {
        handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            public void run() {
                ParticleSystem ps1 = new ParticleSystem(FillBlankActivity.this, 100, R.drawable.star_white, 1000);
                ps1.setScaleRange(0.06f, 0.2f);
                ps1.setSpeedRange(0.1f, 0.25f);
                ps1.setRotationSpeedRange(90, 180);
                ps1.setFadeOut(500, new AccelerateInterpolator());
                ps1.oneShot(findViewById(R.id.emiter1), 70, new DecelerateInterpolator());

                handler1.postDelayed(this, 1500);
            }

        }, 0);

        handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            public void run() {
                ParticleSystem ps1 = new ParticleSystem(FillBlankActivity.this, 100, R.drawable.star_pink, 1000);
                ps1.setScaleRange(0.06f, 0.2f);
                ps1.setSpeedRange(0.1f, 0.25f);
                ps1.setRotationSpeedRange(90, 180);
                ps1.setFadeOut(500, new AccelerateInterpolator());
                ps1.oneShot(findViewById(R.id.emiter2), 70, new DecelerateInterpolator());

                handler2.postDelayed(this, 1600);
            }

        }, 1000);

        handler3 = new Handler();
        handler3.postDelayed(new Runnable() {
            public void run() {
                ParticleSystem ps1 = new ParticleSystem(FillBlankActivity.this, 100, R.drawable.star_white, 1000);
                ps1.setScaleRange(0.06f, 0.2f);
                ps1.setSpeedRange(0.1f, 0.25f);
                ps1.setRotationSpeedRange(90, 180);
                ps1.setFadeOut(500, new AccelerateInterpolator());
                ps1.oneShot(findViewById(R.id.emiter3), 70, new DecelerateInterpolator());

                ParticleSystem ps2 = new ParticleSystem(FillBlankActivity.this, 100, R.drawable.star_cyan, 1000);
                ps2.setScaleRange(0.06f, 0.2f);
                ps2.setSpeedRange(0.1f, 0.25f);
                ps2.setRotationSpeedRange(90, 180);
                ps2.setFadeOut(500, new AccelerateInterpolator());
                ps2.oneShot(findViewById(R.id.emiter3), 70, new DecelerateInterpolator());

                handler3.postDelayed(this, 1600);
            }
        }, 2000);
    }

    /**
     * Ends the run: stops the word timer, shows the loss overlay and shows the full current word
     * with its missing letters in green.
     */
    private void gameOver() {
        timer.cancel();
        showResult(false);
        txtWord.setText(General.toHtml(buildHtmlWord(data.get(currentIndex).word.toUpperCase())));
    }

    /**
     * The five balloon colours; tapBubbleEffect checks the same five drawables to pick the
     * matching debris.
     */
    private void buildBgrList() {
        button_bgrs = new int[5];
        button_bgrs[0] = R.drawable.balloon_blue;
        button_bgrs[1] = R.drawable.balloon_green;
        button_bgrs[2] = R.drawable.balloon_red;
        button_bgrs[3] = R.drawable.balloon_yellow;
        button_bgrs[4] = R.drawable.balloon_purple;
    }

    /**
     * Returns the 30 balloon letters: every correct letter once, then random A-Z letters up to 30,
     * all shuffled. Random letters can repeat a correct letter; for example, with two blanks there
     * are 2 correct and 28 random letters.
     */
    private ArrayList<String> buildCharsList(String[] positive_keys) {
        int num = BUBBLE_ROWS * BUBBLE_COLUMNS;

        ArrayList<String> local_words = new ArrayList<>();
        for (int i = 0; i < positive_keys.length; i++) {
            local_words.add(positive_keys[i]);
        }

        for (int i = 0; i < num - positive_keys.length; i++) {
            local_words.add(alphabet[General.getRandomInt(0, alphabet.length - 1)]);
        }
        Collections.shuffle(local_words);

        return local_words;
    }

    /**
     * Replaces each chosen index with "_". For example, "APPLE" with positions {1, 4} becomes
     * "A_PL_"; the string length never changes, so the indexes stay valid.
     */
    private String toWordWithBlanks(String word, int[] positions) {
        String strWordWithBlanks = word;
        for (int i = 0; i < positions.length; i++) {
            strWordWithBlanks = strWordWithBlanks.substring(0, positions[i]) + "_" + strWordWithBlanks.substring(positions[i] + 1);
        }
        return strWordWithBlanks;
    }

    /**
     * Moves to the next word and rebuilds the board: it picks the blank positions, renders the
     * word, lays out the 30 balloons and restarts the word timer. CONTAINER_HEIGHT and
     * SCREEN_WIDTH must already be set by startGame.
     */
    private void showQuiz() {
        String strWord;

        // After the last word, the list is reshuffled and starts again; for example, with 3 words
        // and currentIndex 2, it resets to -1 and the step below moves to 0.
        if (currentIndex >= data.size() - 1) {
            currentIndex = -1; //reset to beginning
            //randomize
            Collections.shuffle(data);
        }
        // This is false only when data is empty (size 0 gives -1 < -1), so with no words no board
        // is built and the timer is not started.
        if (currentIndex < data.size() - 1) {
            currentIndex++;
        } else
            return; //try again later

        // Per-word flags are cleared here, so a timeout or a game over from the last word does not
        // carry over.
        foundWord = false; //reset, will be set to true when the whole word has been found
        game_over = false;
        time_over = false;
        bubbles_wrong = MAX_WRONG_BUBBLES;
        strWord = data.get(currentIndex).word.toUpperCase();

        // One index per blank, between the first and last letter of the word; correctChars below
        // reads the letter at each one.
        positions = General.getDifferRandomPositions(0, strWord.length() - 1, poscount);

        correctChars = new String[poscount];
        for (int i = 0; i < poscount; i++) {
            correctChars[i] = String.valueOf(strWord.charAt(positions[i]));
        }

        txtWord.setText(General.toHtml(buildHtmlWord(toWordWithBlanks(strWord, positions))));

        //create booms list
        ArrayList<String> word_list = buildCharsList(correctChars);

        //calculate boom coordinations
        int horizontalSpace =
                (SCREEN_WIDTH - BUBBLE_COLUMNS * General.toPixels(this, BUBBLE_WIDTH)) / (BUBBLE_COLUMNS + 1);
        // Splits the space left after the balloons evenly into gaps before, between and after
        // them. For example, a 1080-pixel width with 150-pixel balloons gives (1080 - 750) / 6 =
        // 55, so the columns start at 55, 260, 465, 670 and 875.
        int verticalSpace = (CONTAINER_HEIGHT - BUBBLE_ROWS * General.toPixels(this, BUBBLE_HEIGHT)) / (BUBBLE_ROWS + 1);

        // The old balloons are removed, and their swaying stopped, before the new grid is added.
        resetStage();

        //add button to screen
        for (int i = 0; i < BUBBLE_ROWS; i++) {
            // Row i starts after i + 1 gaps and i balloon heights; the columns below use the same
            // formula.
            int pos_y = (i + 1) * verticalSpace + i * General.toPixels(this, BUBBLE_HEIGHT);

            for (int j = 0; j < BUBBLE_COLUMNS; j++) {
                int pos_x = (j + 1) * horizontalSpace + j * General.toPixels(this, BUBBLE_WIDTH);

                // Fills the grid row by row from the shuffled list, so each of the 30 letters gets
                // one cell.
                String item = word_list.get(i * BUBBLE_COLUMNS + j);
                addBubble(item, pos_x, pos_y);
            }
        }

        //start countdown timer for the new word
        timer.start();
    }

    /**
     * Clean previous screen.
     * For safety, we should cancel all animation effects
     */
    private void resetStage() {
        //get all view
        for (int i = 0; i < relContent.getChildCount(); i++) {
            // Only balloons carry an animator tag, set in oscillateBubble; it is cancelled before
            // the view leaves the container.
            View v = relContent.getChildAt(i);
            Object obj = v.getTag();
            if (obj != null) {
                if (obj instanceof ObjectAnimator) {
                    final ObjectAnimator anim = (ObjectAnimator) obj;
                    anim.cancel();
                }
            }
        }

        //Clean all objects from screen
        relContent.removeAllViews();
    }

    /**
     * Hides every balloon showing this letter, ignoring case, with a debris burst for each, so a
     * correct letter cannot be tapped again.
     */
    private void removeBubbles(String character) {
        for (int i = 0; i < relContent.getChildCount(); i++) {
            View v = relContent.getChildAt(i);
            if (v instanceof Button) {
                Button btn = (Button) v;
                if (btn.getText().toString().equalsIgnoreCase(character)) {
                    btn.setVisibility(View.INVISIBLE);
                    tapBubbleEffect(btn);
                }
            }
        }
    }

    /**
     * Finds the balloon's colour by comparing its background's constant state with each balloon
     * drawable, and bursts 20 debris pieces of that colour; if none matches, red is used.
     */
    private void tapBubbleEffect(View view) {
        int bgrId = R.drawable.debris_red;
        if (view.getBackground().getConstantState().equals(ContextCompat.getDrawable(this, R.drawable.balloon_red).getConstantState())) {
            bgrId = R.drawable.debris_red;
        } else if (view.getBackground().getConstantState().equals(ContextCompat.getDrawable(this, R.drawable.balloon_yellow).getConstantState())) {
            bgrId = R.drawable.debris_yellow;
        } else if (view.getBackground().getConstantState().equals(ContextCompat.getDrawable(this, R.drawable.balloon_purple).getConstantState())) {
            bgrId = R.drawable.debris_purple;
        } else if (view.getBackground().getConstantState().equals(ContextCompat.getDrawable(this, R.drawable.balloon_blue).getConstantState())) {
            bgrId = R.drawable.debris_blue;
        } else if (view.getBackground().getConstantState().equals(ContextCompat.getDrawable(this, R.drawable.balloon_green).getConstantState())) {
            bgrId = R.drawable.debris_green;
        }

        ParticleSystem ps3 = new ParticleSystem(this, 40, bgrId, 700);
        ps3.setScaleRange(0.07f, 0.2f);
        ps3.setSpeedRange(0.1f, 0.25f);
        ps3.setRotationSpeedRange(90, 180);
        ps3.setFadeOut(500, new AccelerateInterpolator());
        ps3.oneShot(view, 20, new DecelerateInterpolator());
    }

    /**
     * Wraps each character at a blank position in a green font tag. It reads the positions field,
     * so it must run after showQuiz has chosen the positions. For example, "APPL_" with positions
     * {1, 4} becomes "A" + green "P" + "PL" + green "_".
     */
    private String buildHtmlWord(String strWord) {
        //insert <font> tag to enclose positions of correct chars
        String html = "";
        for (int i = 0; i < strWord.length(); i++) {
            boolean found = false;
            for (int j = 0; j < positions.length; j++) {
                if (i == positions[j]) {
                    found = true;
                    break;
                }
            }
            if (found) {
                html = html + "<font color='Green'>" + strWord.charAt(i) + "</font>";
            } else {
                html = html + strWord.charAt(i);
            }
        }
        return html;
    }

    /**
     * Tests a tapped letter against every blank. A match fills all blanks needing that letter and
     * checks whether the word is done; a miss pulses the balloon and moves the monkey down.
     */
    private void checkChar(String character, View view) {
        // The current text comes from the view, so letters filled earlier are kept; it has the
        // same length as the word, so positions still index into it.
        String strWord = txtWord.getText().toString();
        boolean found = false;
        for (int i = 0; i < correctChars.length; i++) {
            if (character.equalsIgnoreCase(correctChars[i])) {
                // Every blank with this letter is filled in one tap; for example, "A_PL_" with
                // correctChars {"P", "E"} becomes "APPL_" after tapping P.
                strWord = strWord.substring(0, positions[i]) + character + strWord.substring(positions[i] + 1);
                found = true;
            }
        }

        if (found == false) {
            //touch wrong position, cat will move down
            applyWrongTouch(view);
            moveCat(false);
            // The counter stops at zero rather than going negative.
            if (bubbles_wrong > 0) {
                useMagicBubble();
            }
        } else {
            //touch correct, remove all bubble having the same character
            removeBubbles(character);

            Spanned wordHTML = General.toHtml(buildHtmlWord(strWord));
            txtWord.setText(wordHTML);
            validateWord();
        }
    }

    /**
     * Moves the monkey up one step only if that would not take it above its starting y; for
     * example, with catInitialY 200 and step_size 240, a monkey at y 400 stays put because 400 -
     * 240 = 160 is less than 200.
     */
    private void moveCatUp() {
        //ensure that cat will not move beyond the top border
        int[] xy = new int[2];
        imgCat.getLocationOnScreen(xy);
        if (xy[1] - step_size < catInitialY) {
            moving = false;
        } else {
            moveCat(true);
        }
    }

    /**
     * A word is complete when its text has no "_" left. Completion adds one to the score, saves it
     * through General.updateScore, plays the review and the fireworks, raises the monkey and loads
     * the next word.
     */
    private void validateWord() {
        //check all character filled in
        String s = txtWord.getText().toString();
        if (s.contains("_") == false) {
            foundWord = true;

            word_num++;
            General.updateScore(this, General.WORD_SET, poscount, General.GAME_SAVE_MONKEY, word_num);

            txtScore.setText(String.valueOf(word_num)); //update score
            // Reads the text back from the view, so the review shows the full word just completed.
            reviewResult(txtWord.getText().toString());

            firework(findViewById(R.id.emitter));

            // Because showQuiz puts blanks back at once, the end of this move does not load a
            // second word.
            moveCatUp();
            showQuiz();
        }
    }

    /**
     * Fetches words that fit the blank count for the current word set, then shuffles them so each
     * run starts in a new order.
     */
    private void loadData() {
        data = General.dbHelper.getWords(poscount, General.toVocabType(General.WORD_SET));

        //shuffle data
        Collections.shuffle(data);
    }

    /**
     * Back returns to the main screen through goBack rather than just finishing this screen.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        // The countdowns, and the swaying of the bubbles left on screen, end with the screen.
        timer.cancel();
        timer_beginning.cancel();
        resetStage();
        super.onDestroy();
    }

    /**
     * Starts MainActivity in a new task and clears the old task, so this game screen is not left
     * on the back stack.
     */
    private void goBack() {
        Intent i = new Intent(FillBlankActivity.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Starts a new run from scratch: the score returns to 0, the words are reshuffled, the overlay
     * is hidden and the monkey goes back to the top before the first word.
     */
    private void replay() {
        word_num = 0;
        //update UI
        txtScore.setText("0");

        //replay it, randomly
        Collections.shuffle(data);

        currentIndex = -1;

        //hide animation overlay
        relOverlay.setVisibility(View.INVISIBLE);

        //reset cat
        moveCatToTheBeginning();
        imgCat.setBackgroundResource(R.drawable.monkey_happy);

        showQuiz();
    }

    /**
     * Cancels any pending monkey move and puts the monkey at y 0 with no animation; the one-shot
     * listener then removes itself so it does not fire on later moves.
     */
    private void moveCatToTheBeginning() {
        imgCat.animate().cancel();
        imgCat.animate().setDuration(0);
        imgCat.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imgCat.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        imgCat.animate().y(0);
    }

    /**
     * imgReplay either restarts after a loss or only hides the overlay and loads the next word
     * when the last word was solved; emiter1 is registered but has no case here, so its clicks do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgQuitGame:
                goBack();
                break;
            case R.id.imgReplay:
                if (foundWord == false) {
                    replay();
                } else {
                    //close overlay screen
                    //replay
                    relOverlay.setVisibility(View.INVISIBLE);
                    showQuiz();
                }
                break;
        }
    }

    /**
     * Per-word countdown that drives the progress bar from TIME_PER_WORD down to 0. When time runs
     * out, the monkey drops one step, and the end of that move loads the next word.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
            // The bar's range matches the timer in milliseconds, so each tick can set the
            // remaining time directly.
            progressBar.setMax((int) startTime);
            progressBar.setProgress((int) startTime);
        }

        @Override
        public void onFinish() {
            progressBar.setProgress(0);

            // Both flags must be false, so a finished game does not move the monkey again.
            if (foundResult == false) {
                if (game_over == false) {
                    //time is over, move cat down
                    time_over = true;
                    cancel();
                    moveCat(false);
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // After a game over the timer stops itself on its next tick, even if gameOver has not
            // cancelled it yet.
            if (game_over == true) {
                cancel();
            }
            progressBar.setProgress((int) millisUntilFinished);
        }
    }

    //===================================
    private class MyCountDownTimer_Beginning extends CountDownTimer {
        /**
         * The 3-second countdown shown before play begins.
         */
        public MyCountDownTimer_Beginning(long startTime, long interval) {
            super(startTime, interval);
        }

        /**
         * Hides the countdown and starts the game.
         */
        @Override
        public void onFinish() {
            cancel();
            txtCountDown.setText("0");
            relCountDown.setVisibility(View.INVISIBLE);

            startGame();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds rounded up: 2950 ms shows 3, 1950 ms shows 2 and 950 ms shows 1,
            // so the display never reads 0 while running.
            txtCountDown.setText(String.valueOf(millisUntilFinished / 1000 + 1));
        }
    }

    /**
     * Reads the container's size and the monkey's start position now that layout has run, then
     * shows the first word; showQuiz's grid maths depends on these values.
     */
    private void startGame() {
        imgCat.setVisibility(View.VISIBLE);

        //user can play now
        getTopYOfContainer();
        // Uses the real container width and height instead of the display size from onCreate, so
        // the balloons fit the container.
        MAX_Y = General.getLocation(relContent)[1] + relContent.getHeight();
        CONTAINER_HEIGHT = relContent.getHeight();
        SCREEN_WIDTH = relContent.getWidth();
        getInitialYofCat();
        showQuiz();
    }

    /**
     * Picks the monkey's face from its position: happy within two steps of the start, scared when
     * its bottom is within two steps of the bottom bar, and neutral otherwise. The scared check
     * comes last, so it wins if both apply.
     */
    private void changeMoodOfCat() {
        imgCat.setBackgroundResource(R.drawable.monkey);

        int[] uxy = General.getLocation(relBottom);
        int bottom = uxy[1];

        //get current position of the cat
        int[] xy = new int[2];
        imgCat.getLocationOnScreen(xy);

        //if cat is near its initial y, cat will be very very happy:)
        if (xy[1] - step_size * 2 < catInitialY) {
            imgCat.setBackgroundResource(R.drawable.monkey_happy);
        }

        if (xy[1] + imgCat.getHeight() + step_size * 2 >= bottom) {
            imgCat.setBackgroundResource(R.drawable.monkey_scared);
        }
    }

    /**
     * Moves the monkey one step_size up or down over 300 ms. Its end listener is where each move
     * is settled: a collision with the bottom bar ends the game; otherwise a finished word or a
     * timeout loads the next word.
     */
    private void moveCat(boolean up) {
        imgCat.animate().setDuration(300);
        // The view's animator is shared, so this listener replaces any one set by an earlier move.
        imgCat.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moving = false;
                changeMoodOfCat();
                // Touching the bottom bar is the only loss condition; game_over is set first so
                // that the word timer stops.
                if (General.CheckCollision(imgCat, relBottom)) {
                    game_over = true;
                    //game over
                    gameOver();
                } else {
                    //go to the next word once the current one is complete or the time is over
                    if (txtWord.getText().toString().contains("_") == false || time_over == true) {
                        // A wrong tap with time left ends here without changing the word; only a
                        // finished word or time_over moves on.
                        showQuiz();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // A negative translation moves the monkey up the screen, and a positive one moves it down.
        if (up) {
            imgCat.animate().translationYBy(-step_size);
        } else {
            imgCat.animate().translationYBy(step_size);
        }
    }
}
