/*
 * Reads vocabulary word lists from an SQLite database. Each query method fills table and length
 * placeholders in an SQL template, opens a readable database, copies the first column of every row
 * into Word objects, and then closes both the cursor and the database. The helper creates no
 * tables itself, because onCreate and onUpgrade are empty.
 */
package com.ixtebex.englishvocabularybuilderfree;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

	public static final int DB_VERSION = 1;

	public enum VOCAB_GROUP {
		MOST_COMMON,
		IELTS_ACADEMIC,
		TOEIC,
		TOEFL,
		KID
	};

	/**
	 * Values 1, 2 and 3 for word_length set a minimum of 3, 5 and 6 characters. For example,
	 * word_length 2 with KID runs "SELECT DISTINCT Word FROM kidwords WHERE LENGTH(Word) >= 5".
	 */
	public ArrayList<Word> getWords(int word_length, VOCAB_GROUP vg)
	{
		String sql = "SELECT DISTINCT Word FROM @TABLE@ WHERE LENGTH(Word) >= @LEN@";
		if (word_length == 1) {
			sql = sql.replace("@LEN@", "3");
		}
		else if (word_length == 2) {
			sql = sql.replace("@LEN@", "5");
		}
		else if (word_length == 3) {
			sql = sql.replace("@LEN@", "6");
		}

		if (vg == VOCAB_GROUP.MOST_COMMON) {
			sql = sql.replace("@TABLE@", "mostcommon");
		}
		else if (vg == VOCAB_GROUP.IELTS_ACADEMIC) {
			sql = sql.replace("@TABLE@", "ielts_academic");
		}
		else if (vg == VOCAB_GROUP.TOEIC) {
			sql = sql.replace("@TABLE@", "toeic");
		}
		else if (vg == VOCAB_GROUP.TOEFL) {
			sql = sql.replace("@TABLE@", "toefl");
		}
		else if (vg == VOCAB_GROUP.KID) {
			sql = sql.replace("@TABLE@", "kidwords");
		}

		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Word> list = new ArrayList<Word>();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			list.add(new Word(cursor.getString(0)));
		}
		cursor.close();
		db.close();

		return list;
	}

	/**
	 * Returns true when at least one row matches the word exactly. The value is bound through the
	 * ? parameter, so a null s is bound as the text "null".
	 */
	public boolean wordExists(String s) {
		String sql = "SELECT word FROM corncob_words WHERE word = ?";

		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Word> list = new ArrayList<Word>();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(s)});
		while (cursor.moveToNext()) {
			list.add(new Word(cursor.getString(0)));
		}
		cursor.close();
		db.close();

		return list.size() > 0;
	}

	/**
	 * Reads the matching *_result table, where the mp3 column holds the text '1' for words that
	 * have audio. DISTINCT removes repeated words.
	 */
	public ArrayList<Word> getWordsHavingSound(VOCAB_GROUP vg) {
		String sql = "SELECT DISTINCT Word FROM @TABLE@ WHERE mp3='1'";

		if (vg == VOCAB_GROUP.MOST_COMMON) {
			sql = sql.replace("@TABLE@", "mostcommon_result");
		}
		else if (vg == VOCAB_GROUP.IELTS_ACADEMIC) {
			sql = sql.replace("@TABLE@", "ielts_academic_result");
		}
		else if (vg == VOCAB_GROUP.TOEIC) {
			sql = sql.replace("@TABLE@", "toeic_result");
		}
		else if (vg == VOCAB_GROUP.TOEFL) {
			sql = sql.replace("@TABLE@", "toefl_result");
		}
		else if (vg == VOCAB_GROUP.KID) {
			sql = sql.replace("@TABLE@", "kidwords_result");
		}

		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Word> list = new ArrayList<Word>();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			list.add(new Word(cursor.getString(0)));
		}
		cursor.close();
		db.close();

		return list;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * The version argument is ignored, so the helper always opens the database at DB_VERSION.
	 */
	public  DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, DB_VERSION);
	}
}
