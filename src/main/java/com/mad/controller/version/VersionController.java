/*
 * Seeds a content provider with three bundled script files on first run, then asks an update
 * server for newer copies whenever a day has passed since the stored update stamp. checkForUpdates
 * reads the "mad_sync" preferences, inserts each bundled resource with its built-in version while
 * local_version is still 0, and gathers the stored version of each file into a query string. An
 * UpdateTask fetches the JSON reply on a worker thread and, back on the main thread, starts one
 * ScriptUpdateTask per file listed under "update_data" before writing last_update. Both classes
 * share the preferences file and the three provider URIs.
 */
package com.mad.controller.version;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ProviderContract;
import unnamed.ScriptUpdateTask;
import unnamed.StreamUtils;

public final class VersionController {
	/**
	 * Marks preferences that have never been seeded; it is also the default version in the
	 * projection interfaces.
	 */
	private static final int VERSION_NONE = 0;
	/**
	 * Sent as the native_sdk parameter, always first in the query string.
	 */
	private static final String NATIVE_SDK_VERSION = "0.0.1";
	/**
	 * These names serve as resource names for StreamUtils.openResource and as keys in the version
	 * map, so they also become query parameter names; UpdateTask matches reply keys against the
	 * same literal strings.
	 */
	private static String ormmaFile = "ormma.js";
	private static String ormmaBridgeFile = "ormma_bridge.js";
	private static String mraidFile = "mraid.js";
	/**
	 * Versions stored with the bundled copies when the provider is first seeded.
	 */
	private static String ormmaVersion = "1.7";
	private static String ormmaBridgeVersion = "1.7";
	private static String mraidVersion = "1.6";
	private Context context;
	private String fallbackFile;
	private String fallbackVersion;

	public VersionController(Context context) {
		this.context = context;
	}

public final void checkForUpdates() {
	// UpdateTask writes last_update into this same file, so both places must keep the name.
	final SharedPreferences prefs = context.getSharedPreferences("mad_sync", Context.MODE_PRIVATE);

	final int localVersion = prefs.getInt("local_version", VERSION_NONE);

	// The flag is set after the three inserts even if a resource could not be opened or read,
	// because insertAsset swallows those failures, so seeding is not retried.
	if (localVersion == VERSION_NONE) {
		insertAsset(ormmaFile, ProviderContract.Ormma.CONTENT_URI, ormmaVersion);
		insertAsset(ormmaBridgeFile, ProviderContract.OrmmaBridge.CONTENT_URI, ormmaBridgeVersion);
		insertAsset(mraidFile, ProviderContract.Mraid.CONTENT_URI, mraidVersion);
		
		prefs.edit().putInt("local_version", 1).commit();
	}

	// The default of 0 makes the first check due at once, since now minus 0 is far beyond a day.
	final Long lastUpdate = prefs.getLong("last_update", 0);

	final long now = new Date().getTime();

	// ask the server at most once a day
	if (now - lastUpdate >= DateUtils.DAY_IN_MILLIS) {
		// HashMap iteration order is unspecified, so the order of the three file parameters in the
		// URL can vary.
		final HashMap<String, String> versions = new HashMap<>();		
		
		// Each call also makes sure the table holds a row, inserting the bundled copy as version
		// "0" when it is empty.
		loadLocalVersion(versions, ProviderContract.Ormma.CONTENT_URI, OrmmaProjection.columns, ormmaFile);
		loadLocalVersion(versions, ProviderContract.OrmmaBridge.CONTENT_URI, BridgeProjection.columns, ormmaBridgeFile);
		loadLocalVersion(versions, ProviderContract.Mraid.CONTENT_URI, MraidProjection.columns, mraidFile);

		// Example: with stored versions 1.7, 1.7 and 1.6 the query reads native_sdk=0.0.1, then
		// ormma.js=1.7, ormma_bridge.js=1.7 and mraid.js=1.6 in map order, and ends with
		// client=android.
		final String url = buildUpdateUrl(versions);

		UpdateTask task = new UpdateTask(context);
		
		// AsyncTask.execute must be called on the main thread; the request then runs in the
		// background and the reply is handled in onPostExecute.
		task.execute(new String[] { url });
	} 
}

	/**
	 * Performs the same seeding as the first-run branch of checkForUpdates, taking the
	 * already-read flag as a parameter.
	 */
	private void initLocalVersion(SharedPreferences preferences, int localVersion) {
		if (localVersion == VERSION_NONE) {
			insertAsset(ormmaFile, ProviderContract.Ormma.CONTENT_URI, ormmaVersion);
			insertAsset(ormmaBridgeFile, ProviderContract.OrmmaBridge.CONTENT_URI, ormmaBridgeVersion);
			insertAsset(mraidFile, ProviderContract.Mraid.CONTENT_URI, mraidVersion);
			
			preferences.edit().putInt("local_version", 1).commit();
		}
	}

