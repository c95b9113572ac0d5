/*
 * Opens the version-1 file motilityadnetwork.db and, only when the file is first created, runs
 * each contract's create-table SQL; later opens skip onCreate, so contracts added afterwards get
 * no table. Upgrades do nothing, and onDowngrade calls onUpgrade instead of the default, which
 * throws.
 */
package com.syromex.sdk.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class MotilityDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "motilityadnetwork.db";
	private static final int DATABASE_VERSION = 1;
	List<IContract> contracts;

	public MotilityDBHelper(Context context, List<IContract> contracts) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.contracts = contracts;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    if (contracts != null && !contracts.isEmpty()) {
	        for (IContract contract : contracts) {
	        	db.execSQL(contract.getCreateTableSql());
	        }
	    }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// nothing to upgrade
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}
}
