/*
 * Owns the app's SQLite database. It has two Area tables with the same six-column layout, one
 * plain and one macho, a table of notice ids, and a search history stored as Area text keyed by
 * two integer flags. Each query or write method opens the database itself and closes it before
 * returning, so calls never share an open handle. The area and notice list writers delete the
 * whole table before inserting, while search history replaces only the rows for one flag and type
 * pair.
 */
package com.torneza.wuyitong.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torneza.wuyitong.model.Area;
import com.torneza.wuyitong.model.Notice;

import java.util.LinkedList;
import java.util.List;

public class SQLHelper extends SQLiteOpenHelper {
	public static final String TAG = "SQLHelper";

	public SQLHelper(Context context) {
		// Database named wuyitong at version 5; raising this number runs onUpgrade, which drops
		// and recreates every table.
		super(context, "wuyitong", null, 5);
	}

	public static final String T_AREA = "area";
	public static final String T_M_AREA = "m_area";
	public static final String T_NOTICE = "n_notice";
	public static final String T_SEARCH_HISTORY = "s_his";

	/**
	 * The R_M_ column names have the same values as the R_ names, so the area and m_area tables
	 * share one column layout.
	 */
	public static final String R_M_ID = "_id";
	public static final String R_M_CITY_CODE = "city_code";
	public static final String R_M_CITY_NAME = "city_name";
	public static final String R_M_AREA_CODE = "area_code";
	public static final String R_M_AREA_NAME = "area_name";
	public static final String R_M_PLACE_CODE = "place_code";
	public static final String R_M_PLACE_NAME = "place_name";

	public static final String R_ID = "_id";
	public static final String R_CITY_CODE = "city_code";
	public static final String R_CITY_NAME = "city_name";
	public static final String R_AREA_CODE = "area_code";
	public static final String R_AREA_NAME = "area_name";
	public static final String R_PLACE_CODE = "place_code";
	public static final String R_PLACE_NAME = "place_name";

	public static final String R_NOTICE_ID = "n_id";

	public static final String R_SEARCH_ID = "_id";
	public static final String R_SEARCH_CONTENT = "_json";
	public static final String R_SEARCH_TYPE = "_t";
	public static final String R_SEARCH_AREA_TYPE = "_a_t";

	/**
	 * The flag is stored inverted: true becomes 0 and false becomes 1. For example,
	 * saveSearchHistory(list, true, 2) deletes the rows with _t=0 and _a_t=2 and then inserts one
	 * row per Area, so only the latest list is kept for that pair.
	 */
	public void saveSearchHistory(List<Area> list, boolean isMachao, int type) {
		SQLiteDatabase db = this.getWritableDatabase();
		int machao = isMachao ? 0 : 1;
		db.execSQL("delete from " + T_SEARCH_HISTORY + " where " + R_SEARCH_TYPE + "=" + machao + " and "
				+ R_SEARCH_AREA_TYPE + "=" + type);

		String sql = "insert into " + T_SEARCH_HISTORY + "(" + R_SEARCH_CONTENT + "," + R_SEARCH_TYPE + ","
				+ R_SEARCH_AREA_TYPE + ") values(?,?,?)";
		for (Area a : list) {
			// Each Area is stored as its toString text, which getSearchHistory parses back with
			// Area.fromJson, so the two must stay in step.
			db.execSQL(sql, new Object[] { a.toString(), machao, type });
		}
		db.close();
	}

