/*
 * Checks Arrayutil's two tooth charts at the 640x960 design size. The first 32 entries of
 * getToothesA and the first 20 of getToothesC must carry each number 1..n once. Consecutive
 * numbers must lie closer together than a tooth's width, so following the numbers walks round the
 * arch.
 */
package com.jalbelor.lovetoothpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalbelor.lovetoothpad.bean.ToothEntity;
import com.jalbelor.lovetoothpad.utile.Arrayutil;

import org.junit.Test;

import java.util.List;
import java.util.TreeMap;

/**
 * The helpers no screen calls yet: Arrayutil's tooth chart.
 */
public class ApiHelpersTest extends AppCase {

	@Test
	public void theChartNumbersEveryToothOnceAndRoundTheArch() {
		Arrayutil chart = new Arrayutil();
		// At the design size 640x960 every tooth sits at its design point.
		assertNumberedRoundTheArch(chart.getToothesA(640, 960).subList(0, 32));
		assertNumberedRoundTheArch(chart.getToothesC(640, 960).subList(0, 20));
	}

	/** Numbers 1..n, each once, and tooth k+1 lies within a tooth's width of tooth k. */
	private static void assertNumberedRoundTheArch(List<ToothEntity> teeth) {
		TreeMap<Integer, ToothEntity> byNo = new TreeMap<>();
		for (ToothEntity t : teeth) {
			byNo.put(t.no, t);
		}
		// The TreeMap keeps one entry per number, so equal sizes plus first key 1 and last key n
		// prove that 1..n each appear exactly once; for 32 teeth, that means 32 distinct keys from
		// 1 to 32.
		assertEquals(teeth.size(), byNo.size());
		assertEquals(Integer.valueOf(1), byNo.firstKey());
		assertEquals(Integer.valueOf(teeth.size()), byNo.lastKey());
		for (int no = 1; no < teeth.size(); no++) {
			ToothEntity a = byNo.get(no), b = byNo.get(no + 1);
			assertTrue("tooth " + no + " to " + (no + 1), Math.hypot(a.x - b.x, a.y - b.y) < a.w);
		}
	}
}
