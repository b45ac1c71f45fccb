/*
 * Maps Entity objects to rows of the local SQLite database "jallero_shop" at schema version 7.
 * Each entity's identifier becomes a table name, and its field map becomes column values or
 * equality conditions. Instance methods open their own connection through SQLiteOpenHelper and
 * close it before returning. The static overloads take a caller-owned SQLiteDatabase and leave it
 * open, so several calls can share one connection that the caller closes, for example with
 * closeDB. Query results come back as Entity arrays holding every column as a string, and a device
 * session code is derived from device identifiers.
 */
package com.jallero.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallero.conf.SQLiteConf;
import com.jallero.shop.application.ShopApplication;
import com.jallero.util.DeviceInfo;

import java.util.Arrays;
import java.util.Iterator;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Kept so the instance getDeviceSession can build a DeviceInfo without taking a context
     * argument.
     */
    private Context context;

    public DBHelper(Context context) {
        // Version 7 is the value onUpgrade compares newVersion against; raising it without
        // changing onUpgrade sends every existing database down the clear-and-recreate path.
        super(context, "jallero_shop", null, 7);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs every creation statement in order. onUpgrade also calls this after the clear
        // statements have run.
        String[] allCreateSQL = SQLiteConf.doCreateSQL();
        for (String createSQL : allCreateSQL)
            db.execSQL(createSQL);
    }

    /**
     * Only versions 5 and 6 going to 7 run the upgrade statements alone. Any other old version
     * runs the clear statements and then onCreate, so a version 4 database, for example, is
     * rebuilt from scratch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //check the versions
        if ((oldVersion == 5 || oldVersion == 6) && newVersion == 7) {
            //apply the upgrade statements
            String[] upGrade = SQLiteConf.doUpgradeSQL();
            for (String createSQL : upGrade) {
                db.execSQL(createSQL);
            }
        } else {
            String[] upGrade = SQLiteConf.clearHistorySQL();
            for (String createSQL : upGrade) {
                db.execSQL(createSQL);
            }
            //do re-create the table
            onCreate(db);
        }
    }

    
    
    /**
     * Opens the same database file by path through the application instance, outside the helper,
     * for use with the static overloads; the caller owns the handle and must close it, for example
     * with closeDB.
     */
    public static SQLiteDatabase openDB() {
    	return SQLiteDatabase.openDatabase(ShopApplication.getApplicationInstance().getDatabasePath("jallero_shop").getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
    
    /**
     * Opens a readable connection, delegates to the static query and closes the connection before
     * returning, so the returned entities do not depend on it staying open.
     */
    public Entity[] query(String raw, String[] param) {
        SQLiteDatabase db = getReadableDatabase();
    	Entity[] proxy = query(raw, param, db);
    	db.close();
    	return proxy;
    }
    
    /**
     * Runs raw SQL with positional ? parameters and copies each row into a new Entity keyed by
     * column name. Every value is read with getString, so numbers come back as text. The array is
     * sized from the cursor count, so an empty result gives a zero-length array, never null.
     */
    public static Entity[] query(String raw, String[] param, SQLiteDatabase db) {
        Cursor c = db.rawQuery(raw, param);
        Entity[] proxy = new Entity[c.getCount()];
        String[] allColums = c.getColumnNames();
        int index = 0;
        while (c.moveToNext()) {
            proxy[index] = new Entity("");
            for (String colum : allColums) {
                //fetch every query object
                proxy[index].setFieldValue(colum, c.getString(c.getColumnIndex(colum)));
            }
            index++;
        }

        c.close();
        
        return proxy;
    }
    
    /**
     * Checking isOpen first lets this be called on a handle that is already closed.
     */
    public static void closeDB(SQLiteDatabase db) {
    	if (db.isOpen()) {
    		db.close();
    	}
    }

    /**
     * Builds the WHERE clause from every field of oldEntity joined by AND, and sets every field of
     * newEntity. Both entities must name the same table and have at least one field, otherwise an
     * Exception is thrown before any connection opens. Example: old {id=3, name=a} and new
     * {name=b} give SET name=b WHERE id = ? AND name = ? with arguments [3, a].
     */
    public void update(Entity oldEntity, Entity newEntity) throws Exception {

        if (oldEntity.getIdentifer() == null
                || oldEntity.getFieldsMap().size() == 0
                || newEntity.getIdentifer() == null
                || newEntity.getFieldsMap().size() == 0
                || !oldEntity.getIdentifer().equals(newEntity.getIdentifer()))
            throw new Exception("invalid table name or fields");

        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        String table = oldEntity.getIdentifer();
        String where = "";
        // One slot per old field, filled in the same key order as the placeholders, so each ?
        // lines up with its value.
        String[] whereValue = new String[oldEntity.getFieldsMap().size()];

        //process the where
        int index = 0;
        Iterator<String> iter = oldEntity.getFieldsMap().keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            whereValue[index] = (String) oldEntity.getFieldValue(key);
            where = where + "AND " + key + " = ? ";
            index++;
        }

        // Each condition is prefixed with AND, so cutting the first three characters leaves a
        // clause that starts with a space; for one field, "AND id = ? " becomes " id = ? ".
        if (where.startsWith("AND")) {
            where = where.substring(3);
        }

        //process the update
        iter = newEntity.getFieldsMap().keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            cv.put(key, (String) newEntity.getFieldValue(key));
        }
        db.update(table, cv, where, whereValue);
        db.close();
    }

    /**
     * Deletes the rows matching every non-null field of the entity; null fields are left out of
     * the condition rather than becoming = NULL tests.
     */
    public void delete(Entity entity) throws Exception {

        if (entity.getIdentifer() == null
                || entity.getFieldsMap().size() == 0)
            throw new Exception("invalid table name or fields");

        SQLiteDatabase db = getWritableDatabase();

        String table = entity.getIdentifer();
        String where = "";
        String[] whereValue = new String[entity.getFieldsMap().size()];

        //process the where
        int index = 0;
        Iterator<String> iter = entity.getFieldsMap().keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();

            Object value = entity.getFieldsMap().get(key);
            if (value != null) {
                where = where + "AND " + key + " = ? ";
                //check the data type
                if (value instanceof Integer) {
                    whereValue[index] = Integer.toString(((Integer) value).intValue());
                } else if (value instanceof Float) {
                    whereValue[index] = Float.toString(((Float) value).floatValue());
                } else if (value instanceof String) {
                    whereValue[index] = (String) value;
                } else {
                    whereValue[index] = String.valueOf(value);
                }
                // index counts only the non-null values, so it stays equal to the number of
                // placeholders written so far.
                index++;
            }
        }

        if (where.startsWith("AND")) {
            where = where.substring(3);
        }

        // The array was sized for all fields, so it is trimmed to index to drop the unused null
        // slots; {id=3, note=null} passes just ["3"].
        db.delete(table, where, Arrays.copyOf(whereValue, index));
        db.close();
    }

    /**
     * Integers are stored as their text, Float and Double values are narrowed to float before
     * becoming text (1.23456789d gives "1.2345679"), and Strings go in as they are. Fields of any
     * other type, including null, are skipped, so those columns take their defaults.
     */
    public void insert(Entity entity) throws Exception {

        if (entity.getIdentifer() == null
                || entity.getFieldsMap().size() == 0)
            throw new Exception("invalid table name or fields");

        SQLiteDatabase db = getReadableDatabase();
        ContentValues cv = new ContentValues();
        String table = entity.getIdentifer();

        Iterator<String> iter = entity.getFieldsMap().keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();

            Object getObject = entity.getFieldsMap().get(key);

            if (getObject instanceof Integer) {
                cv.put(key, Integer.toString(((Integer) getObject).intValue()));
            } else if (getObject instanceof Float || getObject instanceof Double) {
                cv.put(key, Float.toString(((Number) getObject).floatValue()));
            } else if (getObject instanceof String) {
            	cv.put(key, (String) entity.getFieldValue(key));
            }
        }
        db.insert(table, null, cv);
        db.close();
    }
    
    /**
     * Same column mapping as the instance insert, but on a caller-supplied connection that is left
     * open, and without the table and field checks.
     */
    public static void insert(Entity entity, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        String table = entity.getIdentifer();

        Iterator<String> iter = entity.getFieldsMap().keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();

            Object getObject = entity.getFieldsMap().get(key);

            if (getObject instanceof Integer) {
                cv.put(key, Integer.toString(((Integer) getObject).intValue()));
            } else if (getObject instanceof Float || getObject instanceof Double) {
                cv.put(key, Float.toString(((Number) getObject).floatValue()));
            } else if (getObject instanceof String) {
            	cv.put(key, (String) entity.getFieldValue(key));
            }
        }
        db.insert(table, null, cv);
    }

    /**
     * Looks up rows whose columns equal all of the entity's fields and copies every column of the
     * first match back into the same entity as strings, then returns that entity. Returns null
     * when no row matches.
     */
    public Entity fetch(Entity entity) throws Exception {
        Entity proxy = null;
        if (entity.getIdentifer() == null
                || entity.getFieldsMap().size() == 0)
            throw new Exception("invalid table name or fields");

        SQLiteDatabase db = getReadableDatabase();
        String table = entity.getIdentifer();
        String where = "";
        String[] whereValue = new String[entity.getFieldsMap().size()];

        //process the where
        int index = 0;
        Iterator<String> iter = entity.getFieldsMap().keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();

            where = where + "AND " + key + "= ? ";

            Object value = entity.getFieldsMap().get(key);
            //check the data type
            if (value instanceof Integer) {
                whereValue[index] = Integer.toString(((Integer) value).intValue());
            } else if (value instanceof Float) {
                whereValue[index] = Float.toString(((Float) value).floatValue());
            } else if (value instanceof String) {
                whereValue[index] = (String) value;
            }
            index++;
        }

        if (where.startsWith("AND")) {
            where = where.substring(3);
        }

        Cursor c = db.query(table, null, where, whereValue, null, null, null);
        // Only the first row is read, even if several rows match.
        c.moveToFirst();
        if (c.getCount() != 0) {
            String[] allColums = c.getColumnNames();
            for (int i = 0; i < allColums.length; i++) {
                entity.setFieldValue(allColums[i], c.getString(c.getColumnIndex(allColums[i])));
            }
            c.close();
            db.close();
            return entity;
        } else {
            c.close();
            db.close();
        }
        return proxy;
    }

    /**
     * These overloads run statements that return no rows. The instance versions open and close a
     * writable connection per call, and the static ones reuse the given connection.
     */
    public void execute(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }
    
    public static void execute(String sql, SQLiteDatabase db) {
        db.execSQL(sql);
    }

    public void execute(String sql, String[] args) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    public static void execute(String sql, String[] args, SQLiteDatabase db) {
        db.execSQL(sql, args);
    }
    
    public String	getLastModifiedByScope(String scope) {
    	
    	String result = "0";
    	
    	return result;
    }
    
    /**
     * @description ------->>>return session for user identifer code
     */
    public String getDeviceSession() {
        DeviceInfo deviceInfo = new DeviceInfo(this.context);
        // Hashes the IMEI, MAC address and model joined together and keeps the 16 characters at
        // positions 8 to 23, so the same device yields the same code while those values stay
        // unchanged.
        String userIdentifier = ToolsHelper.md5(deviceInfo.getIMEI() + deviceInfo.getMacAddress() + DeviceInfo.getMODEL()).substring(8, 24);
        return userIdentifier;
    }
    
    /**
     * @description ------->>>return session for user identifer code by static method
     */
    public static String getDeviceSession(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        String userIdentifier = ToolsHelper.md5(deviceInfo.getIMEI() + deviceInfo.getMacAddress() + DeviceInfo.getMODEL()).substring(8, 24);
        return userIdentifier;
    }

}
