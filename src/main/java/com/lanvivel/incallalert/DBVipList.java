/*
 * Reads and writes the t_vip_list table through an SQLiteDatabase passed in by the caller; this
 * class never opens or closes it. Rows are matched by phone_number and carry display_name and an
 * update_time text stamp. insert and update refresh the stamp, and deleteOldOne uses it to remove
 * the oldest entries. A null phone number widens count and delete to the whole table.
 */
package com.lanvivel.incallalert;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DBVipList {

    private SQLiteDatabase db;

    public DBVipList( SQLiteDatabase sqlitedatabase ) {
        db = sqlitedatabase;
    }
    /**
     * Returns the number of matching rows from the cursor, or -1 if rawQuery returns null.
     */
    public int count( String phoneNumber ) throws SQLException {
        int result = -1;

        String sql = "SELECT phone_number FROM t_vip_list";
        String[] selectionArgs = null;
        if ( phoneNumber != null ) {
            sql += " WHERE phone_number = ?";
            selectionArgs = new String[] { phoneNumber };
        }

        Cursor cursor = db.rawQuery( sql, selectionArgs );
        if ( cursor != null ) {
            result = cursor.getCount();
            cursor.close();
        }

        return result;
    }
    /**
     * The fixed-width, zero-padded local time format makes text order match time order, which
     * MIN(update_time) in deleteOldOne relies on.
     */
    private String getUpdateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        Date date = new Date();
        String updateTime = dateFormat.format( date );
        return updateTime;
    }
    /**
     * An empty displayName is replaced by the phone number; displayName must not be null. Returns
     * the new row id, or -1 on failure as SQLiteDatabase.insert does.
     */
    public long insert( String phoneNumber, String displayName ) {
        if ( displayName.equals( "" ) ) { displayName = phoneNumber; };
        ContentValues initialValues = new ContentValues();

        String updateTime = getUpdateTime();

        initialValues.put( "phone_number", phoneNumber );
        initialValues.put( "display_name", displayName );
        initialValues.put( "update_time", updateTime );
        return db.insert( "t_vip_list", null, initialValues );
    }
    /**
     * Returns the number of rows changed, 0 when the number is not listed.
     */
    public long update( String phoneNumber, String displayName ) {
        if ( displayName.equals( "" ) ) { displayName = phoneNumber; };
        ContentValues values = new ContentValues();

        String updateTime = getUpdateTime();

        values.put( "display_name", displayName );
        values.put( "update_time", updateTime );

        String whereClause = "phone_number = ?";

        return db.update( "t_vip_list", values, whereClause, new String[] { String.valueOf( phoneNumber ) } );
    }
    public long delete( String phoneNumber ) {
        String whereClause = null;
        String[] whereArgs = null;
        if ( phoneNumber != null ) {
            whereClause = "phone_number = ?";
            whereArgs = new String[] { phoneNumber };
        }
        return db.delete( "t_vip_list", whereClause, whereArgs );
    }
    /**
     * Deletes every row sharing the earliest stamp, so rows saved in the same second are removed
     * together.
     */
    public long deleteOldOne() {
        String whereClause = "update_time = (SELECT MIN(update_time) FROM t_vip_list)";
        return db.delete( "t_vip_list", whereClause, null );
    }
    /**
     * The returned cursor is already positioned on its first row, and the caller must close it.
     */
    public Cursor select() throws SQLException {
        Cursor cursor = db.rawQuery( "SELECT display_name, phone_number, update_time FROM t_vip_list ORDER BY display_name ASC", null );
        if ( cursor != null ) {
            cursor.moveToFirst();
        }
        return cursor;
    }

}
