/*
 * Drives the check-your-teeth screens by sending MotionEvents through the window's decor view, so
 * touches reach views by hit-testing as on a device. openChart launches the app and opens a
 * quadrant; gesture, send and tap build finger paths at points relative to each view; settle runs
 * 300 ms of the main looper's posted work. Tooth buttons are the XImageButton children of toothBg,
 * tagged with their number, and the other children are number labels. Symptom lists open in
 * subContain, and their items are read as SymItemBean.
 */
package com.jalbelor.lovetoothpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartApp.launch;
import static stub.StartApp.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.bean.SymptemBean;
import com.jalbelor.lovetoothpad.bean.SymptemBean.SymItemBean;
import com.jalbelor.lovetoothpad.fragment.CheckListFragment;
import com.jalbelor.lovetoothpad.fragment.CheckStartFragment;
import com.jalbelor.lovetoothpad.fragment.CheckSympemDetailFragment;
import com.jalbelor.lovetoothpad.fragment.CheckSympemListFragment;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.view.XImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Check your teeth: the check home, the tooth chart (touched through the window), the symptom
 * list and the symptom page, against the server stand-in.
 */
public class CheckTeethTest extends AppCase {

	/**
	 * Set by launch() through openChart, and replaced by the rebuilt activity in the recreation
	 * test.
	 */
	private MainActivity main;

	@Test
	public void checkHomeSwitchesArchOpensQuadrantsAndShowsHelp() {
		main = launch();
		tap(main.findViewById(R.id.checkBtn));
		// A first visit covers the chart with a help image, so the quadrant buttons exist only
		// after it is tapped away.
		assertNull(view(R.id.ltBtn));
		tap(view(R.id.check_help_imageview));
		assertEquals("症状查查", text(R.id.textViewTitle));
		// The background's centre pixel tells the arch: one colour at start, another after
		// changeBtn switches arches.
		assertEquals(Color.parseColor("#f7d6dc"), centre((ImageView) view(R.id.mainBg)));
		tap(view(R.id.changeBtn));
		assertEquals(Color.parseColor("#fdefc3"), centre((ImageView) view(R.id.mainBg)));
		tap(view(R.id.rbBtn));
		// In the second arch the bottom-right quadrant is labelled 75 down to 71.
		assertEquals("75 74 73 72 71", labels());
		tap(view(R.id.closeBtn));
		tap(view(R.id.changeBtn));
		tap(view(R.id.ltBtn));
		assertEquals("11 12 13 14 15 16 17 18", labels());
		tap(view(R.id.closeBtn));
		// helpBtn brings the help back; after going to the FAQ tab and back, the help stays away
		// and the chart shows.
		tap(view(R.id.helpBtn));
		assertNull(view(R.id.ltBtn));
		tap(view(R.id.check_help_imageview));
		assertNotNull(view(R.id.ltBtn));
		tap(main.findViewById(R.id.faqBtn));
		tap(main.findViewById(R.id.checkBtn));
		assertNull(view(R.id.check_help_imageview));
		assertNotNull(view(R.id.ltBtn));
	}

	@Test
	public void toothChartShowsQuadrantAndOpensToothOrWholeArch() {
		openChart(R.id.ltBtn);
		ViewGroup chart = (ViewGroup) view(R.id.toothBg);
		BitmapDrawable bg = (BitmapDrawable) chart.getBackground();
		// The quadrant background bitmap is scaled to the chart's own width.
		assertEquals(chart.getWidth(), bg.getBitmap().getWidth());
		assertNotNull(((ImageView) view(R.id.toothNameImg)).getDrawable());
		assertEquals("11 12 13 14 15 16 17 18", labels());
		ViewGroup tips = (ViewGroup) view(R.id.toothTip);
		assertEquals(5, tips.getChildCount());
		assertEquals("切牙", ((TextView) ((ViewGroup) tips.getChildAt(0)).getChildAt(1)).getText().toString());
		// One touch on tooth 11 opens that tooth's list under the adult title; a drag over five
		// teeth opens the whole-arch list.
		touch(tooth(11));
		assertEquals("右上中切牙概况", row(1).getText());
		assertEquals("恒牙列（成人）", ((TextView) onSub().getView().findViewById(R.id.textViewTitle)).getText().toString());
		touch(tooth(11), tooth(12), tooth(13), tooth(14), tooth(15));
		assertEquals("全口恒牙概况", row(1).getText());
		// aboutBtn shows helpImg, a tap on it hides it, and closeBtn goes back to
		// CheckStartFragment.
		tap(view(R.id.aboutBtn));
		assertEquals(View.VISIBLE, view(R.id.helpImg).getVisibility());
		tap(view(R.id.helpImg));
		assertEquals(View.GONE, view(R.id.helpImg).getVisibility());
		tap(view(R.id.closeBtn));
		assertTrue(onMain() instanceof CheckStartFragment);
	}

