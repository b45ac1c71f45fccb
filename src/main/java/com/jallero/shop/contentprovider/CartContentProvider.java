/*
 * Exposes the local cart tables through one content-provider authority. A static block registers
 * four Table objects by name and maps each match code to a table name. Every CRUD method resolves
 * a URI to a table, rejects unknown URIs with IllegalArgumentException, and runs the matching
 * SQLiteDatabase call through the CartHelper built in onCreate. getTables also feeds CartHelper's
 * schema creation.
 */
package com.jallero.shop.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class CartContentProvider extends ContentProvider {
	
	public static String AUTHORITY = "com.jallero.cart";
	/**
	 * Keyed by table name; each name is also the URI path registered for that table.
	 */
	private static HashMap<String, Table> tables;
	private static UriMatcher uriMatcher;
	/**
	 * Reverse lookup from UriMatcher code to table name; a URI whose code is not a key here is
	 * rejected by every CRUD method.
	 */
	private static HashMap<Integer, String> tableMatchDict;
	CartHelper dbHelper;
	SQLiteDatabase db;
	
	static {
		tables = new HashMap<String, Table>();
		tableMatchDict = new HashMap<Integer, String>();
		
		Table table;
		
		table = new CartProducts();
		tables.put(table.getTableName(), table);
		
		table = new CartStat();
		tables.put(table.getTableName(), table);
		
		table = new CartChange();
		tables.put(table.getTableName(), table);
		
		table = new CartPromotion();
		tables.put(table.getTableName(), table);
		
		
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		Set<String> keys = tables.keySet();
		Iterator<String> iterator = keys.iterator();
		String key;
		while(iterator.hasNext()) {
			key = iterator.next();
			table = (Table) tables.get(key);
			// Only the bare authority/tableName path is registered, so a URI with an appended row
			// id does not match.
			uriMatcher.addURI(AUTHORITY, table.getTableName(), table.getMatchedCode());
			tableMatchDict.put(table.getMatchedCode(), table.getTableName());
		}
		
	}
	
	public static HashMap<String, Table> getTables() {
		return tables;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		int deletedRows = 0;
		int matchCode = uriMatcher.match(uri);
		if(!tableMatchDict.containsKey(matchCode)) {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		String tableName = (String) tableMatchDict.get(matchCode);
		
		db = dbHelper.getWritableDatabase();
		
		deletedRows = db.delete(tableName, selection, selectionArgs);
		// Observers of the request URI are notified even when no rows matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return deletedRows;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		Uri resultUri = null;
		int matchCode = uriMatcher.match(uri);
		if(!tableMatchDict.containsKey(matchCode)) {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		String tableName = (String) tableMatchDict.get(matchCode);
		
		db = dbHelper.getWritableDatabase();
		// Passing "_id" as the null-column hack lets an empty ContentValues still insert a row;
		// SQLiteDatabase.insert returns -1 on failure.
		long lastRowId = db.insert(tableName, "_id", values);
		// On -1 the method returns null and sends no notification; otherwise it returns the
		// table's content URI plus the new id, e.g. row 5 gives that URI ending in /5.
		if(lastRowId > 0) {
			Table table = (Table) tables.get(tableName);
			resultUri = ContentUris.withAppendedId(table.getContentProviderUri(), lastRowId);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return resultUri;
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened on the first getWritableDatabase or
		// getReadableDatabase call.
		dbHelper = new CartHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		Cursor readCursor = null;
		int matchCode = uriMatcher.match(uri);
		if(!tableMatchDict.containsKey(matchCode)) {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		String tableName = (String) tableMatchDict.get(matchCode);
		
		db = dbHelper.getReadableDatabase();
		// The caller owns the returned cursor and must close it, or pass it to getValuesByCursor,
		// which closes it.
		readCursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		
		return readCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int updatedRows = 0;
		int matchCode = uriMatcher.match(uri);
		if(!tableMatchDict.containsKey(matchCode)) {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		
		String tableName = (String) tableMatchDict.get(matchCode);
		
		db = dbHelper.getWritableDatabase();
		updatedRows = db.update(tableName, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		
		return updatedRows;
	}
	
	/**
	 * Reads every remaining cursor row into a map, picking the getter by the table's declared type
	 * for each field; fields typed other than integer, float, string, long or double are skipped.
	 * A projection field missing from table.getColumns() makes needles.get(field) null and equals
	 * throws. The cursor is closed after the loop.
	 */
	public static LinkedList<HashMap<String, Object>> getValuesByCursor(Table table, String[] projection, Cursor cursor) {
		
		LinkedList<HashMap<String, Object>> tableValues = new LinkedList<HashMap<String, Object>>();		
		HashMap<String, String> needles = new HashMap<String, String>();
		
		if(projection != null) {
			for(String field : projection) {
				needles.put(field, (String) table.getColumns().get(field));
			}
		} else {
			// Without a projection every declared column is read, so the cursor must contain all
			// of them or getColumnIndex returns -1.
			needles = table.getColumns();
		}
		
		while(cursor.moveToNext()) {
			HashMap<String, Object> lineValue = new HashMap<String, Object>();
			for(String field : needles.keySet()) {
				if(needles.get(field).equals("integer")) {
					lineValue.put(field, cursor.getInt(cursor.getColumnIndex(field)));
				} else if(needles.get(field).equals("float")) {
					lineValue.put(field, cursor.getFloat(cursor.getColumnIndex(field)));
				} else if(needles.get(field).equals("string")) {
					lineValue.put(field, cursor.getString(cursor.getColumnIndex(field)));
				} else if(needles.get(field).equals("long")) {
					lineValue.put(field, cursor.getLong(cursor.getColumnIndex(field)));
				} else if(needles.get(field).equals("double")) {
					lineValue.put(field, cursor.getDouble(cursor.getColumnIndex(field)));
				}
			}
			tableValues.add(lineValue);
		}
		cursor.close();
		return tableValues;
	}

}
