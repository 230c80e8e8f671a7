/*
 * Runs a timed word game in which each round shows answer buttons and a progress bar that drains
 * over TIME_PER_WORD milliseconds. Each button holds a variant of the current word's first three
 * letters followed by the rest of the word. A correct pick scores a point and moves the cat image
 * up one step. A wrong pick or an expired timer moves the cat down one step. The cat's first
 * laid-out position is the top limit, and touching the bottom panel ends the game with an overlay
 * offering replay or quit. The flags moving, foundResult and game_over stop taps, timer callbacks
 * and animation ends from acting twice on one word.
 */
package com.ixtebex.englishvocabularybuilderfree;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apmem.tools.layouts.FlowLayout;

public class SaveCatActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Passed to General.permutation with each word's prefix when the answer buttons are built.
     */
    private int WORDS_COUNT = 8;
    /**
     * The screen height is split into this many cat steps; on a 1920 px tall display step_size is
     * 1920 / 5 = 384.
     */
    private int LEVELS_COUNT = 5;

    private int currentIndex;
    private RelativeLayout relOverlay,relBottom;
    private int step_size = 0;
    private MyCountDownTimer timer;
    /**
     * True from the moment an answer is taken until the cat's move ends, so extra taps in that
     * window are ignored.
     */
    private boolean moving = false;
    /**
     * Set on a correct answer and cleared by showQuiz; onFinish reads it so an answered word does
     * not also push the cat down.
     */
    private boolean foundResult = false;
    /**
     * Set by gameOver and cleared by replay; timer callbacks check it so no move happens after the
     * game ends.
     */
    private boolean game_over = false;
    private TextView bonusText;

    private int TIME_PER_WORD = 4000;
    private int TIMER_INTERVAL = 100;

    private ProgressBar progressBar;
    private FlowLayout buttonsContainer;
    private ArrayList<Word> data;
    private int word_num = 0;
    /**
     * Screen y of the cat's top edge at first layout; moving up is refused when it would go above
     * this.
     */
    private int catInitialY;
    private ImageView imgCat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savecat);

        General.createDBHelper(this);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        step_size = size.y / LEVELS_COUNT;

        this.buttonsContainer = findViewById(R.id.flowButtons);
        imgCat = findViewById(R.id.imgCat);
        relBottom = findViewById(R.id.relBottom);
        progressBar = findViewById(R.id.progressBar);
        relOverlay = findViewById(R.id.relOverlay);
        bonusText = findViewById(R.id.bonusText);

        findViewById(R.id.imgReplay).setOnClickListener(this);
        findViewById(R.id.imgQuitGame).setOnClickListener(this);

        // Read once the cat is laid out and before any animation, so catInitialY is the top limit
        // the cat is never moved past.
        imgCat.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imgCat.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getInitialYofCat();
            }
        });

        // Must come after progressBar is found, because the constructor sets the bar, and before
        // showQuiz, which starts this timer.
        timer = new MyCountDownTimer(TIME_PER_WORD,TIMER_INTERVAL);
        // addButton reads button_bgrs, so the map has to exist before the first showQuiz.
        initButtonBgrs();
        loadData();
        // showQuiz increments before reading, so -1 makes the first word index 0.
        currentIndex = -1;
        showQuiz();
        setupOverlayscreen();
        relOverlay.setVisibility(View.INVISIBLE);
    }

    private void getInitialYofCat() {
        int[] loc = new int[2];
        imgCat.getLocationOnScreen(loc);
        catInitialY = loc[1];
    }

    /**
     * Background drawables keyed 0 to 5; showQuiz cycles the key, so the seventh button reuses key
     * 0.
     */
    private static HashMap<Integer, Integer> button_bgrs;
    private void initButtonBgrs(){

        button_bgrs = new HashMap<>();
        button_bgrs.put(0,R.drawable.button1);
        button_bgrs.put(1,R.drawable.button2);
        button_bgrs.put(2,R.drawable.button3);
        button_bgrs.put(3,R.drawable.button4);
        button_bgrs.put(4,R.drawable.button5);
        button_bgrs.put(5,R.drawable.button6);

    }


    /**
     * Each button passes its own text to validateAnswer, so the text is what gets checked.
     */
    private void addButton(String name, int res){
        Button button = new Button(this);
        button.setText(name);

        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        button.setTextColor(Color.WHITE);
        button.setPadding(50,0,50,0);
        button.setBackgroundResource(res);

        FlowLayout.LayoutParams flowLayoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        flowLayoutParams.setMargins(10,10,3,4);
        button.setLayoutParams(flowLayoutParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button button = (Button) view;
                String name = button.getText().toString();
                validateAnswer(name);

            }
        });
        this.buttonsContainer.addView(button);
    }

    private void validateAnswer(String name){
        if (moving) return;

        moving = true;
        // The old word's timer stops before any path below can start the next word's timer, so a
        // pending onFinish cannot also push the cat down.
        timer.cancel();

        // Accepted if it matches the current word ignoring case, or if General.dbHelper.wordExists
        // returns true for it.
        if (name.equalsIgnoreCase(data.get(currentIndex).word) || General.dbHelper.wordExists(name)){
            foundResult = true;
            word_num++;

            General.updateScore(this,General.WORD_SET,1,General.GAME_MIXED_WORD,word_num);
            ((TextView)findViewById(R.id.score)).setText(String.valueOf(word_num));
            int[] loc = new int[2];
            imgCat.getLocationOnScreen(loc);
            // At the top, a move would cross the limit, so the cat stays and the next word is
            // shown at once. Example: catInitialY 200, cat at 500, step 384 gives 116 < 200.
            // moving is cleared here because no animation end will clear it.
            if (loc[1] - step_size < catInitialY) {
                moving = false;
                showQuiz();
            }
            else {
                moveCat(true);
            }
        }
        else{
            moveCat(false);
        }
    }

    /**
     * Animates the cat one step over 300 ms. When the move ends, the listener clears moving,
     * updates the face, ends the game on contact with relBottom, and shows the next word.
     */
    private void moveCat(boolean up){
        imgCat.animate().setDuration(300);
        imgCat.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                moving = false;
                changeMoodOfCat();

                if (General.CheckCollision(imgCat,relBottom)){
                    gameOver();
                }
                showQuiz();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        if (up) {
            // Negative y is up the screen.
            imgCat.animate().translationYBy(-step_size);
        }
        else{
            imgCat.animate().translationYBy(step_size);
        }
    }

    /**
     * Shows the plain face by default. It shows the happy face when one more step up would cross
     * the top limit. It shows the scared face when one more step down would reach relBottom; this
     * check runs last, so it wins if both hold.
     */
    private void changeMoodOfCat(){
        imgCat.setBackgroundResource(R.drawable.monkey);

        int[] loc = General.getLocation(relBottom);
        int y1 = loc[1];
        loc = new int[2];

        imgCat.getLocationOnScreen(loc);
        if (loc[1] - step_size < catInitialY)
            imgCat.setBackgroundResource(R.drawable.monkey_happy);

        // The cat's bottom edge plus one step, compared with the y read from relBottom.
        if (loc[1] + imgCat.getHeight() + step_size >= y1)
            imgCat.setBackgroundResource(R.drawable.monkey_scared);
    }

    private void setupOverlayscreen(){
        ((TextView)findViewById(R.id.correctText)).setTypeface(FontCache.get(General.FONT_BOLD,this));
        ((TextView)findViewById(R.id.bonusText)).setTypeface(FontCache.get(General.FONT_BOLD,this));
        findViewById(R.id.wrongicon).setVisibility(View.VISIBLE);
    }

    /**
     * Stops the countdown and shows the final count on the overlay.
     */
    private void gameOver(){
        game_over = true;
        timer.cancel();
        // Only a count of 1 takes the singular.
        bonusText.setText(word_num + (word_num == 1 ? " WORD":" WORDS"));
        relOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Drives progressBar: the bar's maximum and starting value are the full duration, and each
     * tick sets it to the time left.
     */
    private class MyCountDownTimer extends CountDownTimer{

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            progressBar.setMax((int)millisInFuture);
            progressBar.setProgress((int)millisInFuture);
        }

        @Override
        public void onTick(long l) {
            // Once the game is over the countdown stops; the bar is still updated for this tick.
            if (game_over){
                cancel();
            }

            progressBar.setProgress((int)l);

        }

        @Override
        public void onFinish() {
            progressBar.setProgress(0);
            // Time ran out with no correct answer, so it counts as a wrong one and the cat moves
            // down.
            if (!foundResult && !game_over){
                cancel();
                moveCat(false);
            }
        }
    }

    /**
     * Picks the next word and rebuilds the buttons. After the last word it wraps and reshuffles:
     * with 10 words, index 9 resets to -1 and then becomes 0.
     */
    private void showQuiz(){
        if (currentIndex >= data.size()-1){
            currentIndex = -1;
            Collections.shuffle(data);
        }

        // After the wrap this holds unless data is empty. With an empty list, -1 < -1 is false, so
        // no buttons appear and the timer does not start.
        if (currentIndex < data.size()-1) {
            currentIndex++;

            foundResult = false;
            ArrayList<String> tmp_data = new ArrayList<>();

            String full_word = data.get(currentIndex).word;

            // Short words are scrambled whole. Longer words scramble only their first three
            // letters: "table" gives variants of "tab", each followed by "le".
            if (full_word.length() <= 3){

                General.permutation(full_word, tmp_data, WORDS_COUNT);
                Collections.shuffle(tmp_data);

                this.buttonsContainer.removeAllViews();
                int btn_index = -1;
                for (int i=0; i < tmp_data.size(); i++){

                    String word = tmp_data.get(i);
                    btn_index++;
                    if (btn_index >= button_bgrs.size()){
                        btn_index = 0;
                    }
                    addButton(word,button_bgrs.get(btn_index));

                }

            }
            else {

                String word1 = full_word.substring(0, 3);
                General.permutation(word1, tmp_data, WORDS_COUNT);

                String word2 = full_word.substring(3, full_word.length());
                Collections.shuffle(tmp_data);

                this.buttonsContainer.removeAllViews();
                int btn_index = -1;
                for (int i=0; i < tmp_data.size(); i++){

                    String word = tmp_data.get(i) + word2;
                    btn_index++;
                    if (btn_index >= button_bgrs.size()){
                        btn_index = 0;
                    }
                    addButton(word,button_bgrs.get(btn_index));

                }
            }

            // Each word restarts the countdown from the full time.
            this.timer.start();

        }
    }

    private void loadData(){
        // Loaded once; replay reshuffles this same list instead of reloading it.
        this.data = General.dbHelper.getWords(3,General.toVocabType(General.WORD_SET));
        Collections.shuffle(this.data);

    }

    private void goBack(){
        Intent intent = new Intent(SaveCatActivity.this, MainActivity.class);
        // Starts MainActivity in a new task and clears the old one, so this screen is not returned
        // to with back.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the game through the same path as the quit icon.
        goBack();
    }

    @Override
    protected void onDestroy() {
        // The word's countdown ends with the screen.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Only the overlay's replay and quit icons are routed here; answer buttons have their own
        // listeners.
        switch (view.getId()){

            case R.id.imgReplay:
                replay();
                break;
            case R.id.imgQuitGame:
                goBack();
                break;

        }
    }

    /**
     * Resets the score and flags, moves the cat back instantly, and starts a new round from a
     * reshuffled list.
     */
    private void replay(){
        game_over = false;
        word_num = 0;
        ((TextView)findViewById(R.id.score)).setText("0");
        Collections.shuffle(this.data);
        currentIndex = -1;
        relOverlay.setVisibility(View.INVISIBLE);

        imgCat.animate().cancel();
        imgCat.animate().setDuration(0);
        // Replacing moveCat's listener keeps its handler (next quiz, collision check) from running
        // when the reset move ends. This listener then removes itself.
        imgCat.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                imgCat.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // y is relative to the parent, so this puts the cat at the parent's top edge.
        imgCat.animate().y(0);
        // Happy face, matching the top position the cat was just moved to.
        imgCat.setBackgroundResource(R.drawable.monkey_happy);
        showQuiz();

    }
}