	/** The id comes from the touched tooth's number and the arch: h for adults, r for children. */
	@Test
	public void everyToothOpensItsOwnId() {
		// Each quadrant of both arches is opened, and every tooth is touched without letting
		// replies in, collecting the toothId each list fragment received.
		openChart(0);
		StringBuilder ids = new StringBuilder();
		for (int arch = 0; arch < 2; arch++) {
			for (int btn : new int[] { R.id.ltBtn, R.id.rtBtn, R.id.lbBtn, R.id.rbBtn }) {
				tap(view(btn));
				List<String> asked = new ArrayList<>();
				for (XImageButton t : teeth()) {
					gesture(new View[] { t }, false);
					// gesture has run the pending transactions, so the new list fragment's
					// arguments are already readable.
					asked.add(onSub().getArguments().getString("toothId"));
					ids.append(asked.get(asked.size() - 1)).append(' ');
				}
				// every list asked for is answered and stored under its tooth
				waitFor(() -> {
					for (String id : asked) {
						// Each reply is cached under "textMode" plus its id; the wait ends only
						// when every touched tooth's entry exists and holds its own id, so replies
						// are not mixed up.
						SymptemBean b = CacheUtile.readFromSdcard("textMode" + id, (SymptemBean) null);
						if (b == null || !b.getId().equals(id)) {
							return false;
						}
					}
					return true;
				});
				tap(view(R.id.closeBtn));
			}
			tap(view(R.id.changeBtn));
		}
		// The order follows the buttons lt, rt, lb, rb and the chart's child order; adult lb runs
		// 41 up to 48, while child lb runs 85 down to 81.
		assertEquals("h11 h12 h13 h14 h15 h16 h17 h18 h21 h22 h23 h24 h25 h26 h27 h28 "
				+ "h41 h42 h43 h44 h45 h46 h47 h48 h31 h32 h33 h34 h35 h36 h37 h38 "
				+ "r51 r52 r53 r54 r55 r61 r62 r63 r64 r65 r85 r84 r83 r82 r81 r75 r74 r73 r72 r71 ", ids.toString());
	}

	/** A drag over more than three teeth opens the whole arch, three teeth the one under the finger. */
	@Test
	public void dragOverMoreThanThreeTeethOpensTheWholeArch() {
		openChart(R.id.lbBtn);
		// With three teeth the list is for tooth 43, the one the finger is lifted on.
		touch(tooth(41), tooth(42), tooth(43));
		assertEquals("右下尖牙概况", row(1).getText());
		touch(tooth(43), tooth(44), tooth(45), tooth(46));
		assertEquals("全口恒牙概况", row(1).getText());
		tap(view(R.id.closeBtn));
		tap(view(R.id.changeBtn));
		tap(view(R.id.rtBtn));
		// The child arch counts the same way: four teeth open the whole child arch under the child
		// title.
		touch(tooth(61), tooth(62), tooth(63), tooth(64));
		assertEquals("全口乳牙概况", row(1).getText());
		assertEquals("乳牙列（儿童）", ((TextView) onSub().getView().findViewById(R.id.textViewTitle)).getText().toString());
	}

