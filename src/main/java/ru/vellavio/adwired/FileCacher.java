/*
 * Downloads banner files into an app-private directory named banners and rewrites HTML so its
 * resource links point at the local copies. loadFileFromLink places a URL's path under that
 * directory, refuses paths that resolve outside it, and streams the download there. Both HTML
 * rewriters find links with a regex and pass each one to loadFileFromLink, using the returned
 * local path or keeping the original link when it returns null. loadImageFromCache decodes a saved
 * file into a Bitmap.
 */
package ru.vellavio.adwired;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileCacher {
	
	private static final String TAG = "FileCacher:";
	private static final String CACHE_DIR = ".vellaVio/AdWired/banners";
	private static FileCacher instance = null;
	/**
	 * Null when creating the directory threw; isCanCache reports this, and loadFileFromLink then
	 * returns null without downloading.
	 */
	private File mBannerDir = null;
	
	private FileCacher(Context context, String cache_dir_path) {
		ContextWrapper cw = new ContextWrapper(context);
		mBannerDir = cw.getDir("banners", Context.MODE_PRIVATE); 
		
		try {
			if (!mBannerDir.exists()) {
				mBannerDir.mkdirs();
			}
		} catch (Exception err) {
			mBannerDir = null;
		}
		
			
	}
	
	public static FileCacher getInstance (Context context) {
		return instance == null ? new FileCacher(context, CACHE_DIR) : instance;
	}
		
	public boolean isCanCache () {
		return mBannerDir != null;
	}
	
	public String getCacheDir () {
		// Call only when isCanCache is true, since mBannerDir is dereferenced directly.
		return mBannerDir.toString();
	}

	private boolean isInsideBannerDir (String path) {
		try {
			// The trailing separator keeps a sibling such as banners2 from passing the prefix
			// test, and canonical paths resolve .. segments, so a URL path like /../x is rejected.
			String base = mBannerDir.getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException err) {
			return false;
		}
	}

	/**
	 * Copies in 1024-byte chunks until end of stream; a read or write error stops the copy and
	 * is passed to the caller.
	 */
	private void copyStream (InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[1024];
		int count = 0;
		while(true) {
			count = is.read(bytes, 0, 1024);
			if (count == -1) return;
			os.write(bytes, 0, count);
		}
	}
	
	public String loadFileFromLink (String link) {
		String result = null;
		if (mBannerDir != null) {
			URL url = null;
			try {
				url = new URL(link);
			} catch (MalformedURLException me) {
				return null;
			}
			
			result = mBannerDir + url.getPath();
			if (!isInsideBannerDir(result)) return null;
			// A null parent directory aborts the download before anything is created.
			String dirs = Utilites.getDirFromPath(result); 
			if (dirs == null) return null;
			File f = new File(dirs);
			if (!f.exists()) f.mkdirs();
			
			InputStream is = null;
			FileOutputStream fos = null;
	        
	        if ( link != null && url != null) {
				try {
					 fos = new FileOutputStream(result);
					 
					 URLConnection ucon = url.openConnection();
					 is = ucon.getInputStream();
					 copyStream(is, fos);
					 fos.flush();
					 fos.close();
				} catch (Exception err) {
					// Any network or disk failure gives null, so callers keep the remote link.
					result = null;
				} finally {
					try { if (is != null) is.close(); } catch (IOException err) {}
					try { if (fos != null) fos.close(); } catch (IOException err) {}
				}
	        } else {
	        	result = null;
	        }
		}
		return result;
	}
	
	/**
	 * Returns null for a null path, a missing file or data BitmapFactory cannot decode.
	 */
	public Bitmap loadImageFromCache (String loc) {
		Bitmap result = null;
		if (loc != null) {
			try {
				 FileInputStream fis = new FileInputStream(loc);
		         BitmapFactory.Options opt = new BitmapFactory.Options();
		         Bitmap tmp = BitmapFactory.decodeStream(fis, null, opt);
		         fis.close();
		         if (tmp != null) result = tmp;
			} catch (Exception err) {
				result = null;
			}
		}
				
		return result;
	}
	
	public String cacheImagesInHtmlFile (String content, String initialUrl) {
		StringBuilder str = new StringBuilder();
		int prev = 0;
		// Group 2 is a double-quoted src value inside an img tag; the lazy quantifiers keep each
		// match to one tag.
		Pattern regex = Pattern.compile("(<\\s*img.*?src\\s*=\\s*\")(.*?)(\".*?>)");
		Matcher m = regex.matcher(content);

		String link = null;
		while (m.find()) {
			// Copies everything from the previous match up to the link itself, so only the src
			// value is replaced.
			str.append(content.substring(prev, m.start(2)));
			link = m.group(2);
			String newLink = null;
			try {
				URI uri = new URI(link);
				
				if(uri.getHost() == null && initialUrl != null) {
					newLink = loadFileFromLink(initialUrl+link);
				} else if(uri.getHost() != null) {
					newLink = loadFileFromLink(link);
				}
			} catch (URISyntaxException se) {
			}
			if (newLink != null) {
				// The local absolute path is appended directly after the content-provider prefix.
				str.append("content://com.android.htmlfileprovider" + newLink);
			} else {
				str.append(link);
			}
			// The closing quote and the rest of the tag are copied by the next append or the tail
			// step.
			prev = m.end(2);
		}
		
		if (prev != content.length()) {
			str.append(content.substring(prev, content.length()));
		}
		return str.toString();
	}

	public String cacheHtmlFile (String content) {
		StringBuilder str = new StringBuilder();
		int prev = 0;
		Pattern regex = Pattern.compile("[\"\\(']\\s*(http://.*?\\.(css|js|png|jpe?g|gif))\\s*[\"\\)']", Pattern.CASE_INSENSITIVE);
		Matcher m = regex.matcher(content);
		String link = null;
		while(m.find()) {
			str.append(content.substring(prev, m.start(1)));
			link = m.group(1);
			String newLink = null;
			try {
				URI uri = new URI(link);
				newLink = loadFileFromLink(uri.toString());
			} catch (URISyntaxException se) {
			}
			if (newLink != null) {
				// The downloaded file is referenced through a file: URI built from its local path.
				Uri u = Uri.fromFile(new File(newLink));
				str.append(u);
			} else {
				str.append(link);
			}
			prev = m.end(1);
		}
		if (prev != content.length()) {
			str.append(content.substring(prev, content.length()));
		}
		return str.toString();
	}
}
