/*
 * Stand-in for the phone's own call log, SMS and MMS providers (a device's, not this app's): a
 * small in-memory SQLite store that answers the URIs the app reads, under the authorities
 * "call_log", "sms" and "mms". The start and the tests register it with Robolectric:
 *   content://call_log/calls           calls (number, date, type, new)
 *   content://sms, content://sms/inbox sms (address, date, read, type; inbox is type 1)
 *   content://mms, content://mms/inbox mms (date in seconds, read, msg_box; inbox is msg_box 1)
 *   content://mms/#/addr               addresses of MMS # (address, type; 137 is the sender)
 */
package com.lanvivel.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

public class PhoneProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER, new INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, body TEXT)");
                db.execSQL("CREATE TABLE mms (_id INTEGER PRIMARY KEY, date INTEGER, read INTEGER DEFAULT 0, msg_box INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * The table of uri and the condition its path adds, e.g. {"sms", "type = 1"} for the inbox, then
     * the condition's argument if it takes one.
     */
    private String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String authority = uri.getAuthority();
        if (authority.equals("call_log")) {
            return new String[] { "calls", null };
        }
        if (path.size() == 2 && path.get(1).equals("addr")) {
            return new String[] { "addr", "msg_id = ?", path.get(0) };
        }
        boolean inbox = path.size() == 1 && path.get(0).equals("inbox");
        if (authority.equals("sms")) {
            return new String[] { "sms", inbox ? "type = 1" : null };
        }
        return new String[] { "mms", inbox ? "msg_box = 1" : null };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(target[0]);
        if (target[1] != null) {
            builder.appendWhere(target[1]);
        }
        if (target.length > 2) {
            selectionArgs = DatabaseUtils.appendSelectionArgs(new String[] { target[2] }, selectionArgs);
        }
        return builder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = target(uri);
        ContentValues row = new ContentValues(values);
        if (target[0].equals("addr")) {
            row.put("msg_id", Long.parseLong(uri.getPathSegments().get(0)));
        }
        return ContentUris.withAppendedId(uri, mDb.insert(target[0], null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(target(uri)[0], values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(target(uri)[0], selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