	/** A tap that moves a little stays on its tooth; lifting off beside the teeth starts the next touch afresh. */
	@Test
	public void smallMovesCountOneToothAndEveryLiftResets() {
		openChart(R.id.ltBtn);
		XImageButton t = tooth(11);
		// Five views on tooth 11: the moves sit -1, 0, 1, -1 and 0 pixels off centre and the up 2
		// pixels off, yet they still count as one tooth.
		touch(t, t, t, t, t);
		assertEquals("右上中切牙概况", row(1).getText());
		Fragment list = onSub();
		// The lift in toothBg's corner beside the teeth opens nothing, so the same list stays;
		// tooth 14 is then judged as a new touch, not as part of the earlier drag.
		gesture(new View[] { tooth(11), tooth(12), tooth(13) }, true);
		settle();
		assertSame(list, onSub());
		touch(tooth(14));
		assertEquals("右上第一前磨牙概况", row(1).getText());
	}

	@Test
	public void symptomListShowsSectionsCachesPerToothAndRefreshes() {
		openChart(R.id.ltBtn);
		// Tooth 11's list has 16 items: row 2 is a section header, and row 14 is a later symptom.
		assertEquals(16, openTooth(11, false).getCount());
		assertEquals("常见症状", row(2).getText());
		assertEquals("牙列不齐", row(14).getText());
		openTooth(12, false);
		assertEquals("右上侧切牙概况", row(1).getText());
		// Opening 12 and then 11 again: 11's rows are there before any reply, taken from the
		// cache.
		ListView list = openTooth(11, true);
		assertEquals("右上中切牙概况", row(1).getText());
		waitFor(() -> list.getChildCount() > 3);
		// The first child is the pull-to-refresh header, collapsed to zero height.
		assertEquals(0, list.getChildAt(0).getHeight());
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		Fragment shown = onSub();
		// The pull shows the refreshing hint, which turns back to the idle hint when the reply
		// arrives; the list keeps 16 items, and no new fragment replaces it.
		pullDown(list);
		assertEquals("正在刷新", hint.getText().toString());
		waitFor(() -> hint.getText().toString().equals("下拉刷新"));
		settle();
		assertEquals(16, list.getCount());
		assertSame(shown, onSub());
	}

	/** A tapped row opens its own symptom (the last one too), the overview row the tooth, a section row nothing. */
	@Test
	public void eachRowOpensItsOwnSymptomAndSectionRowsNone() {
		openChart(0);
		tap(view(R.id.changeBtn));
		tap(view(R.id.ltBtn));
		ListView list = openTooth(51, false);
		waitFor(() -> list.getChildCount() == 12);
		// Child 7 is a section row: tapping it must leave the list in place.
		tap(list.getChildAt(7));
		assertTrue(onSub() instanceof CheckSympemListFragment);
		// Position 1 is the overview row titled after the tooth, while 3 and 10 are symptoms; each
		// opens, its title is checked, and back restores the 12-child list.
		int[] positions = { 1, 3, 10 };
		String[] titles = { "右上乳中切牙", "冷热刺激痛", "牙龈出血" };
		for (int i = 0; i < positions.length; i++) {
			tap(rows().getChildAt(positions[i]));
			waitFor(() -> onSub() instanceof CheckSympemDetailFragment);
			assertEquals(titles[i], text(R.id.textViewTitle));
			tap(view(R.id.buttonBack));
			waitFor(() -> onSub() instanceof CheckSympemListFragment && rows().getChildCount() == 12);
		}
	}

	@Test
	public void symptomPageShowsItsOwnHtmlAndGoesBack() {
		openChart(R.id.ltBtn);
		ListView list = openTooth(11, false);
		waitFor(() -> list.getChildCount() > 4);
		tap(list.getChildAt(4));
		waitFor(() -> onSub() instanceof CheckSympemDetailFragment);
		assertEquals("自发性剧痛", text(R.id.textViewTitle));
		WebView web = (WebView) view(R.id.webView);
		waitFor(() -> shadowOf(web).getLastLoadData() != null);
		String html = shadowOf(web).getLastLoadData().data;
		// The html loaded into the WebView holds the symptom's heading and text, is given
		// width:100% and no longer holds 170px.
		assertTrue(html.contains("<h2>自发性剧痛</h2>") && html.contains("深龋累及牙髓"));
		assertTrue(html.contains("style=\"width:100%\"") && !html.contains("170px"));
		tap(view(R.id.buttonBack));
		waitFor(() -> onSub() instanceof CheckSympemListFragment);
		assertEquals("自发性剧痛", row(4).getText());
	}

