/*
 * Downloads a text document on a background thread from the address passed as the first task
 * argument. It stores the text in the terms field, read through getTerms, and also returns it as
 * the task result. Read or address failures are logged and give whatever text was gathered before
 * the failure, which is an empty string if nothing was read.
 */
package com.syromex.sdk.tasks;

import android.os.AsyncTask;

import com.syromex.apps.android.core.baseutils.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * ReadRemoteTerms will read the Terms String from a remote server.
 * if something went wrong it will return an empty string.
 */
public class ReadRemoteTerms extends AsyncTask<String, Void, String> {

    /** The log tag for this class. */
    private static final String TAG = ReadRemoteTerms.class.getSimpleName();

    /**
     * the retrieved terms String.
     */
    private String terms;

    /**
     * Null until doInBackground has run; after that it never holds null.
     */
    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }


    @Override
    protected String doInBackground(String... params) {
        // Stays empty when no address is passed, so the task then yields an empty string.
        StringBuffer fileData = new StringBuffer();
        if (params != null && params.length > 0) {
            String toBeCalled = params[0];
            Logger.d(TAG, "Motility - Read Terms Data by calling:" + toBeCalled);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(toBeCalled).openConnection();
                // A redirect response is not followed, so the body of the redirecting response is
                // what gets read.
                connection.setInstanceFollowRedirects(false);
                // Only connecting is limited to five seconds; no read timeout is set here.
                connection.setConnectTimeout(5000);
                connection.connect();

                InputStream in = connection.getInputStream();
                // The body is decoded as UTF-8 whatever charset the server declares.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
                String line;

                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a body of "a\nb" is stored as "ab".
                    fileData.append(line);
                 }
                reader.close();
            } catch (IOException ex) {
                Logger.e(TAG, "Motility - could not read Terms Data", ex);
            } catch (IllegalArgumentException ex) {
                Logger.e(TAG, "Motility - could not read Terms Data", ex);
            } finally {
                if (connection != null) connection.disconnect();
            }
        }
        // The field is set on the worker thread before the result is handed back.
        terms = fileData.toString();
        return fileData.toString();
    }

}
