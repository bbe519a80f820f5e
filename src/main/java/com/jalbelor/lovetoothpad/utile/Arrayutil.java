/*
 * Holds fixed positions of tooth images and buttons on a 640x960 design layout and scales them to
 * a given screen to build adult and child ToothEntity lists and matching touch rectangles. The
 * constructor fills coordsA (35 points) and coordsC (23 points) in a fixed order. The get methods
 * walk the same lists, so element i of getToothesA lines up with element i of getRectFA, and
 * likewise for the child pair.
 */
package com.jalbelor.lovetoothpad.utile;

import android.graphics.RectF;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.bean.ToothEntity;

import java.util.ArrayList;

public class Arrayutil {

	/**
	 * Reference layout width and height: sw/pw and sh/ph are the scale factors, and toph is
	 * subtracted from every y before scaling.
	 */
	private int pw = 640;
	private int ph = 960;
	private int toph = 128;

	private int Atfw = 90; // 成人单牙图片宽度
	private int Ctfw = 120; // 儿童单牙图片宽度
	private int huW = 60;
	private int AbtW = 244; // 切牙按钮图片宽度
	private int AbtH = 165; // 切牙按钮图片高度

	/**
	 * List index decides both the tooth number and the size used by the get methods, so insertion
	 * order matters.
	 */
	private ArrayList<int[]> coordsA = new ArrayList<int[]>();
	private ArrayList<int[]> coordsC = new ArrayList<int[]>();

	private int[] ptArrayA = { R.drawable.text_mode, R.drawable.how_use,
			R.drawable.mark29_adult };
	private int[] ptArrayC = { R.drawable.text_mode, R.drawable.how_use,
			R.drawable.mark29_child };

	public final static int TYPE_ADULT = 0;
	public final static int TYPE_CHILD = 1;

