/*
 * Wraps one private preferences file. It offers typed save/get pairs for any key, plus a draft
 * post stored under the Q_ keys. saveQContent writes every part of the draft through one editor.
 * The getters read each part back, decoding the JSON parts with Gson.
 */
package com.fenvolio.myzx.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolio.myzx.json.AtPerson;
import com.fenvolio.myzx.json.QGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.obrovo.app.imagelib.entity.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, all in one SharedPreferences file, and the unsent post of PublishedActivity
 * (its lists and group kept as Gson JSON).
 */
public class SPHelper {
	private static final String SP_NAME = "MYZX";
	private static final String Q_CONTENT = "Q_CONTENT";
	private static final String Q_AT_PERSONS = "Q_AT_PERSONS";
	private static final String Q_QUANZI = "Q_QUANZI";
	private static final String Q_PICS = "Q_PICS";
	private static final String Q_SHOW_ADDR = "Q_SHOW_ADDR";
	private static final String Q_ANONYMOUS = "Q_ANONYMOUS";

	/**
	 * Every method goes through this, so all keys share the file named by SP_NAME.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes synchronously before returning, and the same holds for each save method
		// here.
		sp(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	/** Keeps the unsent post; a null text, list or group clears that part. */
	public static void saveQContent(Context context, String content, List<AtPerson> atPersons,
			QGroup quanZi, List<ImageBean> pics, boolean isShowAddr, boolean isAnonymous) {
		Gson gson = new Gson();
		SharedPreferences.Editor editor = sp(context).edit();
		putOrRemove(editor, Q_CONTENT, content);
		putOrRemove(editor, Q_AT_PERSONS, atPersons == null ? null : gson.toJson(atPersons));
		putOrRemove(editor, Q_QUANZI, quanZi == null ? null : gson.toJson(quanZi));
		putOrRemove(editor, Q_PICS, pics == null ? null : gson.toJson(pics));
		// Unlike the text parts, the two flags are always written, so a read after any save
		// returns the saved flags rather than the false default.
		editor.putBoolean(Q_SHOW_ADDR, isShowAddr);
		editor.putBoolean(Q_ANONYMOUS, isAnonymous);
		// One commit replaces all six draft parts in a single write.
		editor.commit();
	}

	private static void putOrRemove(SharedPreferences.Editor editor, String key, String value) {
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
	}

	public static String getQContent(Context context, String defValue) {
		return sp(context).getString(Q_CONTENT, defValue);
	}

	/** null when no picture is kept */
	public static List<ImageBean> getPics(Context context) {
		String json = sp(context).getString(Q_PICS, null);
		// A missing key gives null, and Gson decodes the stored array into an ArrayList of
		// ImageBean.
		return json == null ? null
				: (List<ImageBean>) new Gson().fromJson(json, new TypeToken<ArrayList<ImageBean>>() {}.getType());
	}

	/** never null */
	public static List<AtPerson> getAtPersons(Context context) {
		String json = sp(context).getString(Q_AT_PERSONS, null);
		List<AtPerson> list = json == null ? null
				: (List<AtPerson>) new Gson().fromJson(json, new TypeToken<ArrayList<AtPerson>>() {}.getType());
		// Gson returns null for stored JSON "null"; both that case and a missing key become a new
		// empty list.
		return list == null ? new ArrayList<AtPerson>() : list;
	}

	public static QGroup getQuanZi(Context context) {
		String json = sp(context).getString(Q_QUANZI, null);
		// Null when no group is kept or a null group was saved.
		return json == null ? null : new Gson().fromJson(json, QGroup.class);
	}

	public static boolean getIsShowAddr(Context context) {
		// False when no draft flag has been saved yet.
		return sp(context).getBoolean(Q_SHOW_ADDR, false);
	}

	public static boolean getIsAnonymous(Context context) {
		return sp(context).getBoolean(Q_ANONYMOUS, false);
	}
}
