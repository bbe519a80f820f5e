/*
 * An ImageView that shows a bitmap taken from a URL and lets the user drag it with one finger and
 * pinch-zoom it with two. setImageUrl first asks the image cache; on a miss a background task
 * downloads the image into the cache, and the UI thread then reads it back from there. Touch
 * handling keeps a snapshot matrix (lastMatrix) and rebuilds the working matrix from it on each
 * move, so a touch-down or second-finger-down must come before the moves it shapes. While
 * dragging, it tells the parent whether it may intercept the gesture, depending on whether the
 * image still extends past the view edge.
 */
package com.jalbelor.lovetoothpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class XImageView extends ImageView implements View.OnTouchListener{
	private String mUrl;
	private ImageCache imageCache = new ImageCache();
	private boolean isTouch = false;
    Matrix matrix = new Matrix();
    Matrix oldMatrix = null;
    Matrix lastMatrix = new Matrix();
	
	
    PointF downP = new PointF();
    PointF midP = new PointF();
    /**
     * Decides how ACTION_MOVE is read: NONE ignores it, DRAG translates, ZOOM scales.
     */
    int mode = NONE;
    /**
     * Finger spacing when the second finger lands; each zoom ratio is measured against it.
     */
    float downDistance = 0;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    private int moveScreenWidth;
    private int moveScreenHeight;
    
    float curScale = 1f;
	
	public XImageView(Context context){
		super(context);
		
		initControls();
	}
    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initControls();
    }
	
    private void initControls(){
    	setOnTouchListener(this);
    }
    
    public void reset(){
    	// FIT_CENTER makes the view compute its own matrix again, which drops any drag or zoom.
    	setScaleType(ScaleType.FIT_CENTER);
    	invalidate();
    }


    /**
     * Returned from onTouch, so it decides whether this listener consumes the event or the view's
     * own onTouchEvent gets it too.
     */
    public void setIsTouch(boolean isTouch){
    	this.isTouch = isTouch;
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever finger
        // moved.
        switch (event.getAction() & MotionEvent.ACTION_MASK){
        case MotionEvent.ACTION_DOWN:
            downP.x = event.getX();
            downP.y = event.getY();
            mode = DRAG;
            // Snapshot at touch-down, so each move applies the total offset from the down point to
            // this copy rather than adding up increments; a plain tap keeps the image as shown.
            lastMatrix.set(getImageMatrix());
            matrix.set(lastMatrix);
            // Keeps the parent from taking over the gesture until a move shows the image has
            // reached its edge.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_UP:
        // Lifting any finger ends the gesture; the finger still down does not drag again until a
        // new ACTION_DOWN.
        case MotionEvent.ACTION_POINTER_UP:
            mode = NONE;
            break;
        case MotionEvent.ACTION_MOVE:
            if(mode == DRAG){
                float dx = event.getX() - downP.x;
                float dy = event.getY() - downP.y;
                matrix.set(lastMatrix);
                matrix.postTranslate(dx, dy);
                // Only horizontal motion counts. getImageMatrix still holds the previous event's
                // matrix here. Example: the view is 720 wide, the image spans -50..900 and dx =
                // +30; left < 0 gives false, so the parent stays shut out. If the image spans
                // 0..720, the result is true and the parent may intercept.
                boolean bound = isBound((int)dx);
                getParent().requestDisallowInterceptTouchEvent(bound ? false : true);
            }
            else if(mode == ZOOM){
            	float newDistance = spacing(event);
                // Example: the spacing grows from 200 to 600, giving 3.0; it is clamped to 2.2 and
                // scaled about the midpoint fixed at second-finger-down.
                float delta = newDistance / downDistance;
                if(delta < 0.45)
                	delta = 0.45f;
                if(delta > 2.2)
                	delta = 2.2f;
                matrix.set(lastMatrix);
                matrix.postScale(delta, delta, midP.x, midP.y);
                
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            downDistance = spacing(event);
            mode = ZOOM;
            // Zoom starts from the current matrix, so any drag made before the second finger is
            // kept.
            lastMatrix.set(getImageMatrix());
            midPoint(midP, event);
            break;
        default:
            break;
        }
        // Runs for every event, UP included; the matrix is only used by the view while the scale
        // type is MATRIX.
        setImageMatrix(matrix);
    	setScaleType(ScaleType.MATRIX);
    	invalidate();
        return isTouch;
	}
    
    class ImageState {
		private float left;
		private float top;
		private float right;
		private float bottom;
	}
    
	/**
	 * Returns null without a drawable. It uses the x scale (index 0) for both axes and translation
	 * at indexes 2 and 5. Example: bounds 400x300, scale 1.5, offset (-100, 20) gives left -100,
	 * right 500, top 20, bottom 470.
	 */
	private XImageView.ImageState getCurState(){
		XImageView.ImageState tempState = null;
		Matrix matrix = getImageMatrix();
        Drawable d = getDrawable();
        if(d == null){
        	return null;
        }
        Rect r = d.getBounds();
        float point[] = new float[9];
        matrix.getValues(point);
        tempState = new ImageState();
        tempState.left = point[2];
        tempState.top = point[5];
        tempState.right = tempState.left + point[0] * r.width();
        tempState.bottom = tempState.top + point[0] * r.height();
        return tempState;
	}
	
	// Returns false while the image can still be dragged further in the direction of xoff.
	private boolean isBound(int xoff){
		boolean result = true;
		ImageState left_right_edge = getCurState();
		if(left_right_edge == null){
			return true;
		}
		int left = (int) left_right_edge.left;
		int img_width = ((int) left_right_edge.right) - left;
		int screen_width = getWidth();
		if(xoff <= 0 && left_right_edge.right > screen_width){
			result = false;
		}
		if(xoff >= 0 && left_right_edge.left < 0){
			result = false;
		}
		return result;
	}
    /**
     * Reads pointers 0 and 1, so the event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    public void setDefaultImage(int resid){
    	setImageResource(resid);
    }
	public void setImageUrl(String url){
		// A null URL is ignored, and the current image and mUrl stay as they are.
		if(url != null){
			mUrl = url;
			if(!isCached(mUrl)){
				startDownload(mUrl);
			}
		}
	}
	/**
	 * On a hit it also shows the cached bitmap and records the view size.
	 */
	public boolean isCached(String url){
		boolean result = true;
		Bitmap bitmap = imageCache.getImageFromCache(url);
		if(bitmap != null){
			setImageBitmap(bitmap);
			moveScreenWidth = getWidth();
			moveScreenHeight = getHeight();
		}
		else{
			result = false;
		}
		return result;
	}
	
	private void startDownload(String url) { 
		try{
			DownloadTask task = new DownloadTask();
			task.execute(url);
		}
		catch(RejectedExecutionException executionException){
			executionException.printStackTrace();
		}
		
	}
	public static void downloadImg(String downloadUrl, String path)
	{
		
	}
	/**
	 * The cache links the two threads: the worker thread writes into it, and the UI thread reads
	 * it back in onPostExecute.
	 */
	class DownloadTask extends AsyncTask<String, Void, String> {
		private String imageUrl;
		@Override
		protected String doInBackground(String... params) {
			imageUrl = params[0];
			InputStream inputStream = null;

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(imageUrl);
				HttpResponse response;

				response = httpclient.execute(httpget);

				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();
				if (inputStream != null) {
					imageCache.saveImageToCache(imageUrl, inputStream);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The URL is returned even after a failure; onPostExecute then finds nothing in the
			// cache and changes nothing.
			return imageUrl;
		}

		@Override
		protected void onPostExecute(String imageUrl) {
			Bitmap bitmap = imageCache.getImageFromCache(imageUrl);
			if(bitmap != null){
				// Skips the bitmap when mUrl has changed since this download began, so an older
				// download can't replace a newer image.
				if(imageUrl.equals(mUrl)){
					setImageBitmap(bitmap);
				}
				moveScreenWidth = getWidth();
				moveScreenHeight = getHeight();
			}
			
			super.onPostExecute(imageUrl);
		}
	}
}
