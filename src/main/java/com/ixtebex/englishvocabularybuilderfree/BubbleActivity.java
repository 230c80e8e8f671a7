package com.ixtebex.englishvocabularybuilderfree;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Word balloon game: balloons carrying a word and its misspellings rise through the play area.
 * Tapping the right spelling scores; a wrong balloon, or the right one leaving the top untapped,
 * is a wrong bubble, and MAX_WRONG_BUBBLES of them end the game.
 */
public class BubbleActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Five wrong bubbles end a game. A flight lasts ten seconds, and BUBBLE_HEIGHT is in dp and
     * turned into pixels for each balloon.
     */
    private int MAX_WRONG_BUBBLES = 5;
    private int DURATION_FLYING = 10000;
    private int BUBBLE_HEIGHT = 60;

    private ArrayList<Word> data;
    private int currentIndex;
    private int poscount;
    private int word_num = 0;
    private int bubbles_wrong = 0;
    private int[] button_bgrs = {R.drawable.balloon_blue, R.drawable.balloon_green, R.drawable.balloon_red, R.drawable.balloon_yellow, R.drawable.balloon_purple};

    private RelativeLayout relContent, relOverlay;
    private TextView txtScore, bonusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble);

        // 1 is the easy level and 2 the hard one: it picks the word lengths and the best score.
        poscount = getIntent().getExtras().getInt("poscount");
        General.createDBHelper(this);

        relContent = findViewById(R.id.relContent);
        relOverlay = findViewById(R.id.relOverlay);
        txtScore = findViewById(R.id.score);
        bonusText = findViewById(R.id.bonusText);
        General.setFont(this, General.FONT_BOLD, txtScore, bonusText, (TextView) findViewById(R.id.correctText));

        findViewById(R.id.imgReplay).setOnClickListener(this);
        findViewById(R.id.imgQuitGame).setOnClickListener(this);
        relOverlay.setVisibility(View.INVISIBLE);

        loadData();
        // -1 so that the first showQuiz moves to index 0.
        currentIndex = -1;

        // The balloons rise through the play area's height, so the first round waits for its layout.
        relContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                relContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showQuiz();
            }
        });
    }

    private void loadData() {
        data = General.dbHelper.getWords(poscount, General.toVocabType(General.WORD_SET));
        Collections.shuffle(data);
    }

    /**
     * Shows the next word as one balloon among its misspellings, each in its own column. After the
     * last word the list is reshuffled and play starts again from the first.
     */
    private void showQuiz() {
        if (currentIndex >= data.size() - 1) {
            currentIndex = -1;
            Collections.shuffle(data);
        }
        currentIndex++;
        // The last round's balloons go first, with their listeners removed, so the right one
        // cannot also count as missed.
        resetStage();

        String word = data.get(currentIndex).word;
        ArrayList<String> words = General.getMixedWords(word);
        words.add(word);
        Collections.shuffle(words);

        // Integer division: four words on a 1000-pixel area give 250-pixel columns, and any
        // remainder stays empty at the right.
        int columnWidth = relContent.getWidth() / words.size();
        for (int i = 0; i < words.size(); i++) {
            addBubble(words.get(i), i * columnWidth, columnWidth, words.get(i).equals(word));
        }
    }

    private void addBubble(String text, int x, int width, final boolean correct) {
        Button btn = new Button(this);
        btn.setBackgroundResource(button_bgrs[General.getRandomInt(0, button_bgrs.length - 1)]);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btn.setText(text);

        int height = General.toPixels(this, BUBBLE_HEIGHT);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(width, height);
        rparams.setMargins(x, 0, 0, 0);
        btn.setLayoutParams(rparams);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A right tap starts the next round at once, and resetStage there cancels this
                // balloon's flight before it can end.
                if (correct) {
                    word_num++;
                    // Saved after every right tap with the running total; updateScore keeps the
                    // best.
                    General.updateScore(BubbleActivity.this, General.WORD_SET, poscount, General.GAME_WORD_BALLOON, word_num);
                    txtScore.setText(String.valueOf(word_num));
                    showQuiz();
                } else {
                    wrongBubble();
                }
            }
        });

        // From the bottom of the play area until the balloon has left its top.
        ObjectAnimator anim = ObjectAnimator.ofFloat(btn, "translationY", relContent.getHeight() - height, -height);
        anim.setDuration(DURATION_FLYING);
        anim.setInterpolator(new LinearInterpolator());
        // Only the right balloon counts as missed when its flight ends; wrong ones simply leave
        // the top.
        if (correct) {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    wrongBubble();
                }
            });
        }
        // resetStage reaches each animator through this tag and casts every child's tag, so
        // relContent must hold only balloons.
        btn.setTag(anim);
        relContent.addView(btn);
        anim.start();
    }

    /**
     * Stops every balloon of the round without its end listener, then clears the play area.
     */
    private void resetStage() {
        for (int i = 0; i < relContent.getChildCount(); i++) {
            ObjectAnimator anim = (ObjectAnimator) relContent.getChildAt(i).getTag();
            // Listeners go before cancel, because cancel also ends the animation and would count a
            // wrong bubble and start another round.
            anim.removeAllListeners();
            anim.cancel();
        }
        relContent.removeAllViews();
    }

    private void wrongBubble() {
        bubbles_wrong++;
        // >= so the fifth wrong bubble ends the game; replay sets the count back to 0.
        if (bubbles_wrong >= MAX_WRONG_BUBBLES) {
            gameOver();
        } else {
            showQuiz();
        }
    }

    private void gameOver() {
        // Stops every flight, so no balloon can count once the overlay is shown.
        resetStage();
        // The singular is used for exactly one: 0 WORDS, 1 WORD, 2 WORDS.
        bonusText.setText(word_num + (word_num == 1 ? " WORD" : " WORDS"));
        relOverlay.setVisibility(View.VISIBLE);
    }

    private void replay() {
        word_num = 0;
        bubbles_wrong = 0;
        txtScore.setText("0");
        // A new order for each game; showQuiz then starts at index 0.
        Collections.shuffle(data);
        currentIndex = -1;
        relOverlay.setVisibility(View.INVISIBLE);
        showQuiz();
    }

    @Override
    public void onBackPressed() {
        General.startAct(this, MainActivity.class);
    }

    @Override
    protected void onDestroy() {
        // A balloon still rising would otherwise end its flight on a closed screen.
        resetStage();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgReplay:
                replay();
                break;
            case R.id.imgQuitGame:
                General.startAct(this, MainActivity.class);
                break;
        }
    }
}