	public Arrayutil() {
		int[] t1 = { 50, 424 };
		int[] t2 = { 43, 363 };
		int[] t3 = { 46, 301 };
		int[] t4 = { 67, 256 };
		int[] t5 = { 93, 204 };
		int[] t6 = { 130, 168 };
		int[] t7 = { 185, 142 };
		int[] t8 = { 242, 129 };
		int[] t9 = { 298, 129 };
		int[] t10 = { 358, 149 };
		int[] t11 = { 410, 173 };
		int[] t12 = { 451, 202 };
		int[] t13 = { 484, 250 };
		int[] t14 = { 504, 300 };
		int[] t15 = { 514, 360 };
		int[] t16 = { 510, 419 };
		int[] t17 = { 498, 503 };
		int[] t18 = { 497, 550 };
		int[] t19 = { 488, 605 };
		int[] t20 = { 474, 653 };
		int[] t21 = { 455, 700 };
		int[] t22 = { 413, 742 };
		int[] t23 = { 367, 770 };
		int[] t24 = { 311, 782 };
		int[] t25 = { 256, 783 };
		int[] t26 = { 200, 772 };
		int[] t27 = { 150, 737 };
		int[] t28 = { 115, 695 };
		int[] t29 = { 80, 662 };
		int[] t30 = { 65, 610 };
		int[] t31 = { 53, 560 };
		int[] t32 = { 52, 506 };
		int[] t33 = { 34, 139 };
		int[] t34 = { 548, 139 };
		int[] t35 = { 196, 455 };

		// Upper adult entries are added from t8 back to t1, then t9 to t23; lower ones from t32
		// back to t24; and the last three are t33, t34 and t35.
		coordsA.add(t8);
		coordsA.add(t7);
		coordsA.add(t6);
		coordsA.add(t5);
		coordsA.add(t4);
		coordsA.add(t3);
		coordsA.add(t2);
		coordsA.add(t1);
		coordsA.add(t9);
		coordsA.add(t10);
		coordsA.add(t11);
		coordsA.add(t12);
		coordsA.add(t13);
		coordsA.add(t14);
		coordsA.add(t15);
		coordsA.add(t16);
		coordsA.add(t17);
		coordsA.add(t18);
		coordsA.add(t19);
		coordsA.add(t20);
		coordsA.add(t21);
		coordsA.add(t22);
		coordsA.add(t23);
		coordsA.add(t32);
		coordsA.add(t31);
		coordsA.add(t30);
		coordsA.add(t29);
		coordsA.add(t28);
		coordsA.add(t27);
		coordsA.add(t26);
		coordsA.add(t25);
		coordsA.add(t24);
		coordsA.add(t33);
		coordsA.add(t34);
		coordsA.add(t35);

		int[] t11c = { 86, 205 };
		int[] t12c = { 142, 157 };
		int[] t13c = { 223, 130 };
		int[] t14c = { 308, 130 };
		int[] t15c = { 386, 160 };
		int[] t16c = { 447, 219 };
		int[] t17c = { 475, 298 };
		int[] t32c = { 50, 495 };
		int[] t31c = { 52, 575 };
		int[] t30c = { 80, 641 };
		int[] t29c = { 144, 708 };
		int[] t28c = { 219, 742 };
		int[] t33c = { 34, 139 };
		int[] t34c = { 548, 139 };
		int[] t35c = { 199, 445 };
		// Child order: t13c down to t9c (indices 0-4), t14c to t17c then t8c down to t3c (5-14),
		// t32c down to t28c (15-19), then t33c, t34c and t35c (20-22).
		coordsC.add(t13c);
		coordsC.add(t12c);
		coordsC.add(t11c);
		int[] t10c = { 52, 283 };
		coordsC.add(t10c);
		int[] t9c = { 47, 368 };
		coordsC.add(t9c);
		coordsC.add(t14c);
		coordsC.add(t15c);
		coordsC.add(t16c);
		coordsC.add(t17c);
		int[] t8c = { 475, 379 };
		coordsC.add(t8c);
		int[] t7c = { 475, 496 };
		coordsC.add(t7c);
		int[] t6c = { 470, 579 }; // 6
		coordsC.add(t6c);
		int[] t5c = { 442, 650 };
		coordsC.add(t5c);
		int[] t4c = { 378, 718 };
		coordsC.add(t4c);
		int[] t3c = { 302, 743 }; // 3
		coordsC.add(t3c);
		coordsC.add(t32c);
		coordsC.add(t31c);
		coordsC.add(t30c);
		coordsC.add(t29c);
		coordsC.add(t28c);
		coordsC.add(t33c);
		coordsC.add(t34c);
		coordsC.add(t35c);
	}

	/**
	 * 获取按钮图片
	 */
	public int[] getPtArrayA() {
		return ptArrayA;
	}

	public int[] getPtArrayC() {
		return ptArrayC;
	}

	/**
	 * 获取若干个牙齿实体
	 * 
	 * @param sw
	 *            屏幕宽度
	 * @param sh
	 *            屏幕高度
	 */
	public ArrayList<ToothEntity> getToothesA(int sw, int sh) {
		ArrayList<ToothEntity> toothes = new ArrayList<ToothEntity>();
		for (int i = 0; i < coordsA.size(); i++) {
			int[] coord = coordsA.get(i);
			// With sw 1280 and sh 1920, t8 at (242, 129) gives x = 242/640*1280 = 484 and y =
			// (129-128)/960*1920 = 2.
			int x = (int) (coord[0] / (float) pw * sw);
			int y = (int) ((coord[1] - toph) / (float) ph * sh);
			ToothEntity tooth = null;
			// Indices 32 and 33 take huW squares, and 34 takes the AbtW by AbtH button. These
			// sizes stay in design units, unlike the scaled rectangles.
			if (i == 32 || i == 33) {
				tooth = new ToothEntity(i + 1, x, y, huW, huW, false);
			} else if (i == 34) {// 切牙按钮
				tooth = new ToothEntity(i + 1, x, y, AbtW, AbtH, false);
			} else if (i < 8) {// 上边对称
				// Indices 0-7 hold t8..t1, so 8 - i numbers them 8 down to 1.
				tooth = new ToothEntity(8 - i, x, y, Atfw, Atfw, false);
			} else if (i > 22) {// 下边对称
				// Indices 23-31 hold t32..t24, so 55 - i numbers them 32 down to 24.
				tooth = new ToothEntity(55 - i, x, y, Atfw, Atfw, false);
			} else {// 正常
				// Indices 8-22 hold t9..t23, so i + 1 already matches.
				tooth = new ToothEntity(i + 1, x, y, Atfw, Atfw, false);
			}
			toothes.add(tooth);
		}
		return toothes;
	}

