/*
 * Image view that shows an image given either a URL or a local name. setImageUrl records the
 * request and tries isCached first, which reads non-URL strings through ImageUtil and URLs through
 * ImageCache. Only a miss starts a DownloadTask, which fetches the bytes over HTTP on a background
 * thread, publishes percentage progress and stores the bytes in the cache. onDraw paints that
 * progress as a white pie when isShowProgress is set. Back on the UI thread the task decodes from
 * the cache and shows the image only if its URL still equals mUrl, so a late download for an older
 * request is cached but not displayed.
 */
package com.jalbelor.lovetoothpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalbelor.lovetoothpad.utile.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RemoteImageView extends ImageView {
	/**
	 * Latest URL passed to setImageUrl; finished downloads compare against it before touching the
	 * view.
	 */
	private String mUrl;       //图片
	private ImageCache imageCache = new ImageCache();  //缓存类
	/**
	 * Chooses full-size decoding over bounded decoding, both in isCached and after a download.
	 */
	public boolean isShowOri=false;//是否要显示原始尺寸

	private Paint paint= new Paint();
	private RectF oval = new RectF();
	private boolean isShowProgress=false;//是否要显示进度条
	/**
	 * Pie radius in pixels; initControls replaces the 30 with 30 dp converted for the screen.
	 */
	private float radius=30;

	/**
	 * Fraction from 0 to 1. Below 1 a download is pending and the pie is drawn; 1 hides it.
	 */
	private float progress=1.0f;

	public RemoteImageView(Context context) {
		super(context);
		initControls();
	}
	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}
	public RemoteImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initControls();
	}

	private void initControls() {
		radius=ImageUtil.dip2px(getContext(), 30);
	}
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(progress<1&&isShowProgress){
			int width = this.getWidth();
			int height = this.getHeight();

			int px=width/2, py=height/2;

			// A view narrower than the radius shrinks it to half the width, e.g. width 40 gives
			// 20. The field keeps the smaller value for later draws.
			if(width<radius) radius=width/2;

			int min=width!=height?Math.min(width, height):width;

			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);//默认底色为白色

			canvas.drawColor(Color.TRANSPARENT);//背景设置为透明

			paint.setStrokeWidth(2);     //画圆框  
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(px, py, radius, paint);   

			oval.left=px-radius;
			oval.right=px+radius;
			oval.top=py-radius;
			oval.bottom=py+radius;
			paint.setStyle(Paint.Style.FILL_AND_STROKE); 
			// The wedge starts at 0 degrees and sweeps progress*360 degrees with its centre
			// filled, e.g. progress 0.25 draws a quarter pie.
			canvas.drawArc(oval, 0, progress*360, true, paint);
		} 
	}

	public void setIsShowProgress(boolean isShow){
		this.isShowProgress=isShow;
	}

	public float getProgress(){
		return progress;
	}

	/**
	 * Set image to default
	 */
	public void setDefaultImage(int resId) {
		setImageResource(resId);
	}

	/**
	 * set Image Url and download if needed
	 * 
	 *            <p>
	 *            Url of Image.
	 * @param imageUrl
	 */
	public void setImageUrl(String imageUrl) {
		// A null URL is ignored, and mUrl keeps the previous request.
		if (imageUrl == null) {
			return;
		}

		mUrl=imageUrl;
		if (!isCached(imageUrl)) {
			startDownload(imageUrl);
		}
	}

	/**
	 * is Image Cached
	 * 
	 *            <p>
	 *            Url Of Image.
	 * @return true or false.
	 */

	public boolean isCached(String imageUrl) {
		Bitmap cacheBmp=null;
		boolean isCached=false;
		// Non-URL strings are read through ImageUtil.getRes with size 100, 100. URLs come
		// from the disk cache, at original size or limited to 100x100.
		if (!imageUrl.contains("://")) {
			cacheBmp=ImageUtil.getRes(getContext(), imageUrl, 100, 100);
		}else{
			if (isShowOri) {
				cacheBmp=imageCache.getImageFromCache(imageUrl);
			}else{
				cacheBmp=imageCache.getImageFromCache(imageUrl, 100, 100);
			}
		}
		// A hit marks progress complete and shows the bitmap at once, so no download or pie
		// follows.
		if (cacheBmp!=null) {
			progress=1f;
			setImageBitmap(cacheBmp);
			isCached=true;
		}
		return isCached;
	}

	/**
	 * @return Current System SDK version
	 */
	private int getAndroidSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * 开始下载图片
	 * */
	private void startDownload(String imageUrl) {
		try {
			// Setting 0 before the task starts makes onDraw show the pie even before the first
			// bytes arrive.
			progress=0f;
			DownloadTask task = new DownloadTask();
			// Newer platforms run each download on a fresh cached thread pool, so downloads run in
			// parallel. Older ones use the default execute.
			if (getAndroidSDKVersion() > Build.VERSION_CODES.GINGERBREAD_MR1) {
				task.executeOnExecutor(Executors.newCachedThreadPool(), imageUrl);
			} else {
				task.execute(imageUrl);
			}
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步下载图片
	 * */
	class DownloadTask extends AsyncTask<String, Integer, String> {
		/**
		 * 保存下载的图片
		 */
		private String imageUrl;

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The published value is a whole percentage, e.g. 45 becomes 0.45. postInvalidate asks
			// for a redraw so the pie grows.
			RemoteImageView.this.progress=progress[0].intValue()/100f;	
			postInvalidate();
		}

		@Override
		protected String doInBackground(String... urls) {
			imageUrl = urls[0];

			InputStream imageStream = null;
			try {
				//取得输入流
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(imageUrl);
				// Execute HTTP Get Request
				HttpResponse response = httpclient.execute(httpget);

				HttpEntity de=response.getEntity();
				imageStream = de.getContent(); 
				// When the server sends no length this is -1, and no progress is published until the
				// download ends.
				long total=de.getContentLength();
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				byte[] buf=new byte[1024]; 
				int ch=-1;
				long count=0;			
				float process=0f;
				if (imageStream != null) {
					while((ch=imageStream.read(buf))!=-1){
						baos.write(buf, 0, ch);
						count+=ch;
						// For a 2048-byte body, the first 1024-byte chunk gives 50.
						process=(count/(float)total)*100;
						if (total>0) publishProgress((int)process);
					}
					//进行图片的缓存
					imageCache.saveImageToCache(imageUrl, baos.toByteArray());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				try {
					if (imageStream != null) {
						imageStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return imageUrl;
		}
		@Override
		protected void onPostExecute(String imageUrl) {
			// Only the current request clears the pie. A stale task still decodes below, so its
			// broken file gets deleted.
			if (imageUrl.equals(mUrl)) {
				progress=1f;
				postInvalidate();
			}
			int width=RemoteImageView.this.getWidth();
			int height=RemoteImageView.this.getHeight();
			Bitmap bitmap = null;
			if (isShowOri) {
				bitmap = imageCache.getImageFromCache(imageUrl);
			}else{
				// The bounded decode uses the view's current size as the pixel budget.
				bitmap = imageCache.getImageFromCache(imageUrl, width, height);
			}
			if (bitmap != null) {
				if (imageUrl.equals(mUrl)) {
					RemoteImageView.this.setImageBitmap(bitmap);
				}
			}else{
				//出现错误，要把出错的文件删除
				imageCache.delImageFromaCache(imageUrl);
			}
			super.onPostExecute(imageUrl);
		}
	}

}
