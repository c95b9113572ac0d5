/*
 * Shows an image downloaded from the URL passed in the launching intent's extras, above a bottom
 * bar of two themed image buttons, and lets the user save the shown bitmap as a PNG file. onCreate
 * builds the view tree once, creating either zoomView or fallbackView, and onStart relies on that
 * field being set. onStart then skins the buttons with bitmaps read from the class loader's jar,
 * wires their click handlers, and starts a BitmapLoader that downloads on a worker thread and
 * hands the result to the view on the UI thread. The ok button opens a name dialog whose
 * SaveImageListener writes the file, records a status and reports it in a second dialog.
 */
package com.mad.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import unnamed.AdItem;
import unnamed.AdUtils;
import unnamed.TextDecoder;

public final class ImageActivity extends Activity {
    /**
     * Set only on API 8 (FROYO) and later; otherwise fallbackView is set instead, so exactly one
     * of the two is non-null after buildLayout.
     */
    ZoomableImageView zoomView;
    private ImageView fallbackView;
    private ImageButton okButton;
    private ImageButton closeButton;
    /**
     * Fixed id given to the button bar so the image view can be placed above it through a
     * RelativeLayout ABOVE rule that refers to this id.
     */
    private static final int LAYOUT_ID = 37453;
    /**
     * Extra name under which onStart reads the address of the image to download.
     */
    private static final String URL_KEY = "url_to_load";
    private static final String TAG = "ImageActivity";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
          build the interface
         */
        buildLayout();
    }

    private void buildLayout() {
        // root
        RelativeLayout root = new RelativeLayout(this);

        // buttons bar
        LinearLayout buttonsLay = new LinearLayout(this);
        buttonsLay.setId(LAYOUT_ID);
        // Bar height is 40 scaled by the factor from AdUtils.getDensity; a factor of 1.5 gives
        // (int)(40 * 1.5) = 60 pixels.
        RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * AdUtils
                        .getDensity(this)));
        // The three alignment rules pin the bar to the bottom edge and stretch it across the full
        // width.
        buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonsLay.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLay.setLayoutParams(buttonsParams);

        buttonsLay.setBackgroundColor(Color.TRANSPARENT);

        // buttons params
        LinearLayout.LayoutParams elementButtonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Both buttons share this one params object, and weight 1 on each splits the bar width
        // equally between them.
        elementButtonParams.weight = 1;

        // setup buttons
        closeButton = new ImageButton(this);
        // Dropping the default button background leaves only the themed state drawable set in
        // onStart visible.
        closeButton.setBackgroundDrawable(null);
        closeButton.setLayoutParams(elementButtonParams);
        okButton = new ImageButton(this);
        okButton.setBackgroundDrawable(null);
        okButton.setLayoutParams(elementButtonParams);

        // add buttons to the bar
        buttonsLay.addView(okButton);
        buttonsLay.addView(closeButton);

        // background and theme
        Bitmap bitmapBkgrnd = loadThemeBitmap(this, "bkgrnd.png", true);
        Drawable bkgrnd = new BitmapDrawable(bitmapBkgrnd);
        buttonsLay.setBackgroundDrawable(bkgrnd);

        // zoomable view params
        RelativeLayout.LayoutParams zoomViewLayParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Keeping the image above the bar, keyed by LAYOUT_ID, means the bar never covers the
        // picture.
        zoomViewLayParams.addRule(
                RelativeLayout.ABOVE, LAYOUT_ID
        );

        // The bar is added before the image view whose ABOVE rule refers to the bar's id.
        root.addView(buttonsLay);
        // ZoomableImageView is used only from FROYO on; older devices get a plain ImageView, and
        // onStart picks its ImageTarget by which field is non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            zoomView = new ZoomableImageView(this);
            zoomView.setLayoutParams(zoomViewLayParams);
            root.addView(zoomView);
        } else {
            fallbackView = new ImageView(this);
            fallbackView.setLayoutParams(zoomViewLayParams);
            root.addView(fallbackView);
        }
        setContentView(root);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // onStart runs each time the activity returns to the foreground, so the button drawables,
        // listeners and a fresh download are set up again every time.
        Bundle extras = getIntent().getExtras();
        String bitmapUrl = extras.getString(URL_KEY);

        // an image target that might be either an ImageView or a ZoomableImageView
        ImageTarget target = zoomView != null ? new ImageTarget<ZoomableImageView>(this, zoomView) : new ImageTarget<ImageView>(this, fallbackView);
        // create asynctask for loading bitmap
        BitmapLoader loader = new BitmapLoader(target);
        // close button state selector
        StateListDrawable closeButtonDrawable = new StateListDrawable();
        // The negated attribute matches any state set without pressed, so this single entry is
        // drawn while the button is not pressed; while it is pressed no entry matches.
        Drawable closeButtonInactive = new BitmapDrawable(loadThemeBitmap(this, "close.png", true));
        closeButtonDrawable.addState(new int[]{-android.R.attr.state_pressed}, closeButtonInactive);
        closeButton.setImageDrawable(closeButtonDrawable);

        // done button
        StateListDrawable okButtonDrawable = new StateListDrawable();
        Drawable okButtonInactive = new BitmapDrawable(loadThemeBitmap(this, "ok.png", true));
        okButtonDrawable.addState(new int[]{-android.R.attr.state_pressed}, okButtonInactive);
        okButton.setImageDrawable(okButtonDrawable);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                finish();
            }

        });
        // The bitmap is read from zoomView, and it stays null until the download has set one, in
        // which case the click does nothing.
        okButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                final Bitmap bitmap = zoomView.getBitmap();
                if (bitmap != null) {
                    // Ask what to call the file
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImageActivity.this);
                    EditText nameInput = new EditText(ImageActivity.this);
                    // The listener keeps the EditText itself and reads the typed name only when Ok
                    // is tapped.
                    DialogInterface.OnClickListener listener = new SaveImageListener(nameInput, bitmap);
                    builder.setTitle("Save image").setMessage("Enter name of file")
                            .setPositiveButton("Ok",
                                    listener)
                            .setNegativeButton("Cancel", null).setView(nameInput)
                            .create().show();
                }
            }
        });

        // and execute it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeLoad(loader, bitmapUrl);
        } else {
            loader.execute(bitmapUrl);
        }
    }

    /**
     * TargetApi lets executeOnExecutor compile for API 11 while older devices still run the class;
     * the inner version check repeats the guard, and each call creates a new cached thread pool.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void executeLoad(BitmapLoader task, String param) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(Executors.newCachedThreadPool(), param);
        } else {
            task.execute(param);
        }
    }

    /**
     * Downloads in doInBackground on a worker thread and shows the result in onPostExecute on the
     * UI thread; any failure yields null, which is still passed to the view.
     */
    final class BitmapLoader extends AsyncTask<String, Integer, Bitmap> {
        private ImageTarget target;
        private ImageActivity activity;

        public BitmapLoader(ImageTarget target) {
            this.target = target;
        }

        /**
         * Only the first argument is used; any further URLs are ignored.
         */
        private Bitmap downloadFirst(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected final Bitmap doInBackground(String... params) {
            return downloadFirst(params);
        }

        /**
         * Chooses the setter by the runtime type of the wrapped view, the same dispatch as
         * ImageTarget.setBitmap.
         */
        private void displayBitmap(Bitmap bitmap) {
            if (target.target instanceof ZoomableImageView) {
                ((ZoomableImageView) target.target).setBitmap(bitmap);
            } else {
                ((ImageView) target.target).setImageBitmap(bitmap);
            }
        }

        /**
         * Opens an HTTP connection, wraps its stream in an 8192-byte buffer and lets BitmapFactory
         * decode it; a malformed URL, an I/O error or running out of memory all return null, and
         * decodeStream itself returns null for data that isn't an image.
         */
        private static Bitmap downloadBitmap(String localUrl) {
            Bitmap bitmap = null;
            HttpURLConnection conn = null;
            BufferedInputStream bufferedStream = null;
            try {
                URL myFileUrl = new URL(localUrl);
                conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.connect();
                bufferedStream = new BufferedInputStream(conn.getInputStream(),
                        8192);
                bitmap = BitmapFactory.decodeStream(bufferedStream);
            } catch (MalformedURLException e) {
                if (bufferedStream != null)
                    try {
                        bufferedStream.close();
                    } catch (IOException e2) {
                    }
                if (conn != null)
                    conn.disconnect();
                return null;
            } catch (IOException e) {
                if (bufferedStream != null)
                    try {
                        bufferedStream.close();
                    } catch (IOException e2) {
                    }
                if (conn != null)
                    conn.disconnect();
                return null;
            } catch (OutOfMemoryError oome) {
                if (bufferedStream != null)
                    try {
                        bufferedStream.close();
                    } catch (IOException e2) {
                    }
                if (conn != null)
                    conn.disconnect();
                return null;
            } finally {
                // The finally block runs after each return above as well as on success, so the
                // stream is closed and the connection dropped before the bitmap is returned.
                if (bufferedStream != null)
                    try {
                        bufferedStream.close();
                    } catch (IOException e2) {
                    }
                if (conn != null)
                    conn.disconnect();
            }
            return bitmap;
        }

        @Override
        protected final void onPostExecute(Bitmap result) {
            displayBitmap(result);
        }
    }

    /**
     * Wraps one view in target and sets bitmaps on it by runtime type.
     */
    public class ImageTarget<T> {
        T target;
        private ImageActivity activity;
        ImageTarget() {
        }
        /**
         * Runs the ad text through six TextDecoder steps in a fixed order, each taking the
         * previous step's buffer; the first two use only the text, the next three also take the
         * Context, and cleanUp runs last.
         */
        public static String readDecoded(final AdItem ad, Context c) {
            String adText = ad.getText();
            // the ad text goes through several decoding passes
            StringBuffer newText = new StringBuffer(adText);
            newText = TextDecoder.unwrap(newText);
            newText = TextDecoder.decode(newText);
            newText = TextDecoder.unwrapFor(newText, c);
            newText = TextDecoder.decodeFor(newText, c);
            newText = TextDecoder.descrambleFor(newText, c);
            newText = TextDecoder.cleanUp(newText);
            return newText.toString();
        }
        public ImageTarget(ImageActivity aThis, Object imageView) {
            // The cast is unchecked because T is erased, so any object is accepted here and the
            // instanceof test in setBitmap decides how it is used.
            target = (T) imageView;
        }

        public final void setBitmap(Bitmap bitmap) {
            if (target instanceof ZoomableImageView) {
                ((ZoomableImageView) target).setBitmap(bitmap);
            } else {
                ((ImageView) target).setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Handles the Ok button of the name dialog: reads the name, writes the bitmap as a PNG,
     * records the outcome in saveStatus and shows it in a result dialog.
     */
    final class SaveImageListener implements DialogInterface.OnClickListener {
        private EditText nameInput;
        private Bitmap bitmap;
        private static final int STATUS_NONE = -1;
        private static final int STATUS_SUCCESS = 0;
        private static final int STATUS_PENDING = 1;
        private static final int STATUS_FAILURE = 2;

        public SaveImageListener(EditText nameInput, Bitmap bitmap) {
            this.nameInput = nameInput;
            this.bitmap = bitmap;
        }

        /**
         * Starts at STATUS_NONE; showResultDialog treats every value except STATUS_SUCCESS as a
         * failure.
         */
        int saveStatus = STATUS_NONE;


        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            String name = nameInput.getText().toString();

            saveBitmap(name);
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        private void saveBitmap(String name) {
            File baseFolder;
            File picFolder;
            // From FROYO on the file goes into the shared public Pictures directory; older
            // versions write into a folder named after the app label directly under the storage
            // root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                baseFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                picFolder = baseFolder;
            } else {
                // fall back to manual folders on older versions
                File extStorage = Environment.getExternalStorageDirectory();
                extStorage.mkdir();
                File extPictures = new File(extStorage, "Pictures/");
                extPictures.mkdir();
                File appFolder = new File(extStorage, getAppLabel() + "/");
                appFolder.mkdir();
                picFolder = appFolder;
            }

            // The typed text becomes the file name with ".png" appended, so "cat" gives cat.png in
            // the chosen folder and empty input gives ".png".
            File bitmapFile = new File(picFolder, name + ".png");


            try {
                // When external storage is not mounted, the save fails before any folder or file
                // is touched.
                if (!isStorageMounted()) {
                    saveStatus = STATUS_FAILURE;
                } else {
                    picFolder.mkdirs();
                    // An existing file of the same name is reused, and opening the
                    // FileOutputStream truncates it, so its old contents are replaced.
                    if (bitmapFile.exists() || bitmapFile.createNewFile()) {
                        FileOutputStream out = new FileOutputStream(bitmapFile);
                        // PNG is lossless, so the quality value 90 is ignored.
                        saveStatus = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out) ? STATUS_SUCCESS : STATUS_FAILURE;
                        out.close();
                        // Ask the media scanner to add the saved file
                        ImageActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(bitmapFile)));
                    } else {
                        saveStatus = STATUS_FAILURE;
                    }
                }
            } catch (IOException e) {
                // IOException from createNewFile, opening the stream or closing it all end here,
                // and the result dialog is still shown below.
                saveStatus = STATUS_FAILURE;
            }

            showResultDialog();
        }

        private void showResultDialog() {
            // Picks one of two messages from saveStatus; the dialog's Ok handler does nothing
            // except let the dialog close.
            String saveMsg = saveStatus == STATUS_SUCCESS ? "File sucessfully stored!" : "Failed to save file...";
            AlertDialog.Builder resultDialog = new AlertDialog.Builder(ImageActivity.this);
            resultDialog.setMessage(saveMsg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).show();
        }

        private static boolean isStorageMounted() {
            // True only for the MEDIA_MOUNTED state; a read-only mount counts as not mounted.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }

        /**
         * Reads the app's label from the PackageManager and returns "(unknown)" when the package
         * info can't be found.
         */
        private String getAppLabel() {
            final PackageManager pm = getApplicationContext().getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }
            return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        }
    }

    /**
     * Applies the same themed selectors and click handlers that onStart sets on the two buttons.
     */
    private void initButtons() {
        // close button state selector
        StateListDrawable closeButtonDrawable = new StateListDrawable();
        Drawable closeButtonInactive = new BitmapDrawable(loadThemeBitmap(this, "close.png", true));
        closeButtonDrawable.addState(new int[]{-android.R.attr.state_pressed}, closeButtonInactive);
        closeButton.setImageDrawable(closeButtonDrawable);

        // done button
        StateListDrawable okButtonDrawable = new StateListDrawable();
        Drawable okButtonInactive = new BitmapDrawable(loadThemeBitmap(this, "ok.png", true));
        okButtonDrawable.addState(new int[]{-android.R.attr.state_pressed}, okButtonInactive);
        okButton.setImageDrawable(okButtonDrawable);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                finish();
            }

        });
        okButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                final Bitmap bitmap = zoomView.getBitmap();
                if (bitmap != null) {
                    // Ask what to call the file
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImageActivity.this);
                    EditText nameInput = new EditText(ImageActivity.this);
                    DialogInterface.OnClickListener listener = new SaveImageListener(nameInput, bitmap);
                    builder.setTitle("Save image").setMessage("Enter name of file")
                            .setPositiveButton("Ok",
                                    listener)
                            .setNegativeButton("Cancel", null).setView(nameInput)
                            .create().show();
                }
            }
        });
    }

    /**
     * Builds the same name dialog as the ok button's handler, and only when zoomView already holds
     * a bitmap.
     */
    private void showSaveDialog() {
        // Ask what to call the file
        final Bitmap bitmap = zoomView.getBitmap();
        if (bitmap != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ImageActivity.this);
            EditText nameInput = new EditText(ImageActivity.this);
            DialogInterface.OnClickListener listener = new SaveImageListener(nameInput, bitmap);
            builder.setTitle("Save image").setMessage("Enter name of file")
                    .setPositiveButton("Ok",
                            listener)
                    .setNegativeButton("Cancel", null).setView(nameInput)
                    .create().show();
        }
    }

    private static Bitmap loadThemeBitmap(Context context, String name, boolean isPNG) {
        // The path is the resource path, the current theme name and the file name joined by "/",
        // so theme "dark" and "ok.png" give "<resource path>/dark/ok.png".
        String filePath = AdUtils.getResourcePath(context) + "/" + AdStyleManager.getCurrentTheme() + "/" + name;
        return extractBitmap(filePath);
    }

    /**
     * Finds the resource through the class loader, turns its URL into a jar path, opens that jar
     * and decodes the entry with the same name; any exception, including a missing resource, is
     * logged and yields null.
     */
    private static Bitmap extractBitmap(String resName) {
        Bitmap bitmap = null;
        InputStream stream = null;
        JarFile jf = null;
        try {
            URL url = ImageActivity.class.getClassLoader().getResource(
                    resName);
            String path = url.getFile();
            // remove any file: substr
            if (path.startsWith("file:")) {
                // Removes the five characters of the "file:" prefix.
                path = path.substring(5);
            }
            // remove unpacked path, if any
            int unpakInd = path.indexOf("!");
            // Everything from "!" on is the entry part of the URL, so "/data/app/x.apk!/res/a.png"
            // becomes "/data/app/x.apk"; a "!" at index 0 is left in place.
            if (unpakInd > 0) {
                path = path.substring(0, unpakInd);
            }
            jf = new JarFile(path);
            JarEntry je = jf.getJarEntry(resName);
            stream = jf.getInputStream(je);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            Log.e("Util", "Cannot extract bitmap: "+e.getMessage());
        } finally {
            // The stream and the jar are closed on every path, and errors while closing are
            // swallowed so the decoded bitmap is still returned.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
            if (jf != null) {
                try {
                    jf.close();
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }
}