	public ArrayList<ToothEntity> getToothesC(int sw, int sh) {
		ArrayList<ToothEntity> toothes = new ArrayList<ToothEntity>();
		for (int i = 0; i < coordsC.size(); i++) {
			int[] coord = coordsC.get(i);
			int x = (int) (coord[0] / (float) pw * sw);
			int y = (int) ((coord[1] - toph) / (float) ph * sh);
			ToothEntity tooth = null;
			// Child numbers run from 1 to 23 with no gaps: indices 0-4 get 5 - i (5 down to 1),
			// 5-14 get i + 1 (6 to 15), 15-19 get 35 - i (20 down to 16), and 20-22 get 21, 22 and
			// 23.
			if (i == 20 || i == 21) {
				tooth = new ToothEntity(i + 1, x, y, huW, huW, false);
			} else if (i == 22) {// 切牙按钮
				tooth = new ToothEntity(i + 1, x, y, AbtW, AbtH, false);
			} else if (i < 5) {// 上边对称
				tooth = new ToothEntity(5 - i, x, y, Ctfw, Ctfw, false);
			} else if (i > 14) {// 下边对称
				tooth = new ToothEntity(35 - i, x, y, Ctfw, Ctfw, false);
			} else {// 正常
				tooth = new ToothEntity(i + 1, x, y, Ctfw, Ctfw, false);
			}
			toothes.add(tooth);
		}
		return toothes;
	}

	public ArrayList<RectF> getRectFA(int sw, int sh) {
		ArrayList<RectF> rectFs = new ArrayList<RectF>();
		// Box sizes scale by width alone, so b is applied to both sides. For sw 1280, b is 2 and
		// an adult box is 180 by 180.
		float b = sw / (float) pw;
		for (int i = 0; i < coordsA.size(); i++) {
			int[] coord = coordsA.get(i);
			int x = (int) (coord[0] / (float) pw * sw);
			int y = (int) ((coord[1] - toph) / (float) ph * sh);
			RectF rectF = null;
			// These two boxes grow 10 pixels on every side beyond their scaled huW square.
			if (i == 32 || i == 33) {
				rectF = new RectF(x - 10, y - 10, x + huW * b + 10, y + huW * b
						+ 10);
			} else if (i == 34) {// 切牙按钮
				rectF = new RectF(x, y, x + AbtW * b, y + AbtH * b);
			} else {// 正常
				rectF = new RectF(x, y, x + Atfw * b, y + Atfw * b);
			}
			rectFs.add(rectF);
		}
		return rectFs;
	}

	public ArrayList<RectF> getRectFC(int sw, int sh) {
		ArrayList<RectF> rectFs = new ArrayList<RectF>();
		// Same scheme as getRectFA, but over coordsC, with Ctfw boxes and the button at index 22.
		float b = sw / (float) pw;
		for (int i = 0; i < coordsC.size(); i++) {
			int[] coord = coordsC.get(i);
			int x = (int) (coord[0] / (float) pw * sw);
			int y = (int) ((coord[1] - toph) / (float) ph * sh);
			RectF rect = null;
			if (i == 20 || i == 21) {
				rect = new RectF(x - 10, y - 10, x + huW * b + 10, y + huW * b
						+ 10);
			} else if (i == 22) {// 切牙按钮
				rect = new RectF(x, y, x + AbtW * b, y + AbtH * b);
			} else {// 正常
				rect = new RectF(x, y, x + Ctfw * b, y + Ctfw * b);
			}
			rectFs.add(rect);
		}
		return rectFs;
	}
}