	public List<Area> getSearchHistory(boolean isMacho, int type) {
		int macho = isMacho ? 0 : 1;
		LinkedList<Area> list = new LinkedList<Area>();
		SQLiteDatabase db = this.getWritableDatabase();
		String[] resultColumns = new String[] { R_SEARCH_CONTENT, R_SEARCH_AREA_TYPE, R_SEARCH_TYPE };
		// The argument order, type then flag, matches the order of the placeholders in the
		// selection below.
		String[] selectionsArgs = new String[] { String.valueOf(type), String.valueOf(macho) };
		String selection = R_SEARCH_AREA_TYPE + "=? and " + R_SEARCH_TYPE + "=?";
		Cursor cursor = db.query(T_SEARCH_HISTORY, resultColumns, selection, selectionsArgs, null, null, null);
		while (cursor.moveToNext()) {
			// Only column 0, the stored text, is parsed into an Area.
			Area a = Area.fromJson(cursor.getString(0));
			list.add(a);
		}
		cursor.close();
		db.close();
		return list;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ");
		sb.append(T_AREA).append("(_id integer default '1' not null primary key autoincrement,");
		sb.append(R_CITY_CODE).append(" VARCHAR,");
		sb.append(R_CITY_NAME).append(" VARCHAR,");
		sb.append(R_AREA_CODE).append(" VARCHAR,");
		sb.append(R_AREA_NAME).append(" VARCHAR,");
		sb.append(R_PLACE_CODE).append(" VARCHAR,");
		sb.append(R_PLACE_NAME).append(" VARCHAR)");
		db.execSQL(sb.toString());

		sb.delete(0, sb.length());
		sb.append("create table if not exists ");
		sb.append(T_M_AREA).append("(_id integer default '1' not null primary key autoincrement,");
		sb.append(R_M_CITY_CODE).append(" VARCHAR,");
		sb.append(R_M_CITY_NAME).append(" VARCHAR,");
		sb.append(R_M_AREA_CODE).append(" VARCHAR,");
		sb.append(R_M_AREA_NAME).append(" VARCHAR,");
		sb.append(R_M_PLACE_CODE).append(" VARCHAR,");
		sb.append(R_M_PLACE_NAME).append(" VARCHAR)");
		db.execSQL(sb.toString());

		sb.delete(0, sb.length());
		sb.append("create table if not exists ");
		sb.append(T_SEARCH_HISTORY).append("(_id integer default '1' not null primary key autoincrement,");
		sb.append(R_SEARCH_CONTENT).append(" VARCHAR,");
		sb.append(R_SEARCH_TYPE).append(" integer,");
		sb.append(R_SEARCH_AREA_TYPE).append(" integer)");
		db.execSQL(sb.toString());

		sb.delete(0, sb.length());
		sb.append("create table if not exists ");
		sb.append(T_NOTICE).append("(_id integer default '1' not null primary key autoincrement,");
		sb.append(R_NOTICE_ID).append(" integer)");
		db.execSQL(sb.toString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + T_AREA);
		db.execSQL("DROP TABLE IF EXISTS " + T_SEARCH_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + T_M_AREA);
		db.execSQL("DROP TABLE IF EXISTS " + T_NOTICE);
		onCreate(db);
	}

