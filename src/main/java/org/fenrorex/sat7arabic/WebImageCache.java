/*
 * Caches thumbnail Drawables by url in three tiers: an in-memory map, files in the app's private
 * storage named after the url, and the network. getThumbnailImage tries them in that order and
 * stores whatever it gets in memory. A download is written to its file and then read back through
 * isOnDisk. setContext must be called before any lookup misses memory, since the file steps use
 * mContext.
 */
package org.fenrorex.sat7arabic;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class WebImageCache {
	
	public static final WebImageCache SINGLETON = new WebImageCache();
	
	private HashMap<String, Drawable> mMemoryCache;
	private Context mContext;
	
	private Drawable diskImage;
	
	private WebImageCache() {
		mMemoryCache = new HashMap<String, Drawable>();
	}
	
	public void setContext(Context context) {
		mContext = context;
		// On about one call in twenty, every private file whose name starts with http is deleted.
		// Cached thumbnails are such files, because their names are the url with each '/' replaced
		// by '_'.
		if (Math.random() < 0.05) {
			for (String file: context.fileList()) {
				if (file.startsWith("http")) {
					context.deleteFile(file);
					//TODO do the above in a seperate thread
				}
			}
		}
	}
	
	public Drawable getThumbnailImage(String url) {
		Drawable image;
		if (mMemoryCache.containsKey(url)) {
			image =  mMemoryCache.get(url);
		}
		else if (isOnDisk(url)) {
			// isOnDisk passes its decoded image back through the diskImage field, so that field is
			// read right after the call.
			image=diskImage;
			mMemoryCache.put(url, image);
		}
		else {
			image = loadImageFromWeb(url);
			mMemoryCache.put(url, image);
		}
		
		return image;
	}
	
	private boolean isOnDisk(String url) {
		try {
			diskImage = null;
			String filename = url.replace('/', '_');
			InputStream inputStream  = mContext.openFileInput(filename);
			diskImage = Drawable.createFromStream(inputStream, null);
			inputStream.close();
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return true;
		}
	}
	
	private Drawable loadImageFromWeb(String url) {
		InputStream is=null;
		
		try {
			is = (InputStream) new URL(url).getContent();
		} catch (IOException e1) {
			return null;
		}
		FileOutputStream stream=null;
		String filename = url.replace('/', '_');
		try {
			// If the file cannot be opened, the image is decoded straight from the download and
			// not cached on disk.
			stream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			Drawable d = Drawable.createFromStream(is, "src name");
			try {
				is.close();
			} catch (IOException e1) {
			}
			return d;
		}
		
		try {
			write(is, stream);
		} catch (IOException e) {
			// A download cut off partway leaves no file to be served later.
			mContext.deleteFile(filename);
			return Drawable.createFromStream(is, "src name");
		}
		
		if (isOnDisk(filename)) {
			return diskImage; 
		} else {
			return Drawable.createFromStream(is, "src name");
		}
	}
	
	
	
	private void write(InputStream in, FileOutputStream out) throws IOException {
	    try {
	        byte[] buffer = new byte[8192];
	        int n;
	        try {
	            while((n = in.read(buffer)) != -1) {
	                out.write(buffer, 0, n);
	            }
	        } finally {
	            out.close();
	        }
	    } finally {
	        in.close();
	    }
	}
}