	/**
	 * Reads the whole bundled resource into a string and inserts one row with the given version; a
	 * missing resource or a read failure inserts nothing and reports nothing.
	 */
	private void insertAsset(String file, Uri uri, String version) {
		InputStream stream = StreamUtils.openResource(file);
		
		if (stream != null) {
			try {
				String content = StreamUtils.readStream(stream);
				final ContentValues values = new ContentValues();
				values.put("version", version);
				values.put("blob", content);
				context.getContentResolver().insert(uri, values);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Keys and values are appended as they are; the only escaping applied later is spaces to %20
	 * in fetchUpdateJson.
	 */
	private String buildUpdateUrl(Map<String, String> versions) {
		StringBuilder url = new StringBuilder("https://updates.example/needupdate?").
				append("native_sdk").append("=").append(NATIVE_SDK_VERSION);

		final Set<Map.Entry<String, String>> entries = versions.entrySet();
		
		for (Map.Entry<String, String> entry : entries) {
			String key = entry.getKey();
			String value = entry.getValue();
			appendParam(url, key, value);
		}
		
		appendParam(url, "client", "android");

		return url.toString();
	}

	/**
	 * A null value drops the parameter entirely, key included.
	 */
	private static void appendParam(StringBuilder url, String key, Object value) {
		if (value != null)
			url.append("&").append(key).append("=").append(value);
	}

	/**
	 * Tables can hold several rows, so the last row the cursor returns is taken; an empty or null
	 * cursor leads to a placeholder insert and the file is reported as "0".
	 */
	private void loadLocalVersion(Map<String, String> versions, Uri uri, String[] projection, String file) {
		String localVersion = null;
		
		final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

		if ((cursor == null) || (cursor.getCount() == 0)) {
			if (cursor != null)
				cursor.close();
			insertPlaceholderAsset(file, uri);
		} else {
			cursor.moveToLast();

			// Column 0 is "version", the only column in each projection passed here.
			localVersion = cursor.getString(0);

			cursor.close();
		}

		if (localVersion == null)
			versions.put(file, "0");
		else
			versions.put(file, localVersion);
	}

	/**
	 * Works like loadLocalVersion but returns the version, or null when the table was empty and
	 * the fallback resource was inserted instead.
	 */
	private String queryLocalVersion(Uri uri, String[] projection, String fallbackFile) {
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		String localVersion = null;

		if ((cursor == null) || (cursor.getCount() == 0)) {
			if (cursor != null)
				cursor.close();
			InputStream stream = StreamUtils.openResource(fallbackFile);

			if (stream != null) {
				try {
					String content = StreamUtils.readStream(stream);
					ContentValues values = new ContentValues();

					values.put("version", "0");
					values.put("blob", content);

					context.getContentResolver().insert(uri, values);
				} catch (IOException ioexception) {
				}
			}

		} else {
			cursor.moveToLast();
			localVersion = cursor.getString(0);
			cursor.close();
		}

		return localVersion;
	}

	/**
	 * Uses version "0", the same value loadLocalVersion reports for a file it had to insert.
	 */
	private void insertPlaceholderAsset(String file, Uri uri) {
		InputStream stream = StreamUtils.openResource(file);
		if (stream != null) {
			try {
				String content = StreamUtils.readStream(stream);
				final ContentValues values = new ContentValues();
				values.put("version", "0");
				values.put("blob", content);
				context.getContentResolver().insert(uri, values);
			} catch (IOException ioexception) {
			}
		}
	}

/**
 * Raw AsyncTask, so parameters arrive as Object[]; checkForUpdates passes a String[], which keeps
 * the cast in doInBackground valid.
 */
static final class UpdateTask extends AsyncTask {
	private Context context;

	@Override
	protected final Object doInBackground(Object[] params) {
		return fetchUpdateJson((String[]) params);
	}



	@Override
	protected final void onPostExecute(Object result) {
		// Runs on the main thread; a null result (network or parse failure) leaves last_update
		// untouched, so the next checkForUpdates asks again.
		JSONObject response = (JSONObject) result;
		if (response != null) {
			applyUpdates(response);
		}
	}

	UpdateTask(Context context) {
		this.context = context;
	}


	private JSONObject fetchUpdateJson(String... params) {
		JSONObject retVal;

		try {
			// Only spaces are escaped before the URL is opened.
			String url = params[0].replaceAll(" ", "%20");
			String result = null;
			// Only http and https URLs are fetched; any other scheme leaves result null.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				final URL requestUrl = new URL(url);
				final HttpURLConnection connection = (HttpURLConnection)requestUrl.openConnection();

				connection.setRequestMethod("GET");
				connection.setUseCaches(false);

				result = StreamUtils.readStream(connection.getInputStream());
			}

			retVal = new JSONObject(result);

		} catch (final IOException | JSONException e) {
			// I/O errors and malformed JSON both collapse into a null result.
			retVal = null;
		}
		return retVal;
	}

	/**
	 * Expects a reply shaped as {"update_data": {"ormma.js": [url, path], ...}}; if update_data is
	 * missing or not an object, the method returns without writing the stamp.
	 */
	private void applyUpdates(JSONObject response) {
		if (response != null) {
			
			JSONObject updateData = null;
			
			try {
				if (response.has("update_data"))
					updateData = response.getJSONObject("update_data");
			} catch (JSONException jsonexception) {
				return;
			} 
			
			if (updateData == null)
				return;

			try {
				// A JSONException on one entry skips the entries after it, but the stamp below is
				// still written.
				if (updateData.has("ormma.js"))
					executeUpdate(updateData, "ormma.js", ProviderContract.Ormma.CONTENT_URI);

				if (updateData.has("ormma_bridge.js"))
					executeUpdate(updateData, "ormma_bridge.js", ProviderContract.OrmmaBridge.CONTENT_URI);

				if (updateData.has("mraid.js"))
					executeUpdate(updateData, "mraid.js", ProviderContract.Mraid.CONTENT_URI);
			} catch (JSONException jsonexception) {
				jsonexception.printStackTrace();
			}
			
			// The stamp only records that a reply was handled; the downloads started above run
			// asynchronously and may still fail.
			this.context.getSharedPreferences("mad_sync", Context.MODE_PRIVATE).edit().putLong("last_update", new Date().getTime()).commit();
		}
	}

	/**
	 * Does the same dispatch as applyUpdates but on the top-level object, and writes no stamp.
	 */
	private void applyUpdateFiles(JSONObject response) {
		try {

			if (response.has("ormma.js"))
				executeUpdate(response, "ormma.js", ProviderContract.Ormma.CONTENT_URI);

			if (response.has("ormma_bridge.js"))
				executeUpdate(response, "ormma_bridge.js", ProviderContract.OrmmaBridge.CONTENT_URI);

			if (response.has("mraid.js"))
				executeUpdate(response, "mraid.js", ProviderContract.Mraid.CONTENT_URI);
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace();
		}
	}

	/**
	 * getJSONArray throws if the value is not an array; the exception goes to the caller's catch.
	 */
	private void executeUpdate(JSONObject document, String key, Uri uri) throws JSONException {
		final JSONArray array = document.getJSONArray(key);
		final ScriptUpdateTask task = new ScriptUpdateTask(context, uri);
		runUpdate(array, task);
	}

	private static void runUpdate(JSONArray array, ScriptUpdateTask task) throws JSONException {
		// Only a two-element array is used, with index 0 as the URL and index 1 as the path,
		// passed on as {url, path}; any other length is ignored without notice.
		if (array.length() == 2) {
			String path = array.getString(1);
			String url = array.getString(0);
			task.execute(new String[] { url, path });
		}
	}

	@SuppressWarnings("unused")
	private static String fetchUrlContent(String urlString) throws IOException {
		String result = null;
		urlString = urlString.replaceAll(" ", "%20");
		if (urlString.startsWith("http://")) {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);			
			result = StreamUtils.readStream(connection.getInputStream());
		}

		return result;
	}
}

	/**
	 * A single-column projection, so getString(0) reads the version.
	 */
	interface OrmmaProjection {		
		String[] columns = { "version" };
		int defaultVersion = VERSION_NONE;
	}

	interface BridgeProjection {
		String[] columns = { "version" };
		int defaultVersion = VERSION_NONE;
	}

	interface MraidProjection {
		String[] columns = { "version" };
		int defaultVersion = VERSION_NONE;
	}
	
	// columns stays null; init() only fills a temporary array
	interface ProjectionOne {
		String[] columns = null;
		int defaultVersion = VERSION_NONE;
		boolean initialized = init();

		static boolean init() {
			String[] projection = new String[1];
			projection[0] = "version";
			return true;
		}
	}

	// columns stays null; init() only fills a temporary array
	interface ProjectionTwo {
		String[] columns = null;
		int defaultVersion = VERSION_NONE;
		boolean initialized = init();

		static boolean init() {
			String[] projection = new String[1];
			projection[0] = "version";
			return true;
		}
	}
}