	/**
	 * Inserts the id only when a query for it finds no row, so calling this twice with 7 leaves
	 * one row.
	 */
	public void addNoticeId(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] resultColumns = { R_NOTICE_ID };
		Cursor cursor = db.query(T_NOTICE, resultColumns, R_NOTICE_ID + "=?", new String[] { String.valueOf(id) }, null,
				null, null);
		int len = cursor.getCount();
		// Only the cursor is closed here; the database stays open for the insert below.
		cursor.close();
		if (len <= 0) {
			String sql = "insert into " + T_NOTICE + " (" + R_NOTICE_ID + ") values(?)";
			db.execSQL(sql, new Object[] { id });
		}
		db.close();
	}

	@Deprecated
	public void addNotice(List<Notice> list) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + T_NOTICE);
		String sql = "insert into " + T_NOTICE + " (" + R_NOTICE_ID + ") values(?)";
		for (Notice a : list) {
			db.execSQL(sql, new Object[] { a.getId() });
		}
		db.close();
	}

	public int[] getNoticeIds() {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] resultColumns = { R_NOTICE_ID };
		Cursor cursor = db.query(T_NOTICE, resultColumns, null, null, null, null, null);

		int len = cursor.getCount();
		// The array is sized from the cursor count and filled in cursor order; an empty table
		// gives a zero-length array.
		int[] result = new int[len];
		int i = 0;
		while (cursor.moveToNext()) {
			result[i] = cursor.getInt(0);
			i++;
		}
		cursor.close();
		db.close();
		return result;
	}

	public void addAreaList(List<Area> list) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Clearing the table first means that after the call it holds just the passed list; an
		// empty list leaves it empty.
		db.execSQL("delete from " + T_AREA);
		String sql = "insert into " + T_AREA + "(" + R_CITY_CODE + "," + R_CITY_NAME + "," + R_AREA_CODE + ","
				+ R_AREA_NAME + "," + R_PLACE_CODE + "," + R_PLACE_NAME + ") values(?,?,?,?,?,?)";
		for (Area a : list) {
			String cityCode = a.getCityCode();
			String cityName = a.getCityName();
			String areaCode = a.getAreaCode();
			String areaName = a.getAreaName();
			String placeCode = a.getPlaceCode();
			String placeName = a.getPlaceName();
			// Each row is a separate insert with bound arguments, given in the same order as the
			// column list in sql.
			db.execSQL(sql, new Object[] { cityCode, cityName, areaCode, areaName, placeCode, placeName });
		}
		db.close();
	}

	public void addMachoAreaList(List<Area> list) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Same replace-all behaviour as addAreaList, applied to the m_area table.
		db.execSQL("delete from " + T_M_AREA);
		String sql = "insert into " + T_M_AREA + "(" + R_M_CITY_CODE + "," + R_M_CITY_NAME + "," + R_M_AREA_CODE + ","
				+ R_M_AREA_NAME + "," + R_M_PLACE_CODE + "," + R_M_PLACE_NAME + ") values(?,?,?,?,?,?)";
		for (Area a : list) {
			String cityCode = a.getCityCode();
			String cityName = a.getCityName();
			String areaCode = a.getAreaCode();
			String areaName = a.getAreaName();
			String placeCode = a.getPlaceCode();
			String placeName = a.getPlaceName();
			db.execSQL(sql, new Object[] { cityCode, cityName, areaCode, areaName, placeCode, placeName });
		}
		db.close();
	}

	public List<Area> getMachoAreaList() {
		LinkedList<Area> list = new LinkedList<Area>();
		SQLiteDatabase db = this.getWritableDatabase();

		String[] resultColumns = new String[] { R_M_CITY_CODE, R_M_CITY_NAME, R_M_AREA_CODE, R_M_AREA_NAME,
				R_M_PLACE_CODE, R_M_PLACE_NAME };
		Cursor cursor = db.query(T_M_AREA, resultColumns, null, null, null, null, null);
		// Indexes 0 to 5 follow the order of resultColumns, which is why city code is read from 0
		// and place name from 5.
		while (cursor.moveToNext()) {
			Area a = new Area();
			a.setCityCode(cursor.getString(0));
			a.setCityName(cursor.getString(1));
			a.setAreaCode(cursor.getString(2));
			a.setAreaName(cursor.getString(3));
			a.setPlaceCode(cursor.getString(4));
			a.setPlaceName(cursor.getString(5));
			list.add(a);
		}
		cursor.close();
		db.close();
		return list;
	}

	public List<Area> getAreaList() {
		LinkedList<Area> list = new LinkedList<Area>();
		SQLiteDatabase db = this.getWritableDatabase();

		String[] resultColumns = new String[] { R_CITY_CODE, R_CITY_NAME, R_AREA_CODE, R_AREA_NAME, R_PLACE_CODE,
				R_PLACE_NAME };
		// No selection or ordering is given, so rows come back in whatever order SQLite returns
		// them.
		Cursor cursor = db.query(T_AREA, resultColumns, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Area a = new Area();
			a.setCityCode(cursor.getString(0));
			a.setCityName(cursor.getString(1));
			a.setAreaCode(cursor.getString(2));
			a.setAreaName(cursor.getString(3));
			a.setPlaceCode(cursor.getString(4));
			a.setPlaceName(cursor.getString(5));
			list.add(a);
		}
		cursor.close();
		db.close();
		return list;
	}

}
