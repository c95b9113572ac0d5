/*
 * Serves four version tables through one content provider, with one path each under an authority
 * derived from the host package. Every operation maps the URI to its table with the UriMatcher
 * built in onCreate; query and delete pass the selection to SelectionBuilder, while insert writes
 * directly. Update is a delete followed by an insert, so rows are replaced, not edited. Every
 * successful write notifies observers of the URI it was given, and an unmatched URI throws
 * UnsupportedOperationException.
 */
package com.mad.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.ProviderContract;
import unnamed.SelectionBuilder;

public class MadProvider extends ContentProvider {
	/**
	 * Assigned in onCreate; buildUriMatcher reads it, so it yields working entries only after
	 * onCreate has run.
	 */
	public static String authority;
	/**
	 * The codes only tell tables apart and must stay distinct.
	 */
	private static final int ORMMA_MATCH = 100;
	private static final int ORMMA_BRIDGE_MATCH = 200;
	private static final int MRAID_MATCH = 300;
	private static final int BUILDER_MATCH = 400;
	private MadDatabase database;
	private UriMatcher uriMatcher;

	/**
	 * Registers the same four paths as onCreate, using whatever authority is set at call time.
	 */
	private static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(authority, "ormma", ORMMA_MATCH);
		matcher.addURI(authority, "ormma_bridge", ORMMA_BRIDGE_MATCH);
		matcher.addURI(authority, "mraid", MRAID_MATCH);
		matcher.addURI(authority, "builder", BUILDER_MATCH);
		return matcher;
	}

@Override
public int delete(Uri uri, String where, String[] whereArgs) {
	final SQLiteDatabase db = database.getWritableDatabase();
	int ret;
	
	final int match = uriMatcher.match(uri);
	
	// The table must be set before where() and delete() are called on the builder.
	SelectionBuilder query = new SelectionBuilder();

	switch (match) {
		case ORMMA_MATCH: {
			query.table = "ormma_versions";
			query = query.where(where, whereArgs);
			ret = query.delete(db);
			break;
		}
		
		case ORMMA_BRIDGE_MATCH: {
			query.table = "ormma_bridge_versions";
			query = query.where(where, whereArgs);
			ret = query.delete(db);
			break;
		}
		
		case MRAID_MATCH: {
			query.table = "mraid_versions";
			query = query.where(where, whereArgs);
			ret = query.delete(db);
			break;
		}
		
		case BUILDER_MATCH: {
			query.table = "builder_versions";
			query = query.where(where, whereArgs);
			ret = query.delete(db);
			break;
		}
		default: {
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	getContext().getContentResolver().notifyChange(uri, null);
	return ret;
}

	@Override
	public String getType(Uri uri) {
		final String type;
		
		// Each path maps to a fixed MIME type; an unmatched URI throws rather than returning null.
		switch (uriMatcher.match(uri)) {
			case ORMMA_MATCH: {
				type = "vnd.android.cursor.item/vnd.mad.madsdk.ormma";
				break;
			}
			
			case ORMMA_BRIDGE_MATCH: {
				type = "vnd.android.cursor.item/vnd.mad.madsdk.ormma_bridge";
				break;
			}
			
			case MRAID_MATCH: {
				type = "vnd.android.cursor.item/vnd.mad.madsdk.mraid";
				break;
			}
			
			case BUILDER_MATCH: {
				type = "vnd.android.cursor.item/vnd.mad.madsdk.builder";
				break;
			}
			
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		
		return type;
	}

@Override
public Uri insert(Uri uri, ContentValues values) {
	final SQLiteDatabase db = database.getWritableDatabase();
	final Uri whichUri;
	switch (uriMatcher.match(uri)) {
	
case ORMMA_MATCH: 
		db.insertOrThrow("ormma_versions", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		whichUri = ProviderContract.Ormma.CONTENT_URI;
		break;
	
case ORMMA_BRIDGE_MATCH:
		db.insertOrThrow("ormma_bridge_versions", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		whichUri = ProviderContract.OrmmaBridge.CONTENT_URI;
		break;
	
case MRAID_MATCH:
		db.insertOrThrow("mraid_versions", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		whichUri = ProviderContract.Mraid.CONTENT_URI;
		break;
	
	case BUILDER_MATCH: 
		db.insertOrThrow("builder_versions", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		whichUri = ProviderContract.Builder.CONTENT_URI;
		break;
		
		default: {
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}
	return whichUri;
}

@Override
public boolean onCreate() {
	final Context context = getContext();
	// Built from the host package name, so each app that embeds the provider gets its own
	// authority.
	authority = getContext().getPackageName() + ".mad.provider";
	
    final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	matcher.addURI(authority, "ormma", ORMMA_MATCH);
	matcher.addURI(authority, "ormma_bridge", ORMMA_BRIDGE_MATCH);
	matcher.addURI(authority, "mraid", MRAID_MATCH);
	matcher.addURI(authority, "builder", BUILDER_MATCH);
	
	uriMatcher = matcher;
	database = new MadDatabase(context);
	return true;
}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = database.getReadableDatabase();
		final Cursor whichCursor;
		
		final int match = uriMatcher.match(uri);
		
		SelectionBuilder query = new SelectionBuilder();
		
		switch (match) {
			case ORMMA_MATCH: {
				query.table = "ormma_versions";
				query = query.where(selection, selectionArgs);
				// The cursor is returned open, and the caller must close it, as VersionController
				// does.
				whichCursor = query.query(db, projection, sortOrder);
				break;
			}
			case ORMMA_BRIDGE_MATCH: {
				query.table = "ormma_bridge_versions";
				query = query.where(selection, selectionArgs);
				whichCursor = query.query(db, projection, sortOrder);
				break;
			}
			
			case MRAID_MATCH: {
				query.table = "mraid_versions";
				query = query.where(selection, selectionArgs);
				whichCursor = query.query(db, projection, sortOrder);
				break;
			}
			
			case BUILDER_MATCH: {
				query.table = "builder_versions";
				query = query.where(selection, selectionArgs);
				whichCursor = query.query(db, projection, sortOrder);
				break;
			}
			
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		return whichCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		delete(uri, selection, selectionArgs);
		final SQLiteDatabase db = database.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		
		case ORMMA_MATCH:
			db.insertOrThrow("ormma_versions", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		
		case ORMMA_BRIDGE_MATCH:
			db.insertOrThrow("ormma_bridge_versions", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		
		case MRAID_MATCH:
			db.insertOrThrow("mraid_versions", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		
		case BUILDER_MATCH:
			db.insertOrThrow("builder_versions", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);	
		}
		
		// Always reports 1, however many rows the delete removed.
		return 1;
	}
}
