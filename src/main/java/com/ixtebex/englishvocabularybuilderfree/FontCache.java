/*
 * Keeps Typefaces loaded from asset paths in a static Hashtable, so each font file is loaded at
 * most once per process. A failed load is not stored, so the next call tries again.
 */
package com.ixtebex.englishvocabularybuilderfree;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface get(String name, Context context) {
        Typeface tf = fontCache.get(name);
        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (Exception e) {
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }
}
