package com.jalbelor.lovetoothpad.utile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具：dip换算，按尺寸解码资源、本地文件和assets中的图片
 */
public class ImageUtil {

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 解码资源图片，只按2的幂采样（结果不小于w×h，省内存）
	 */
	public static Bitmap getRes(Context context, int resId, int w, int h) {
		return getRes(context, resId, w, h, false);
	}

	/**
	 * 解码资源图片
	 * @param scale true时采样后再等比缩放（可放大）到正好放进w×h
	 */
	public static Bitmap getRes(Context context, int resId, int w, int h, boolean scale) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opts);
		opts.inSampleSize = sample(opts.outWidth, opts.outHeight, w, h);
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId, opts);
		return scale ? fit(bmp, w, h, true) : bmp;
	}

	/**
	 * 解码本地图片文件，只按2的幂采样（结果不小于w×h）
	 */
	public static Bitmap getRes(Context context, String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sample(opts.outWidth, opts.outHeight, w, h);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 解码本地图片文件并等比缩小到maxW×maxH以内；无法解码时返回null。context可为null
	 */
	public static Bitmap getFile(Context context, String path, int maxW, int maxH) {
		return fit(getRes(context, path, maxW, maxH), maxW, maxH, false);
	}

	/**
	 * 解码assets中的图片并缩放到w×h；失败时返回null
	 */
	public static Bitmap getAsset(Context context, String assetPath, int w, int h) {
		int[] size = getAssetImgSize(context, assetPath);
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sample(size[0], size[1], w, h);
			InputStream in = context.getAssets().open(assetPath);
			Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return Bitmap.createScaledBitmap(bmp, w, h, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * assets中图片的原始尺寸{宽,高}，读不到时为{0,0}
	 */
	public static int[] getAssetImgSize(Context context, String assetPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try {
			InputStream in = context.getAssets().open(assetPath);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new int[] { Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0) };
	}

	/** 最大的2的幂采样率，使采样后仍不小于w×h */
	private static int sample(int srcW, int srcH, int w, int h) {
		int s = 1;
		while (w > 0 && h > 0 && srcW / (s * 2) >= w && srcH / (s * 2) >= h) {
			s *= 2;
		}
		return s;
	}

	/** 等比缩放到正好放进w×h；enlarge为false时不放大 */
	private static Bitmap fit(Bitmap bmp, int w, int h, boolean enlarge) {
		if (bmp == null) {
			return null;
		}
		float s = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
		if (s >= 1 && !enlarge) {
			return bmp;
		}
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * s)),
				Math.max(1, Math.round(bmp.getHeight() * s)), true);
	}
}
