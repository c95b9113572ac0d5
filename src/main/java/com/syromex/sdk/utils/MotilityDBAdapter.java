/*
 * Stores small text values under string keys in the "messages" table of a local SQLite database,
 * as a simple key-value settings store. open must run first: it builds the helper and the writable
 * connection that every read and write uses through the database field, and close releases it.
 * Booleans are saved as the text "true" or "false" and converted back by readBoolean.
 */
package com.syromex.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syromex.apps.android.core.baseutils.logging.Logger;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class MotilityDBAdapter {
	// Key = NEWINSTALLCHECK & Value = Boolean => New install
	public static final String NEWINSTALLCHECK = "new.install.checked";
	// Key = TERMCHECK & Value = Boolean => Terms accepted
	public static final String TERMCHECK = "terms.checked";
	// RealTimeDeliveryKEYS
	public static final String RTDAPPS = "rtd.apps";
	public static final String RTDTIMESTAMP = "rtd.timestamp";
	
    private static final String TAG = MotilityDBAdapter.class.getSimpleName();

	

	/**
	 * Null until open runs, so any read or write before open throws a NullPointerException.
	 */
	private SQLiteDatabase database;
	private MotilityDBHelper dbHelper;
	/**
	 * Projection shared by both read methods, of which only the "message" column is read.
	 */
	private final String[] resultColumns = { "_id", "key", "message" };
	private Context context;

	public MotilityDBAdapter(Context context) {
		this.context = context;
	}

	public MotilityDBAdapter open() throws SQLException {
		// Only the messages contract is registered, so a database first created here gets just
		// that table.
		List<IContract> contracts = new LinkedList<IContract>();
		contracts.add(new MessagesContract());
		
		dbHelper = new MotilityDBHelper(context,contracts);
		database = dbHelper.getWritableDatabase();
		Logger.d(TAG, "Motility - initialize writeable DB Connection");
		return this;
	}

	public void close() {
		dbHelper.close();
		Logger.d(TAG, "Motility - writeable DB Connection are closed");
	}
	
	/**
	 * Inserts a new row and returns its row id, or -1 when the insert fails or the value is
	 * neither Boolean nor String; for example writeObject(5, TERMCHECK) writes nothing and returns
	 * -1, while writeObject(Boolean.TRUE, TERMCHECK) stores "true".
	 */
	public long writeObject(Object message, String messageKeyPattern) {
		StringBuilder logoutput = new StringBuilder("Motility - DB write "+messageKeyPattern+" = "+message);
		long result = -1;
		ContentValues values = new ContentValues();
		values.put("key", messageKeyPattern);
		if(message instanceof Boolean) {
			values.put("message", ((Boolean)message).toString());
			result = database.insert("messages", null, values);
		} else if(message instanceof String) {
			values.put("message", (String)message);
			result = database.insert("messages", null, values);
		} 
		
		if(result!=-1) 
			Logger.d(TAG, logoutput.append(" - write successful done").toString());
		else 
			Logger.d(TAG, logoutput.append(" - write failed").toString());
		return result;
	}
	
	/**
	 * Returns the number of rows changed; update gives 0, not -1, when no row has the key, so -1
	 * comes only from an unsupported value type and a 0 is logged as a successful write.
	 */
	public long updateObject(Object message, String messageKeyPattern) {
		StringBuilder logoutput = new StringBuilder("Motility - DB update "+messageKeyPattern+" = "+message);
		long result = -1;
		ContentValues updateValues = new ContentValues();
		updateValues.put("key", messageKeyPattern);
		
		if(message instanceof Boolean) {
			updateValues.put("message", ((Boolean)message).toString());
			result =  database.update("messages", updateValues, "key=?",	new String[] {messageKeyPattern});
		} else if(message instanceof String) {
			updateValues.put("message", (String)message);
			result =  database.update("messages", updateValues, "key=?",	new String[] {messageKeyPattern});
		} 
		
		if(result!=-1) 
			Logger.d(TAG, logoutput.append(" - write successful done").toString());
		else 
			Logger.d(TAG, logoutput.append(" - write failed").toString());
		return result;
	}

	/**
	 * Returns the message of the first matching row, or null when no row matches or the column is
	 * missing.
	 */
	public String readString(String messageKeyPattern) {
		Cursor resultRows = database.query("messages",resultColumns, "key=?", new String[] {messageKeyPattern}, null, null, null);
		String result = null;
		if(resultRows!=null) {
			Logger.d(TAG, "Motility - DB read " + messageKeyPattern + " found " + resultRows.getCount() + " results in DB");
			if (resultRows.moveToFirst()) {
				try {
					result = resultRows.getString(resultRows.getColumnIndexOrThrow("message"));
				} catch (IllegalArgumentException ex) {
					Logger.e(TAG, "Motility - DB access throws error:" + ex.getLocalizedMessage());
				}
			}
			resultRows.close();
		}
		Logger.d(TAG, "Motility - DB "+messageKeyPattern+" is set to string: " + result);
		return result;
	}
	
	public Boolean readBoolean(String messageKeyPattern) {
		Cursor resultRows = database.query("messages",resultColumns, "key=?", new String[] {messageKeyPattern}, null, null, null);
		Boolean result = null;
		if(resultRows!=null) {
			Logger.d(TAG, "Motility - DB read " + messageKeyPattern + " found results in DB");
			if (resultRows.moveToFirst()) {
				try {
					String value =resultRows.getString(resultRows.getColumnIndexOrThrow("message"));
					// Boolean.valueOf yields true only for "true" in any letter case, so other
					// stored text reads as false, while a missing row leaves null.
					result = Boolean.valueOf(value);
				} catch (IllegalArgumentException ex) {
					Logger.e(TAG, "Motility - DB access throws error:" + ex.getLocalizedMessage());
				}
			}
			resultRows.close();
		}
		Logger.d(TAG, "Motility - DB "+messageKeyPattern+" is set to boolean: " + result);
		return result;
	}
}