	/** The check home and its default pane come back when the activity is recreated. */
	@Test
	public void checkHomeSurvivesRecreation() throws Exception {
		openChart(0);
		assertTrue(onSub() instanceof CheckStartFragment.CheckDefaultFragment);
		Bundle state = new Bundle();
		// Saves the state, clears the GlobalData singleton as a new process would, and builds a
		// new activity from that state; the default pane must come back and the chart still open.
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(main, state);
		field(GlobalData.class, "instance").set(null, null);
		main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
		settle();
		assertTrue(onSub() instanceof CheckStartFragment.CheckDefaultFragment);
		tap(view(R.id.ltBtn));
		assertTrue(onMain() instanceof CheckListFragment);
	}

	/**
	 * The pressed look, made a second after a frame, leaves the tooth where it is and follows a new
	 * look, on a tooth and on the adult/child button.
	 */
	@Test
	public void pressedLookKeepsTheToothInPlaceAndFollowsANewLook() {
		openChart(R.id.ltBtn);
		XImageButton t = tooth(11);
		// The position is taken before the first draw; the pressed-look pass a second later must
		// not move the tooth.
		int left = t.getLeft(), top = t.getTop();
		drawAndWait();
		assertEquals(left + "," + top, t.getLeft() + "," + t.getTop());
		Object old = t.getBackground();
		assertTrue(old instanceof StateListDrawable);
		// Loading another asset in the background must replace the background with a new
		// StateListDrawable.
		t.setImageFromAssetInBack(main, "CheckImg/lta/X145,Y637.png");
		waitFor(() -> t.getBackground() != old);
		assertTrue(t.getBackground() instanceof StateListDrawable);

		tap(view(R.id.closeBtn));
		drawAndWait();
		// changeBtn must also carry a StateListDrawable once a frame and the delayed pass have
		// run.
		tap(view(R.id.changeBtn));
		drawAndWait();
		assertTrue(view(R.id.changeBtn).getBackground() instanceof StateListDrawable);
	}

	// ---- helpers ----

	/** Starts the app, opens the check tab, closes the first-visit help and opens a quadrant (0: none). */
	private void openChart(int quadrant) {
		main = launch();
		tap(main.findViewById(R.id.checkBtn));
		tap(view(R.id.check_help_imageview));
		// Zero stays on the check home with no quadrant open.
		if (quadrant != 0) {
			tap(view(quadrant));
			assertTrue(onMain() instanceof CheckListFragment);
		}
	}

	/** Touches a tooth and returns the symptom list it opens; cached: the rows show before any reply. */
	private ListView openTooth(int number, boolean cached) {
		gesture(new View[] { tooth(number) }, false);
		ListView list = (ListView) onSub().getView().findViewById(R.id.mainList);
		// Checked before any looper run: more than two items at once means the rows came from the
		// cache.
		assertEquals(cached, list.getCount() > 2);
		waitFor(() -> list.getCount() > 2);
		return list;
	}

	/** A finger put down on the first view, moved over each view in turn and lifted on the last. */
	private void touch(View... views) {
		gesture(views, false);
		// Waits until a list fragment is shown with more than two items, that is, once the reply
		// has arrived.
		waitFor(() -> onSub() instanceof CheckSympemListFragment && rows().getCount() > 2);
	}

