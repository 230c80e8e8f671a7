/*
 * Static helpers and process-wide state for the vocabulary games: best scores per word group and
 * game, dialog builders, view geometry, unit conversion, the combinatorics used to build letter
 * puzzles, and zip extraction into external storage. updateScore raises one of thirty score fields
 * and then calls saveInstance, which turns every field into key=value lines and writes them
 * through writeInternalFile; readInternalFileByLines gives back such a file's lines. dbHelper
 * stays null until createDBHelper runs, so that call must come before any use of the field. Group
 * numbers 0 to 4 name the same word groups in updateScore and toVocabType.
 */
package com.ixtebex.englishvocabularybuilderfree;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class General {

    /**
     * Font file paths for setFont and FontCache.get. showAlert passes the same strings as literals
     * rather than reading these fields, so editing a field here does not change that dialog.
     */
    public static String FONT_HEAVY = "fonts/Poppins-SemiBold.ttf";
    public static String FONT_BOLD = "fonts/Poppins-Medium.ttf";
    public static String FONT_REGULAR = "fonts/Poppins-Regular.ttf";

    /**
     * Stored first, under the key word_set, by saveInstance.
     */
    public static int WORD_SET;

    /**
     * Best scores, which only updateScore raises. Suffixes follow game and level: easy1 is Mixed
     * Word, easy2 and hard2 are Save Monkey levels 1 and 2, easy3 and hard3 are Word Balloon
     * levels 1 and 2, and _4 is Listening. Since each starts at 0, a score only replaces it if it
     * is above 0. This block is group 0.
     */
    public static int frequent_easy1_score = 0;
    public static int frequent_easy2_score = 0;
    public static int frequent_easy3_score = 0;
    public static int frequent_hard2_score = 0;
    public static int frequent_hard3_score = 0;
    public static int frequent_4_score = 0;

    /**
     * Group 1 in updateScore.
     */
    public static int ielts_easy1_score = 0;
    public static int ielts_easy2_score = 0;
    public static int ielts_easy3_score = 0;
    public static int ielts_hard2_score = 0;
    public static int ielts_hard3_score = 0;
    public static int ielts_4_score = 0;

    /**
     * Group 2 in updateScore.
     */
    public static int toeic_easy1_score = 0;
    public static int toeic_easy2_score = 0;
    public static int toeic_easy3_score = 0;
    public static int toeic_hard2_score = 0;
    public static int toeic_hard3_score = 0;
    public static int toeic_4_score = 0;

    /**
     * Group 3 in updateScore.
     */
    public static int toefl_easy1_score = 0;
    public static int toefl_easy2_score = 0;
    public static int toefl_easy3_score = 0;
    public static int toefl_hard2_score = 0;
    public static int toefl_hard3_score = 0;
    public static int toefl_4_score = 0;

    /**
     * Group 4 in updateScore.
     */
    public static int kid_easy1_score = 0;
    public static int kid_easy2_score = 0;
    public static int kid_easy3_score = 0;
    public static int kid_hard2_score = 0;
    public static int kid_hard3_score = 0;
    public static int kid_4_score = 0;

    /**
     * Null until createDBHelper assigns it; each call replaces the previous instance.
     */
    public static DBHelper dbHelper;
    /**
     * File name inside the app's internal files directory, joined there by createDBHelper.
     */
    public static final String DB_NAME = "data2.db";
    /**
     * Written by saveInstance, relative to the internal files directory.
     */
    public static final String INSTANCE_FILE = "instance.txt";

    public static String EXTERNAL_PATH_VOCAB_ = "v_";

    public static final String AD_APP_ID =  "ca-app-pub-0000000000000000~0000000000";
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";

    /**
     * Both ends are included. For min 2 and max 5, nextInt(4) gives 0..3, and adding 2 gives 2..5.
     * max must be at least min, or the bound passed to nextInt is not positive and Random throws.
     */
    public static int getRandomInt(int min, int max)
    {
        // A new Random on each call; results are independent draws and are not reproducible.
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * Game ids that updateScore compares against to pick the score field.
     */
    public static final int GAME_MIXED_WORD = 1;
    public static final int GAME_SAVE_MONKEY = 2;
    public static final int GAME_WORD_BALLOON = 3;

    public static final int GAME_LISTENING = 4;

    /**
     * Appends the distinct letter orders of str to generatedStrings, stopping once the list holds
     * max entries. Entries already in the list count toward max and also block duplicates.
     */
    public static void permutation(String str, ArrayList<String> generatedStrings, int max) {
        permutation("", str, generatedStrings, max);
    }

    /**
     * Builds each permutation by moving one remaining character of str onto prefix per level, so a
     * full result appears when str is empty.
     */
    private static void permutation(String prefix, String str, ArrayList<String> generatedStrings, int max) {
        int n = str.length();
        if (n == 0) {
            // The contains check drops repeats that come from equal letters. For "aab" the six
            // orderings reduce to three strings: "aab", "aba", "baa".
            if(!generatedStrings.contains(prefix)) generatedStrings.add(prefix);
        } else {
            // The cap is checked before branching. A call with one character left adds at most one
            // string, so once a branch passes this test with size below max, the list ends at max
            // at most.
            if(generatedStrings.size() >= max) return;
            // Each branch removes character i from str and appends it to prefix, giving n branches
            // per level and n! leaves before duplicates are dropped.
            for (int i = 0; i < n; i++)
                permutation(prefix + str.charAt(i), str.substring(0, i) + str.substring(i + 1, n), generatedStrings, max);
        }
    }

    /**
     * Returns n distinct values from min..max inclusive in random order. n must not exceed max -
     * min + 1, or list.get runs past the end. For min 0, max 3 and n 2, the result is two
     * different numbers out of 0..3.
     */
    public static int[] getDifferRandomPositions(int min, int max, int n)
    {
        int [] result = new int[n];
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = min; i < max + 1; i ++)
        {
            list.add(i);
        }

        // Shuffling the whole range and then taking a prefix gives distinct values without
        // retries.
        Collections.shuffle(list);

        for (int i = 0; i < n; i ++)
        {
            result[i] = list.get(i);
        }

        return result;
    }

    /**
     * Returns every k-element combination of superSet, picked by position, in lexicographic order
     * of the positions. For length 4 and k 2 the positions run [0,1], [0,2], [0,3], [1,2], [1,3],
     * [2,3], which is six arrays. Equal values at different positions give equal arrays.
     */
    public static List<int[]> getDiffSubsets(int[] superSet, int k) {
        List<int[]> res = new ArrayList<int[]>();
        // subset holds positions into superSet, not values; getSubset maps positions to values.
        int[] subset = new int[k];

        // More picks than elements gives an empty list. When k is 0 the loop below finds no slot,
        // so the result is one empty array.
        if(k > superSet.length) return res;

        // Starts from the first combination, positions 0..k-1.
        for (int i = 0; i < k; i++) {
            subset[i] = i;
        }

        res.add(getSubset(superSet, subset));
        while (true) {
            int i;
            // Finds the rightmost slot that can still move. Slot i can reach at most length - k +
            // i, which leaves room for the slots after it.
            for (i = k - 1; i >= 0; i--) {
                if (subset[i] < superSet.length - k + i) {
                    break;
                }
            }

            // No movable slot means the last combination, for example [2,3] for length 4, has
            // already been added.
            if (i < 0) {
                break;
            } else {
                // Moving slot i up by one and packing the slots after it directly behind it gives
                // the next combination. From [0,3] this makes [1,2].
                subset[i]++;
                for (++i; i < k; ++i) {
                    subset[i] = subset[i - 1] + 1;
                }
                res.add(getSubset(superSet, subset));
            }
        }

        return res;
    }

    /**
     * Copies input[subset[i]] for each position, so changing the returned array never touches
     * superSet.
     */
    private static int[] getSubset(int[] input, int[] subset) {
        int[] result = new int[subset.length];
        for (int i = 0; i < subset.length; i++)
            result[i] = input[subset[i]];
        return result;
    }

    /**
     * Returns up to 3 different misspellings of origin, each made by swapping one pair of
     * neighbouring letters, taken in random order. A swap of two equal letters is skipped, since it
     * gives origin back.
     */
    public static ArrayList<String> getMixedWords(String origin)
    {
        ArrayList<String> result = new ArrayList<String>();
        // Positions 0..length-2 are every left index of a neighbouring pair, all taken in a random
        // order. A one-letter word gives no positions and an empty result.
        for (int pos : getDifferRandomPositions(0, origin.length() - 2, origin.length() - 1)) {
            String char1 = String.valueOf(origin.charAt(pos));
            String char2 = String.valueOf(origin.charAt(pos + 1));
            // Swaps the letters at pos and pos+1. For "book" at pos 0 this gives "obok"; at pos 1
            // it gives "book" again, which is skipped.
            String mixed = origin.substring(0, pos) + char2 + char1 + origin.substring(pos + 2);
            // All positions are still visited after three results, but nothing more is added.
            if (result.size() < 3 && !mixed.equals(origin) && !result.contains(mixed)) result.add(mixed);
        }

        return result;
    }

    /**
     * Converts dp to pixels, adding 0.5 before truncating so the result is rounded. At density
     * 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
     */
    public static int toPixels(Context context,int dp){
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Shows the level selector with no handlers; callers wire its views through the returned
     * dialog.
     */
    public static Dialog showLevelSelectorDialog(Context context)
    {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog2);
        dialog.setContentView(R.layout.dialog_levelselector);
        dialog.show();

        return dialog;
    }

    /**
     * Both the yes and the no button close the dialog unless a caller sets its own handler on the
     * returned dialog.
     */
    public static Dialog showCustomDialog(Context context, final String yes, String msg, int height)
    {
        // The yes text parameter is not applied to any view here; only msg is set.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.custom_dialog);

        TextView message = dialog.findViewById(R.id.message);
        message.setTypeface(FontCache.get("fonts/Dosis-Regular.ttf", context));
        message.setText(msg);

        TextView btnYES = dialog.findViewById(R.id.btnYES);
        btnYES.setTypeface(FontCache.get("fonts/Dosis-Bold.ttf", context));

        TextView btnNO = dialog.findViewById(R.id.btnNO);
        btnNO.setTypeface(FontCache.get("fonts/Dosis-Bold.ttf", context));

        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };
        btnYES.setOnClickListener(dismiss);
        btnNO.setOnClickListener(dismiss);

        RelativeLayout relDialog = dialog.findViewById(R.id.relDialog);
        ViewGroup.LayoutParams layoutParams = relDialog.getLayoutParams();
        // height is in dp. The layout params object is changed in place, so the new height applies
        // when the dialog is first laid out during show.
        layoutParams.height = toPixels(context, height);

        // A transparent window background lets only the custom layout's own drawing show around
        // the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        return dialog;
    }

    /**
     * Only the no button gets a handler here. The yes button does nothing until the caller sets a
     * listener on the returned dialog, and the height is fixed at 110 dp.
     */
    public static Dialog showUpgradeDialog(Context context)
    {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_upgrade);

        TextView message = dialog.findViewById(R.id.message);
        message.setTypeface(FontCache.get("fonts/Dosis-Regular.ttf", context));

        TextView btnYES = dialog.findViewById(R.id.btnYES);
        btnYES.setTypeface(FontCache.get("fonts/Dosis-Bold.ttf", context));

        TextView btnNO = dialog.findViewById(R.id.btnNO);
        btnNO.setTypeface(FontCache.get("fonts/Dosis-Bold.ttf", context));
        btnNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        RelativeLayout relDialog = dialog.findViewById(R.id.relDialog);
        ViewGroup.LayoutParams layoutParams = relDialog.getLayoutParams();
        layoutParams.height = toPixels(context, 110);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        return dialog;
    }

    /**
     * Single-button alert that shows title as its message text and closes when the button is
     * pressed.
     */
    public static Dialog showAlert(Context context, String title, int height)
    {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.custom_alert);

        TextView messageTxt = dialog.findViewById(R.id.message);
        messageTxt.setTypeface(FontCache.get("fonts/Poppins-Regular.ttf", context));
        messageTxt.setText(title);

        TextView btnYES = dialog.findViewById(R.id.btnYES);
        btnYES.setTypeface(FontCache.get("fonts/Poppins-Medium.ttf", context));

        RelativeLayout relDialog = dialog.findViewById(R.id.relDialog);
        ViewGroup.LayoutParams layoutParams = relDialog.getLayoutParams();
        layoutParams.height = toPixels(context, height);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Points the helper at a database file in internal storage. It must run before anything reads
     * dbHelper.
     */
    public static void createDBHelper(Context context)
    {
        String destPath = context.getFilesDir().getPath() + File.separator + DB_NAME;

        dbHelper = new DBHelper(context, destPath, null, DBHelper.DB_VERSION);
    }

    /**
     * Measures the first view and checks whether its right edge reaches the second view's left x
     * on screen. Only the horizontal axis is compared.
     */
    public static boolean isViewOverlapping(View firstView, View secondView) {
        int[] firstPosition = new int[2];
        int[] secondPosition = new int[2];

        firstView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        firstView.getLocationOnScreen(firstPosition);
        secondView.getLocationOnScreen(secondPosition);

        // Uses the measured width from the call above rather than the laid-out width.
        int r = firstPosition[0] + firstView.getMeasuredWidth(); // Right edge of the first view

        // An x of 0 for either value makes the result false, so a view sitting at the left screen
        // edge never counts as overlapping.
        return r >= secondPosition[0] && r != 0 && secondPosition[0] != 0;
    }

    /**
     * Screen-space bounds from the view's laid-out width and height.
     */
    private static Rect getRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static int[] getLocation(View view)
    {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Rect.intersect is true only when the areas share a region; edges that just touch do not
     * count. It shrinks rect1 to the overlap, but rect1 is a local copy.
     */
    public static boolean CheckCollision(View view1, View view2) {
        Rect rect1 = getRect(view1);
        Rect rect2 = getRect(view2);
        return rect1.intersect(rect2);
    }

    public static Spanned toHtml(String str)
    {
        // Android N and later need the mode argument; FROM_HTML_MODE_LEGACY keeps the older
        // parsing of the single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(str);
        }
    }

    /**
     * Serialises WORD_SET and all thirty score fields as key=value lines in a fixed order, then
     * replaces the whole instance file.
     */
    public static void saveInstance(Context context)
    {
        String data = "";

        // Keys are the field names in lower case, so renaming a key changes the stored format.
        data += "word_set=" + WORD_SET + "\n";

        data += "frequent_easy1_score=" + frequent_easy1_score + "\n";
        data += "frequent_easy2_score=" + frequent_easy2_score + "\n";
        data += "frequent_easy3_score=" + frequent_easy3_score + "\n";
        data += "frequent_hard2_score=" + frequent_hard2_score + "\n";
        data += "frequent_hard3_score=" + frequent_hard3_score + "\n";
        data += "frequent_4_score=" + frequent_4_score + "\n";

        data += "ielts_easy1_score=" + ielts_easy1_score + "\n";
        data += "ielts_easy2_score=" + ielts_easy2_score + "\n";
        data += "ielts_easy3_score=" + ielts_easy3_score + "\n";
        data += "ielts_hard2_score=" + ielts_hard2_score + "\n";
        data += "ielts_hard3_score=" + ielts_hard3_score + "\n";
        data += "ielts_4_score=" + ielts_4_score + "\n";

        data += "toeic_easy1_score=" + toeic_easy1_score + "\n";
        data += "toeic_easy2_score=" + toeic_easy2_score + "\n";
        data += "toeic_easy3_score=" + toeic_easy3_score + "\n";
        data += "toeic_hard2_score=" + toeic_hard2_score + "\n";
        data += "toeic_hard3_score=" + toeic_hard3_score + "\n";
        data += "toeic_4_score=" + toeic_4_score + "\n";

        data += "toefl_easy1_score=" + toefl_easy1_score + "\n";
        data += "toefl_easy2_score=" + toefl_easy2_score + "\n";
        data += "toefl_easy3_score=" + toefl_easy3_score + "\n";
        data += "toefl_hard2_score=" + toefl_hard2_score + "\n";
        data += "toefl_hard3_score=" + toefl_hard3_score + "\n";
        data += "toefl_4_score=" + toefl_4_score + "\n";

        data += "kid_easy1_score=" + kid_easy1_score + "\n";
        data += "kid_easy2_score=" + kid_easy2_score + "\n";
        data += "kid_easy3_score=" + kid_easy3_score + "\n";
        data += "kid_hard2_score=" + kid_hard2_score + "\n";
        data += "kid_hard3_score=" + kid_hard3_score + "\n";
        data += "kid_4_score=" + kid_4_score + "\n";

        writeInternalFile(context, INSTANCE_FILE, data);
    }

    /**
     * Overwrites the file in internal storage. Write errors are swallowed, so the caller cannot
     * tell whether the data was saved; the writer is closed either way.
     */
    public static void writeInternalFile(Context context, String path, String data)
    {
        try {
            // path is relative to the internal files directory. If a folder in it does not exist,
            // FileWriter throws, and that error is swallowed below.
            File fileDir = new File(context.getFilesDir().getPath() + File.separator + path);
            BufferedWriter bw = new BufferedWriter(new FileWriter(fileDir));

            try {
                bw.write(data);
            } finally {
                bw.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Returns the file's lines without line terminators, an empty list for an empty file, and null
     * if the file cannot be opened or read.
     */
    public static ArrayList<String> readInternalFileByLines(Context context, String path)
    {
        ArrayList<String> data = null;

        try {
            File fileDir = new File(context.getFilesDir().getPath() + File.separator + path);
            BufferedReader br = new BufferedReader(new FileReader(fileDir));

            data = new ArrayList<String>();

            String line;
            while ((line = br.readLine()) != null)
                data.add(line);

            br.close();
        } catch (Exception e) {
            // Any failure discards lines already read, so a caller never gets a partial list.
            return null;
        }

        return data;
    }

    /**
     * Applies one cached typeface to every view given; passing no views does nothing.
     */
    public static void setFont(Context context, String path, TextView...views)
    {
        for (TextView v : views) v.setTypeface(FontCache.get(path, context));
    }

    /**
     * Keeps the highest score per group, game and level, then saves all scores every time, even
     * when nothing changed. Mixed Word records only level 1, and Listening ignores level. Unknown
     * combinations are not stored.
     */
    public static void updateScore(Context context, int group, int level, int game, int score)
    {
        // Group 0 uses the frequent_ fields, 1 ielts_, 2 toeic_, 3 toefl_ and 4 kid_. The same
        // nesting repeats for each group.
        if(group == 0){
            if(game == GAME_MIXED_WORD){
                // Mixed Word only keeps level 1 scores; any other level leaves the field as it is.
                if(level == 1 && General.frequent_easy1_score < score) General.frequent_easy1_score = score;
            }else if(game == GAME_SAVE_MONKEY){
                if(level == 1){
                    if(General.frequent_easy2_score < score) General.frequent_easy2_score = score;
                }else if(level == 2){
                    // Level 2 of Save Monkey goes to the hard2 field; levels other than 1 and 2
                    // are ignored.
                    if(General.frequent_hard2_score < score) General.frequent_hard2_score = score;
                }
            }else if(game == GAME_WORD_BALLOON){
                if(level == 1){
                    if(General.frequent_easy3_score < score) General.frequent_easy3_score = score;
                }else if(level == 2){
                    if(General.frequent_hard3_score < score) General.frequent_hard3_score = score;
                }
            }else if(game == GAME_LISTENING){
                // Listening has one field per group whatever the level.
                if(General.frequent_4_score < score) General.frequent_4_score = score;
            }
        }else if(group == 1){
            if(game == GAME_MIXED_WORD){
                if(level == 1 && General.ielts_easy1_score < score) General.ielts_easy1_score = score;
            }else if(game == GAME_SAVE_MONKEY){
                if(level == 1){
                    if(General.ielts_easy2_score < score) General.ielts_easy2_score = score;
                }else if(level == 2){
                    if(General.ielts_hard2_score < score) General.ielts_hard2_score = score;
                }
            }else if(game == GAME_WORD_BALLOON){
                if(level == 1){
                    if(General.ielts_easy3_score < score) General.ielts_easy3_score = score;
                }else if(level == 2){
                    if(General.ielts_hard3_score < score) General.ielts_hard3_score = score;
                }
            }else if(game == GAME_LISTENING){
                if(General.ielts_4_score < score) General.ielts_4_score = score;
            }
        }else if(group == 2){
            if(game == GAME_MIXED_WORD){
                if(level == 1 && General.toeic_easy1_score < score) General.toeic_easy1_score = score;
            }else if(game == GAME_SAVE_MONKEY){
                if(level == 1){
                    if(General.toeic_easy2_score < score) General.toeic_easy2_score = score;
                }else if(level == 2){
                    if(General.toeic_hard2_score < score) General.toeic_hard2_score = score;
                }
            }else if(game == GAME_WORD_BALLOON){
                if(level == 1){
                    if(General.toeic_easy3_score < score) General.toeic_easy3_score = score;
                }else if(level == 2){
                    if(General.toeic_hard3_score < score) General.toeic_hard3_score = score;
                }
            }else if(game == GAME_LISTENING){
                if(General.toeic_4_score < score) General.toeic_4_score = score;
            }
        }else if(group == 3){
            if(game == GAME_MIXED_WORD){
                if(level == 1 && General.toefl_easy1_score < score) General.toefl_easy1_score = score;
            }else if(game == GAME_SAVE_MONKEY){
                if(level == 1){
                    if(General.toefl_easy2_score < score) General.toefl_easy2_score = score;
                }else if(level == 2){
                    if(General.toefl_hard2_score < score) General.toefl_hard2_score = score;
                }
            }else if(game == GAME_WORD_BALLOON){
                if(level == 1){
                    if(General.toefl_easy3_score < score) General.toefl_easy3_score = score;
                }else if(level == 2){
                    // For group 3, Word Balloon, level 2 and score 40, toefl_hard3_score of 35
                    // becomes 40; a score of 35 or less leaves it.
                    if(General.toefl_hard3_score < score) General.toefl_hard3_score = score;
                }
            }else if(game == GAME_LISTENING){
                if(General.toefl_4_score < score) General.toefl_4_score = score;
            }
        }else if(group == 4){
            if(game == GAME_MIXED_WORD){
                if(level == 1 && General.kid_easy1_score < score) General.kid_easy1_score = score;
            }else if(game == GAME_SAVE_MONKEY){
                if(level == 1){
                    if(General.kid_easy2_score < score) General.kid_easy2_score = score;
                }else if(level == 2){
                    if(General.kid_hard2_score < score) General.kid_hard2_score = score;
                }
            }else if(game == GAME_WORD_BALLOON){
                if(level == 1){
                    if(General.kid_easy3_score < score) General.kid_easy3_score = score;
                }else if(level == 2){
                    if(General.kid_hard3_score < score) General.kid_hard3_score = score;
                }
            }else if(game == GAME_LISTENING){
                if(General.kid_4_score < score) General.kid_4_score = score;
            }
        }

        // Runs even when no field changed, so each call rewrites the instance file.
        saveInstance(context);
    }

    /**
     * Maps the group numbers used by updateScore to vocabulary groups; any number outside 0..4
     * falls back to MOST_COMMON.
     */
    public static DBHelper.VOCAB_GROUP toVocabType(int group)
    {
        DBHelper.VOCAB_GROUP vocabType = DBHelper.VOCAB_GROUP.MOST_COMMON;

        if(group == 0) vocabType = DBHelper.VOCAB_GROUP.MOST_COMMON;
        else if(group == 1) vocabType = DBHelper.VOCAB_GROUP.IELTS_ACADEMIC;
        else if(group == 2) vocabType = DBHelper.VOCAB_GROUP.TOEIC;
        else if(group == 3) vocabType = DBHelper.VOCAB_GROUP.TOEFL;
        else if(group == 4) vocabType = DBHelper.VOCAB_GROUP.KID;

        return vocabType;
    }

    /**
     * Follows the user's font scale, and the cast truncates rather than rounds, unlike toPixels:
     * 14.7 px becomes 14.
     */
    public static int convertSpToPixels(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Extracts the archive at zipPath in external files storage into the targetDir subfolder.
     * Returns false on any IOException, including an entry whose path resolves outside the target;
     * entries already written before the failure stay on disk.
     */
    public static boolean unpackZip(Context context, String zipPath, String targetDir)
    {
        InputStream is;
        ZipInputStream zis;
        try
        {
            String filename;
            is = new FileInputStream(new File(context.getExternalFilesDir(null),zipPath));
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            // Entries are copied through a 1 KB buffer, so a large file takes many read and write
            // rounds.
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null)
            {
                // write entry to file
                filename = ze.getName();
                // Drops any entry, file or folder, whose path contains that folder name anywhere.
                if(filename.contains("__MACOSX/")) continue;
                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File fmd = new File(context.getExternalFilesDir(null),targetDir + "/" + filename);
                    if (!isInsideDir(new File(context.getExternalFilesDir(null), targetDir), fmd)) {
                        throw new IOException("Zip entry is outside of the target dir: " + filename);
                    }
                    fmd.mkdirs();
                    continue;
                }

                // File entries land under the targetDir subfolder, as directory entries do, and
                // both are checked against that base.
                File outFile = new File(context.getExternalFilesDir(null),targetDir + "/" + filename);
                if (!isInsideDir(new File(context.getExternalFilesDir(null), targetDir), outFile)) {
                    throw new IOException("Zip entry is outside of the target dir: " + filename);
                }

                // The file's parent folder must already exist, either from an earlier directory
                // entry or from before the call. If it does not, this throws and the method
                // returns false.
                FileOutputStream fout = new FileOutputStream(outFile);

                // read zip entry and write it out
                while ((count = zis.read(buffer)) != -1)
                {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                // Finishes the current entry before getNextEntry moves to the next one.
                zis.closeEntry();
            }

            zis.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }


        return true;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the test.
     * A null base becomes the current directory.
     */
    private static boolean isInsideDir(File base, File target) throws IOException
    {
        String basePath = (base == null ? new File("") : base).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adding the separator stops a sibling such as /x/ab from passing as inside /x/a; the base
        // path itself counts as inside.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * True only when there is an active network and it reports connected; with no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the text after the last '/'. With no slash, lastIndexOf gives -1 and the whole
     * string comes back; a trailing slash gives an empty string. For "a/b/c.zip" the result is
     * "c.zip".
     */
    public static String getFileName(String path)
    {
        return path.substring(path.lastIndexOf('/') + 1, path.length());
    }

    /**
     * NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK removes any
     * activities already in that task, so the new one is left alone and Back leaves the app.
     */
    public static void startAct(Context context, Class<?> cls){
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
