/*
 * Disk cache of images kept in the relative directory "AsyncImage" through the FileOp singleton.
 * Each URL maps to a file named after the URL's last path segment. Images are written as raw bytes
 * and read back either at full size or subsampled to a pixel budget. A read that yields no bitmap
 * deletes the file so a broken file isn't served twice. computeSampleSize chooses the subsampling
 * factor for the bounded read.
 */
package com.jalbelor.lovetoothpad.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageCache {
	/**
	 * Static and public, so every instance and clearCache use the same directory unless it is
	 * changed before use.
	 */
	public static String cachePath = "AsyncImage";

	public ImageCache() {
	}

	/**
	 * 保存图片到磁盘
	 * */
	public void saveImageToCache(String imageName, InputStream inStream) {
		try {
			FileOp fileOpMgr = FileOp.getInstance();
			if (fileOpMgr != null) {
				// The whole stream is read into memory and then written through the byte-array
				// overload.
				byte[] data = fileOpMgr.input2byte(inStream);
				saveImageToCache(imageName, data);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveImageToCache(String imageName, byte[] data) {
		String fileName = getLastPathFromUrl(imageName);
		FileOp.getInstance().saveDataToDisk(cachePath + "/" + fileName, data);
	}

	/**
	 * 获取就取(需要有大小的图片)
	 *
	 * @param width
	 *            最大宽度
	 * @param Heitht
	 *            最大高度
	 * */
	public Bitmap getImageFromCache(String imageName, int width, int Heitht) {
		String fileName = getLastPathFromUrl(imageName);
		Bitmap resultBit = null;

		byte[] disData = FileOp.getInstance().getDataFromDisk(
				cachePath + "/" + fileName);
		if (disData != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only reads outWidth and outHeight, without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(disData, 0, disData.length, options);

			options.inJustDecodeBounds = false;
			// The pixel budget is width times height, with no side limit. For a 1000x800 image and
			// 100x100, the initial size is ceil(sqrt(800000/10000)) = 9, which rounds to 16,
			// giving about 62x50.
			options.inSampleSize = computeSampleSize(options, -1, Heitht * width);
			
			options.inPurgeable = true;
			options.inInputShareable = true;
			
			resultBit = BitmapFactory.decodeByteArray(disData, 0,
					disData.length, options);
		}
		// A null result, from a missing file or bytes that don't decode, removes the cache file.
		if (resultBit == null) {
			FileOp.getInstance().delFile(cachePath + "/" + fileName);
		}
		return resultBit;
	}

	/**
	 * 获取就取(需要原始大小的图片)
	 * */
	public Bitmap getImageFromCache(String imageName) {
		String fileName = getLastPathFromUrl(imageName);
		Bitmap resultBit = null;

		byte[] disData = FileOp.getInstance().getDataFromDisk(
				cachePath + "/" + fileName);
		if (disData != null) {
			resultBit = BitmapFactory.decodeByteArray(disData, 0,
					disData.length);
		}
		if (resultBit == null) {
			FileOp.getInstance().delFile(cachePath + "/" + fileName);
		}
		return resultBit;
	}

	// 获取url中image的名字
	public static String getLastPathFromUrl(String url) {
		String tmp = null;

		if (url.contains("://")) {
			String[] strs = url.split("/");
			tmp = strs[strs.length - 1];
		}

		return tmp;
	}

	/***
	 * 根据url 删除本地图片
	 */
	public void delImageFromaCache(String imageName) {
		String fileName = getLastPathFromUrl(imageName);
		FileOp.getInstance().delFile(cachePath + "/" + fileName);
	}

	/**
	 * 清空缓存
	 * */
	public static void clearCache() {
		// Deletes the whole cache directory, not only files written by one instance.
		FileOp.getInstance().delFileDir(cachePath);
	}

	// 压缩BITMAP
	public int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Small factors round up to a power of two (3 gives 4), and larger ones round up to a
		// multiple of 8 (9 gives 16), so the result is never below the computed minimum.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	// 图片初始压缩大小
	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// -1 means no limit. The lower bound is the smallest factor that fits the pixel budget,
		// and the upper bound is the largest factor that keeps both sides at least minSideLength,
		// or 128 without a side limit.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When the two limits conflict, the pixel budget wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

}
