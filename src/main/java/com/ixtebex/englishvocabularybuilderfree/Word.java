/*
 * Holds one vocabulary word's text, the answer for a game round.
 */
package com.ixtebex.englishvocabularybuilderfree;

public class Word {
    public String word;

    public Word(String word){
        this.word = word;
    }
}
