/*
 * Button that builds its own pressed look. It snapshots its rendered appearance into a bitmap and
 * darkens every pixel with addGrayMask. It then installs a StateListDrawable that shows the dark
 * copy while pressed and the snapshot otherwise. While no highlight exists, each onDraw schedules
 * loadHig, which a second later captures the normal snapshot and calls setHig.
 * setImageFromAssetInBack decodes an asset on a shared single-thread pool into decodeBmp and
 * messages refHandler. refHandler then resets the state, makes that bitmap the normal background,
 * rebuilds the pressed state and notifies imageListener. isSetHig stops setHig from rebuilding
 * until reset clears it.
 */
package com.jalbelor.lovetoothpad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.jalbelor.lovetoothpad.utile.ImageUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于加载支持点击变暗效果的按钮
 * 
 * @Description
 */
public class XImageButton extends Button {
    /**
     * Static, so every button shares one worker thread, and decodes run one at a time in
     * submission order.
     */
    private static final ExecutorService pool = Executors.newSingleThreadExecutor();

    private Bitmap mHighlightBitmap = null;
    private Bitmap mDefaultImage = null;
    public XImageButtonListener imageListener = null;
    private boolean isSetHig = false;
    /**
     * Written by the pool thread and read by refHandler when its message is handled.
     */
    private Bitmap decodeBmp = null;
    /**
     * Created without a looper argument, so it handles messages on the thread that built the
     * button, normally the UI thread.
     */
    Handler refHandler = new Handler() {

        public void handleMessage(Message msg) { 
            // reset must come first: it clears the old highlight and isSetHig so setHig rebuilds
            // from the new bitmap. Called after the assignment, it would null the new
            // mDefaultImage.
            reset();
            mDefaultImage = decodeBmp;
            setBackgroundDrawable(new BitmapDrawable(mDefaultImage));
            setHig();

            if (imageListener != null) {
                imageListener.onLoadImageOk();
            }

            return;
        }
    };

    public XImageButton(Context context) {
        super(context);

        initControls();
    }

    public XImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initControls();
    }

    public XImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initControls();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mHighlightBitmap == null) {
            loadHig();
        }

        return;
    }

    private void initControls() {
    }

    public void loadHig() { 
        // The capture runs on this thread's looper one second later rather than during the draw in
        // progress.
        final Handler switchAnimationHandler = new Handler(); 
        switchAnimationHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mDefaultImage = getNorBmp();
                setHig();

                return;
            }
        }, 1000); 
    }

    private void setHig() {
        // Only the first successful call installs the state list; later calls leave the background
        // as it is until reset.
        if (!isSetHig) {
            // If the size isn't measured yet, getHigBmp returns null and isSetHig stays false, so
            // a later call retries.
            mHighlightBitmap = getHigBmp();

            if (mHighlightBitmap != null) {
                StateListDrawable drawable = getBackground(new BitmapDrawable(mDefaultImage), new BitmapDrawable(
                    mHighlightBitmap));
                setBackgroundDrawable(drawable);
                isSetHig = true;
            }
        }

        return;
    }

    /**
     * Clears the bitmaps and isSetHig, so the next pass builds the pressed state of the new look.
     */
    public void reset() {
        mDefaultImage = null;
        mHighlightBitmap = null;
        isSetHig = false;
    }

    /**
     * A bitmap supplied here is what getHigBmp returns, so setHig uses it instead of drawing a
     * gray copy.
     */
    public void setHighlight(Bitmap highBmp) {
        mHighlightBitmap = Bitmap.createBitmap(highBmp);

        return;
    }

    /**
     * A StateListDrawable uses the first matching state in the order added, so pressed goes first.
     * EMPTY_STATE_SET matches any state and serves as the fallback.
     */
    private StateListDrawable getBackground(Drawable normal, Drawable pressed) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
        bg.addState(View.ENABLED_STATE_SET, normal);
        bg.addState(View.EMPTY_STATE_SET, normal);

        return bg;
    }

    private Bitmap getHigBmp() {
        if (mHighlightBitmap == null) { 
            int width = getWidth(); 
            int height = getHeight();
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();

            // A button not yet measured yields no highlight, and setHig will retry later.
            if ((w <= 0) || (h <= 0)) {
                return null;
            }

            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            // Laying out at the measured size and drawing into an offscreen canvas captures the
            // button's current look, background included.
            layout(getLeft(), getTop(), getLeft() + w, getTop() + h);
            draw(canvas);

            int[] pixels = new int[w * h];
            bm.getPixels(pixels, 0, w, 0, 0, w, h);

            for (int i = 0; i != pixels.length; i++) {
                pixels[i] = addGrayMask(pixels[i]);
            }

            mHighlightBitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }

        return mHighlightBitmap;
    }

    private Bitmap getNorBmp() {
        if (mDefaultImage == null) {
            int w = getWidth();
            int h = getHeight();

            // An unlaid-out button gives null and mDefaultImage stays null, so a later capture
            // tries again.
            if ((w == 0) || (h == 0)) {
                return null;
            }

            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            if (bm == null) {
                return null;
            }

            Canvas canvas = new Canvas(bm);
            layout(getLeft(), getTop(), getLeft() + w, getTop() + h);
            draw(canvas);

            int[] pixels = new int[w * h];
            bm.getPixels(pixels, 0, w, 0, 0, w, h);
            mDefaultImage = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }

        return mDefaultImage;
    }

    /**
     * Each colour channel becomes half its value plus 50, e.g. 200 gives 150, 0 gives 50 and 255
     * gives 177. The signed shift sign-extends alpha, but shifting back by 24 drops those extra
     * bits, so alpha is unchanged.
     */
    private int addGrayMask(int color) {
        int blue = (color & 0x000000FF);
        int green = (color & 0x0000FF00) >> 8; 
        int red = (color & 0x00FF0000) >> 16; 
        int alpha = (color >> 24); 

        int gray = 50;
        float radio = 0.5F;
        blue = hold(blue * radio + gray);
        green = hold(green * radio + gray);
        red = hold(red * radio + gray);

        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Truncates the fraction and caps at 255, e.g. 177.5 gives 177.
     */
    private int hold(float value) {
        int result = (int) value;

        if (result > 255) {
            result = 255;
        }

        return result;
    }

    /**
     * 异步加载大图 target XimageButton
     */
    public void setImageFromAssetInBack(Activity context, String file) {
        // ImageDecodeThread is handed to the pool as a Runnable, so its run method executes on the
        // pool's thread, not a thread of its own.
        ImageDecodeThread loadTask = new ImageDecodeThread();
        loadTask.loadImageInBack(context, file);
        pool.execute(loadTask);
    }

    /**
     *
     * @Description: 图片加载线程（异步加载）
     */
    private class ImageDecodeThread extends Thread {

        private Activity context = null;
        private String name = "";

        public void loadImageInBack(Activity mContext, final String imageName) {
            context = mContext;
            name = imageName;

            return;
        }

        @Override
        public void run() { 
            // With no context or an empty name, nothing is decoded and no message is sent.
            if (context != null && name.length() > 0) {
                // The asset is decoded through ImageUtil.getAsset with arguments 600, 600, off the
                // UI thread.
                decodeBmp = ImageUtil.getAsset(context, name, 600, 600);
                refHandler.sendEmptyMessage(0);

                try {
                    // Because the pool has one thread, the next queued decode starts at least 30
                    // ms after this message is sent.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return;
        }
    }
}
