/*
 * Downloads images on background threads, keeps each one as a file in an image directory (external
 * storage when mounted, otherwise the app cache), and hands the decoded Drawable back through a
 * Handler. loadDrawable starts the thread, and loadImageFromUrl checks the file cache, downloads
 * if needed and decodes. saveImageToFile copies an existing file into the same directory. The
 * static helpers are synchronized on the class, so downloads and decodes run one at a time across
 * all callers.
 */
package com.jalbelor.lovetoothpad.utile;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DrawableManager {
	private final static String TAG = "DrawableManager";
	
	private static DrawableManager instance;
	
	private DrawableManager() {
		
	}
	
	public static DrawableManager getInstance() {
		if (instance == null) {
			instance = new DrawableManager();
		}
		return instance;
	}
	
	/**
	 * The Handler is created on the calling thread, so imageCallback runs on that thread's Looper;
	 * calling from a thread without a Looper fails here. key and url come back unchanged so the
	 * caller can match the result to a request.
	 */
	public void loadDrawable(final Context context,
			final Object key, final String url,
			final ImageCallback imageCallback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(key, url, (Drawable) message.obj);
			}
		};

		new Thread() {
			@Override
			public void run() {
			
				Drawable drawable = null;
				
				if (drawable == null) {					
					Log.i(TAG, "this image without the cache, then getting by the " + url);
					
					drawable = loadImageFromUrl(context, url);
				
					Log.i(TAG, "the end of downloading");
				}
				
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Copies image into the image directory under fileName on a new thread. Nothing happens if a
	 * file with that name already exists, and errors are only printed.
	 */
	public void saveImageToFile(final Context context,final File image,final String fileName) {
		
		new Thread(){
			@Override
			public void run() {
				String dirPath;
				// Chooses the directory the same way as loadImageFromUrl, so both methods share
				// one image folder.
				if (sdCardExist()) {
					dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yayi/images";
				} else {
					dirPath = context.getCacheDir() + "/images";
				}
				File dir = new File(dirPath);
				
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				File imageFile = new File(dirPath, fileName);
				
				if (!imageFile.exists()) {
					Log.i(TAG, "this image without the local file, then starting download from the");
					try {
						FileOutputStream fos = new FileOutputStream(imageFile);
						FileInputStream fis = new FileInputStream(image);
						byte[] bt = new byte[1024];
				        int c;
				        while((c=fis.read(bt))>0){
				            fos.write(bt,0,c);
				        }
			            imageFile.createNewFile();
			            fos.close();
			            fis.close();	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	private static synchronized boolean sdCardExist() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * The cache name joins the parent directory's name with the file name, e.g.
	 * ".../a/b/photo.jpg" gives "bphoto.jpg". Two URLs that end in the same two segments therefore
	 * share one cached file.
	 */
	private static synchronized Drawable loadImageFromUrl(final Context context,String url) {
		
		String imageName = url.substring(0, url.lastIndexOf("/"));
		
		imageName = imageName.substring(imageName.lastIndexOf("/")+1);
		
		imageName += url.substring(url.lastIndexOf("/")+1);
		
		String dirPath;
		if (sdCardExist()) {
			dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yayi/images";
		} else {
			dirPath = context.getCacheDir() + "/images";
		}
		File dir = new File(dirPath);
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		File imageFile = new File(dirPath, imageName);
		// An existing file is reused with no network request.
		if (!imageFile.exists()) {
			
			Log.i(TAG, "this image without the local file, then starting download from the");
			try {
	            imageFile.createNewFile();
	            FileOutputStream fos = new FileOutputStream(imageFile);
	            String httpRequest = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");
	            URL realUrl = new URL(httpRequest);
	            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
	            conn.setDoInput(true);
	            conn.connect();
	            fos.write(getBytes(conn.getInputStream()));
	            fos.close();
	        } catch (Exception e) {
	            // A failed download removes the file, so the next request tries again instead of
	            // finding an empty cache entry.
	            imageFile.delete();
	            e.printStackTrace();
	        }
		}
		Drawable drawable = null;
		if(imageFile != null){
			try {
				// An empty file is not decoded, and the callback receives null.
				if(imageFile.length()>0)
				{
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Marking the image as 160 dpi and targeting the screen density scales it to
					// the display, e.g. twice as large on a 320 dpi screen.
					opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
					opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
					FileInputStream fis = new FileInputStream(imageFile);
					drawable = Drawable.createFromResourceStream(null, null, fis, "temp.png", opts);
					fis.close();
				}
			       
			} catch (OutOfMemoryError e) {
				drawable = null;
				e.printStackTrace();
			} catch (NullPointerException e) {
				drawable = null;
				e.printStackTrace();
			} catch (Exception e) {
				drawable = null;
				e.printStackTrace();
			}
		}
		
		
		return drawable;
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and keeps the whole body in memory.
	 */
	private static synchronized byte[] getBytes(InputStream is)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		while ((len = is.read(b, 0, 1024)) != -1) {
			baos.write(b, 0, len);
			baos.flush();
		}
		return baos.toByteArray();
	}
	
	/**
	 * Receives the Drawable on the Handler's thread; the Drawable is null when the download or the
	 * decode failed.
	 */
	public interface ImageCallback {
		public void imageLoaded(Object key, String imageUrl, Drawable imageDrawable);
	}
}