	/**
	 * Down on the first view, a move over every view (a pixel or so off its centre), up on the
	 * last or in the chart's corner beside the teeth; fragments start, no reply is let in yet.
	 */
	private void gesture(View[] views, boolean upOutside) {
		long down = SystemClock.uptimeMillis();
		// Down on the first view's centre; move i is off by i % 3 - 1 pixels (-1, 0, 1, -1, ...),
		// and the up is 2 pixels off, so the finger is never perfectly still.
		send(views[0], MotionEvent.ACTION_DOWN, down, 0.5f, 0);
		for (int i = 0; i < views.length; i++) {
			send(views[i], MotionEvent.ACTION_MOVE, down, 0.5f, i % 3 - 1);
		}
		// With upOutside the up goes to toothBg at fraction 0 plus 2 pixels, its top-left corner.
		send(upOutside ? view(R.id.toothBg) : views[views.length - 1], MotionEvent.ACTION_UP, down, upOutside ? 0 : 0.5f, 2);
		// Commits the fragment transaction the gesture started without running the looper, so no
		// reply is let in.
		main.getSupportFragmentManager().executePendingTransactions();
	}

	/** Sends a touch event through the window at part f of the view's width and height, moved by d pixels. */
	private void send(View v, int action, long down, float f, float d) {
		int[] at = new int[2];
		// Window coordinates of the view's top-left corner; f picks a point inside it and d adds
		// pixels on both axes. For example, a 100x80 view at (20,300) with f 0.5 and d 1 gives
		// (71,341).
		v.getLocationInWindow(at);
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				at[0] + v.getWidth() * f + d, at[1] + v.getHeight() * f + d, 0);
		// Dispatching from the decor view makes the window hit-test, as a real touch does.
		main.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger put down a quarter down the list and pulled down 360 pixels. */
	private void pullDown(View list) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Ten events 40 pixels apart: down at offset 0, moves to 320 and up at 360; d shifts x
			// as well, so the finger drifts right as far as it goes down.
			send(list, action, down, 0.25f, i * 40);
		}
	}

	/** A tap on the view's centre, then the main looper runs what the tap posts. */
	private void tap(View v) {
		long down = SystemClock.uptimeMillis();
		send(v, MotionEvent.ACTION_DOWN, down, 0.5f, 0);
		send(v, MotionEvent.ACTION_UP, down, 0.5f, 0);
		settle();
	}

	private void settle() {
		// Runs the main looper's tasks due in the next 300 ms of clock time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private Fragment onMain() {
		return main.getSupportFragmentManager().findFragmentById(R.id.mainContain);
	}

	private Fragment onSub() {
		return main.getSupportFragmentManager().findFragmentById(R.id.subContain);
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private ListView rows() {
		return (ListView) onSub().getView().findViewById(R.id.mainList);
	}

	private SymItemBean row(int position) {
		return (SymItemBean) rows().getItemAtPosition(position);
	}

	private List<XImageButton> teeth() {
		List<XImageButton> out = new ArrayList<>();
		ViewGroup chart = (ViewGroup) view(R.id.toothBg);
		for (int i = 0; i < chart.getChildCount(); i++) {
			if (chart.getChildAt(i) instanceof XImageButton) {
				out.add((XImageButton) chart.getChildAt(i));
			}
		}
		return out;
	}

	private XImageButton tooth(int number) {
		for (XImageButton t : teeth()) {
			// number is boxed to Integer, so a tooth matches only if its tag is an Integer of that
			// value.
			if (t.getTag().equals(number)) {
				return t;
			}
		}
		throw new AssertionError("no tooth " + number);
	}

	/** The numbers shown on the chart, in order. */
	private String labels() {
		StringBuilder b = new StringBuilder();
		ViewGroup chart = (ViewGroup) view(R.id.toothBg);
		for (int i = 0; i < chart.getChildCount(); i++) {
			// Every child that is not a tooth button is cast to TextView and read as a label.
			if (!(chart.getChildAt(i) instanceof XImageButton)) {
				b.append(b.length() > 0 ? " " : "").append(((TextView) chart.getChildAt(i)).getText());
			}
		}
		return b.toString();
	}

	private static int centre(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Draws the window once, as a device would, then lets the delayed pressed-look pass run. */
	private void drawAndWait() {
		View d = main.getWindow().getDecorView();
		// Draws the whole window once into an offscreen bitmap, then runs two seconds of the
		// looper, so the pass posted a second after the frame has run.
		d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
