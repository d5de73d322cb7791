package de.melravo.android.firealert2.db.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.melravo.android.firealert2.db.contract.TranslationContract;
import de.melravo.android.firealert2.model.TranslationVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that map translation rows, each holding a short and a long form, to TranslationVO
 * objects and back through the ContentResolver.
 */
public class DataHelperTranslation extends DataHelperBase {

	/**
	 * Returns a list of all translations
	 * 
	 * @param context
	 * @return list of all translations
	 */
	public static List<TranslationVO> getTranslationList(Context context) {
		List<TranslationVO> translations = new ArrayList<TranslationVO>();
		Cursor cur = context.getContentResolver().query(
				TranslationContract.CONTENT_URI,
				null,
				null,
				null,
				TranslationContract.DEFAULT_SORT_ORDER);

		// An empty result leaves the list empty.
		if (cur.moveToFirst()) {
			do {
				translations.add(createTranslationBo(cur));
			} while (cur.moveToNext());
		}

		if (cur != null && cur.isClosed() == false) {
			cur.close();
		}
		return translations;
	}
	
	/**
	 * Returns the translation for the given ID.
	 * 
	 * @param context
	 * @param id
	 * @return translation with the given ID
	 */
	public static TranslationVO getTranslation(Context context, long id) {
		TranslationVO translation = new TranslationVO();
		// A single row is addressed by appending the id to the content URI. No selection is
		// passed.
		Cursor cur = context.getContentResolver().query(
				Uri.parse(TranslationContract.CONTENT_URI + "/" + id),
				null,
				null,
				null,
				null);

		// The mapping below reads from the row the cursor is positioned on here.
		if (cur.moveToFirst()) {
			translation = createTranslationBo(cur);
		}
		if (cur != null && cur.isClosed() == false) {
			cur.close();
		}
		return translation;
	}
	
	/**
	 * Inserts the given translation to the DB.
	 * 
	 * @param context
	 * @param translation
	 */
	public static Uri insertTranslation(Context context, TranslationVO translation) {
		return context.getContentResolver().insert(
				TranslationContract.CONTENT_URI, 
				createContentValues(translation));
	}
	
	/**
	 * Updates the given translation in DB.
	 * 
	 * @param context
	 * @param translation translation to update
	 */
	public static void updateTranslation(Context context, TranslationVO translation) {
		// Replaces both text columns of the row addressed by TRANSLATION_ID.
		updateTranslation(context, translation.TRANSLATION_ID, createContentValues(translation));
	}
	
	/**
	 * Updates the translation with the given ID with the given values
	 * 
	 * @param context
	 * @param translationId
	 * @param values
	 */
	private static void updateTranslation(Context context, long translationId, ContentValues values) {
		context.getContentResolver().update(
				Uri.parse(TranslationContract.CONTENT_URI + "/" + translationId),
				values, 
				null, 
				null);
	}

	/**
	 * Deletes all stored translations from DB
	 * 
	 * @param context
	 */
	public static void deleteAllTranslation(Context context) {
		// With a null selection this removes every translation row under the base URI.
		context.getContentResolver().delete(
				TranslationContract.CONTENT_URI,
				null,
				null);
	}
	
	/**
	 * Deletes the translation with the given ID
	 * 
	 * @param context
	 * @param id
	 */
	public static void deleteTranslation(Context context, long id) {
		context.getContentResolver().delete(
				Uri.parse(TranslationContract.CONTENT_URI + "/" + id),
				null,
				null);
	}
	
	/**
	 * Creates and returns a new Translation VO item, which contains the given cursor data
	 * 
	 * @param cursor
	 * @return new translation value object
	 */
	private static TranslationVO createTranslationBo(Cursor cursor) {
		TranslationVO translation = new TranslationVO();
		
		translation.TRANSLATION_ID = cursor.getInt(cursor.getColumnIndex("_id"));
		translation.SHORT = cursor.getString(cursor.getColumnIndex(TranslationContract.TranslationEntry.COLUMN_NAME_SHORT));
		translation.LONG = cursor.getString(cursor.getColumnIndex(TranslationContract.TranslationEntry.COLUMN_NAME_LONG));
		
		return translation;
	}
	
	/**
	 * Creates and returns a {@link ContentValues} from the given {@link TranslationVO}
	 * 
	 * @param translation
	 * @return column values of the translation
	 */
	private static ContentValues createContentValues(TranslationVO translation) {
		ContentValues values = new ContentValues();

		// Uses the same contract constants as createTranslationBo, so read and write share
		// identical column names.
		values.put(TranslationContract.TranslationEntry.COLUMN_NAME_SHORT, translation.SHORT);
		values.put(TranslationContract.TranslationEntry.COLUMN_NAME_LONG, translation.LONG);
	
		return values;
	}
}
