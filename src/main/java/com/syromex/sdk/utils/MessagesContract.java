/*
 * Holds the messages table's name and column names and builds its SQL as static constants when the
 * class loads. The IContract methods return the same strings as the static getters, so code
 * holding only an IContract gets the same SQL.
 */
package com.syromex.sdk.utils;

import android.provider.BaseColumns;

public final class MessagesContract implements IContract{

    /* Nested class that defines the table contents */
    public static abstract class MessageEntry implements BaseColumns {
        /**
         * Rows also get the _id column inherited from BaseColumns.
         */
        public static final String TABLE_NAME = "messages";
        public static final String COLUMN_NAME_MESSAGEKEY = "key";
        public static final String COLUMN_NAME_LOCALE = "locale";
        public static final String COLUMN_NAME_MESSAGE = "message";
    }

    /* Nested class that defines the table contents */
    public static abstract class MessageVersionEntry implements BaseColumns {
        public static final String TABLE_NAME = "messageVersions";
        public static final String COLUMN_NAME_VERSIONID = "version";
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Built from the constants above, this reads: CREATE TABLE messages (_id INTEGER PRIMARY
     * KEY,key TEXT,locale TEXT,message TEXT ).
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE "+ MessageEntry.TABLE_NAME+" (" +
                    MessageEntry._ID+ " INTEGER PRIMARY KEY," +
                    MessageEntry.COLUMN_NAME_MESSAGEKEY+TEXT_TYPE+ COMMA_SEP +
                    MessageEntry.COLUMN_NAME_LOCALE + TEXT_TYPE+ COMMA_SEP +
                    MessageEntry.COLUMN_NAME_MESSAGE +TEXT_TYPE+
                    " )";

    /**
     * Drops the table itself, not just its rows; IF EXISTS stops it failing when the table is
     * absent.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS "+ MessageEntry.TABLE_NAME;

    public static String getSqlCreateEntries() {
        return SQL_CREATE_ENTRIES;
    }

    public static String getSqlDeleteEntries() {
        return SQL_DELETE_ENTRIES;
    }

    @Override
    public String getCreateTableSql() {
        return getSqlCreateEntries();
    }

    @Override
    public String getDeleteTableEntriesSql() {
        return getSqlDeleteEntries();
    }
}
