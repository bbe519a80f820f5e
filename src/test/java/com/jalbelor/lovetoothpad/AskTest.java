/*
 * Drives the ask-a-doctor screens through the whole app under Robolectric. Each test launches
 * MainActivity with StartApp, clicks views in the home pane (mainContain) and the detail pane
 * (subContain), and uses waitFor until replies have filled lists, toasts or dialogs. Rows are read
 * through the list adapter, skipping the XListView's header at position 0. Photos come from the
 * camera intent and from the Gallery provider, both fed by JPEG files the test writes. Questions
 * sent here are found again under my questions' unanswered tab by their text.
 */
package com.jalbelor.lovetoothpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartApp.idle;
import static stub.StartApp.launch;
import static stub.StartApp.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.adapter.AskListViewAdpter;
import com.jalbelor.lovetoothpad.bean.GongGaoListBean;
import com.jalbelor.lovetoothpad.bean.PageBean;
import com.jalbelor.lovetoothpad.bean.QuestionBean;
import com.jalbelor.lovetoothpad.fragment.AskFragment;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.view.CustAlertDialog;
import com.jalbelor.lovetoothpad.view.FileOp;
import com.jalbelor.lovetoothpad.view.ImageCache;
import com.jalbelor.lovetoothpad.view.XImageView;
import com.jalbelor.lovetoothpad.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Ask a doctor from the app's start against the stand-in: the ask home, a category's
 * questions, my questions, a thread, the ask dialog and the photo viewer. Questions asked here
 * hold no category keyword, so the stand-in files them under "其他问题" and the other categories
 * keep their data.
 */
public class AskTest extends AppCase {
	/**
	 * Exact toast texts: LAST_PAGE follows a load-more when no further page exists, and SENT
	 * follows a successful send; toastAfter compares them with equals.
	 */
	private static final String LAST_PAGE = "已经是最后一页了", SENT = "提交成功";
	/**
	 * Set by each test from launch() and read by every helper that reaches the fragment manager or
	 * shadow activity.
	 */
	private MainActivity main;

	/** The gallery's media provider: every image it is asked about is the file at path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; gallery() sets the path before
		 * picking.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Uri, projection and selection are ignored, so any picked content uri resolves to one
			// row whose DATA column is the JPEG gallery() wrote.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not served: insert returns null and delete and update report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void devices() {
		Robolectric.setupContentProvider(Gallery.class, "media");
		// Runs after AppCase.freshStorage, because JUnit runs a base class's @Before methods
		// first, so FileOp's singleton is created on mounted, empty storage.
		FileOp.getInstance();
	}

	// ---- what a user does ----

	@Test
	public void askHomeShowsCategoriesAnAdvancingBoardPagerAndTheLogo() {
		main = launch();
		GridView grid = (GridView) home().findViewById(R.id.gridViewCategorys);
		// Eight category cells must be laid out before the board pager is checked.
		waitFor(() -> grid.getChildCount() == 8);
		ViewPager pager = (ViewPager) home().findViewById(R.id.viewPager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		// The three boards are also stored in the cache under "reqboardlist", matching the pager's
		// three pages.
		assertEquals(3, CacheUtile.readFromSdcard("reqboardlist", (GongGaoListBean) null).getList().length);
		Bitmap board = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(480, board.getWidth());
		assertEquals(0, pager.getCurrentItem());
		// No touch is sent, so the move from page 0 to page 1 has to come from the pager advancing
		// on its own.
		waitFor(() -> pager.getCurrentItem() == 1);
		View pane = main.getSupportFragmentManager().findFragmentById(R.id.subContain).getView();
		// Follows the last child at each level of the detail pane down to an ImageView, the logo,
		// which must hold a loaded bitmap.
		while (!(pane instanceof ImageView)) {
			pane = ((ViewGroup) pane).getChildAt(((ViewGroup) pane).getChildCount() - 1);
		}
		assertNotNull(((BitmapDrawable) ((ImageView) pane).getDrawable()).getBitmap());
	}

	@Test
	public void categoryListsPagesLoadsMoreAndOpensTheTappedQuestion() {
		main = launch();
		XListView list = openCategory(0);
		// The first page has 10 rows, and one load-more brings the category to 12, so a second
		// page holds 2.
		waitFor(() -> rows(list) == 10);
		String second = text(row(list, 1), R.id.textViewQuestion);
		loadMore(list);
		waitFor(() -> rows(list) == 12);
		tapRow(list, 1);
		XListView thread = thread();
		// The thread's title is the category name, and its first row is the tapped question.
		assertEquals("蛀牙龋齿", text(sub(), R.id.textViewTitle));
		assertEquals(second, text(row(thread, 0), R.id.textViewQuestion));
	}

	@Test
	public void myQuestionsListTheUsersAnsweredAndUnansweredQuestions() {
		// A user stored in "userinfo" before launch, so my questions loads this user's questions.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putString("userid", "1001").putString("username", "demo@dental.example")
				.putString("password", "123456").commit();
		main = launch();
		home().findViewById(R.id.txtmyask).performClick();
		idle();
		XListView answered = (XListView) sub().findViewById(R.id.listViewAsk1);
		// The answered tab opens first with 7 rows; after the unreplied button the list is looked
		// up again and must show 2 rows.
		waitFor(() -> rows(answered) == 7);
		assertFalse(text(row(answered, 0), R.id.textViewAnswer).isEmpty());
		sub().findViewById(R.id.unrepliedBtn).performClick();
		XListView unanswered = (XListView) sub().findViewById(R.id.listViewAsk1);
		waitFor(() -> rows(unanswered) == 2);
		assertFalse(text(row(unanswered, 0), R.id.textViewAsk).isEmpty());
	}

	@Test
	public void threadShowsTheQuestionAndRepliesAndRefusesAFollowUpToOthers() {
		main = launch();
		XListView list = openCategory(0);
		waitFor(() -> rows(list) == 10);
		String question = text(row(list, 1), R.id.textViewQuestion);
		tapRow(list, 1);
		XListView thread = thread();
		// A thread holds the question in row 0 and the reply, with its answer layout visible, in
		// row 1.
		assertEquals(2, rows(thread));
		assertEquals(question, text(row(thread, 0), R.id.textViewQuestion));
		View reply = row(thread, 1);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.layoutAnswer).getVisibility());
		assertFalse(text(reply, R.id.textViewReply).isEmpty());
		// This question belongs to someone else, so the ask button only toasts, and no
		// CustAlertDialog opens.
		toastAfter(() -> sub().findViewById(R.id.buttonAsk).performClick(), "亲，只有自己提的问题才可以追问");
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustAlertDialog);
	}

	@Test
	public void askDialogSendsAFollowUpWithEmojiAndPhotoAndReloadsTheThread() {
		main = launch();
		// A new question of this user's own comes first, so the follow-up is allowed on its
		// thread.
		send(askFromHome(), "请问每天早晚应该怎样刷牙才对呢");
		XListView thread = openMyQuestion("请问每天早晚应该怎样刷牙才对呢");
		sub().findViewById(R.id.buttonAsk).performClick();
		Dialog dialog = askDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.editTextQuestion);
		edit.setText("谢谢医生，还想再问一下");
		// Cursor at the end, so the emoji lands after the typed text.
		edit.setSelection(edit.length());
		dialog.findViewById(R.id.faceBtn).performClick();
		View keys = dialog.findViewById(R.id.emojiView);
		assertEquals(View.VISIBLE, keys.getVisibility());
		// The emoji view's first child is a pager whose pages and grid cells appear later; tapping
		// the first cell must insert exactly one ImageSpan.
		ViewGroup pages = (ViewGroup) ((ViewGroup) keys).getChildAt(0);
		waitFor(() -> pages.getChildCount() > 0);
		GridView grid = (GridView) pages.getChildAt(0).findViewById(R.id.emoticons_grid);
		waitFor(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).performClick();
		assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
		gallery();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.askPhoto).getVisibility());
		send(dialog, null);
		// Sending reloads the thread, which then holds the question and the follow-up.
		waitFor(() -> rows(thread) == 2);
		View followUp = row(thread, 1);
		assertTrue(text(followUp, R.id.textViewQuestion).startsWith("谢谢医生，还想再问一下"));
		// The emoji must come back from the server as an ImageSpan in the shown text, and the
		// attached photo as a visible thumbnail.
		assertEquals(1, ((Spanned) ((TextView) followUp.findViewById(R.id.textViewQuestion)).getText())
				.getSpans(0, 99, ImageSpan.class).length);
		assertEquals(View.VISIBLE, followUp.findViewById(R.id.askPhoto).getVisibility());
	}

	@Test
	public void threadPhotoOpensInTheViewerToDragAndZoom() {
		main = launch();
		XImageView photo = openPhoto();
		float[] shown = values(photo.getImageMatrix());
		touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
		touch(photo, MotionEvent.ACTION_MOVE, 160, 140);
		touch(photo, MotionEvent.ACTION_UP, 160, 140);
		float[] dragged = values(photo.getImageMatrix());
		// One finger dragged from (100,100) to (160,140) must move the translation by exactly
		// (60,40).
		assertEquals(shown[Matrix.MTRANS_X] + 60, dragged[Matrix.MTRANS_X], 0.01);
		assertEquals(shown[Matrix.MTRANS_Y] + 40, dragged[Matrix.MTRANS_Y], 0.01);
		touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
		// A second pointer joins at (200,100); moving both to x 50 and 250 widens their gap from
		// 100 to 200, so the scale must double.
		touch(photo, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
		touch(photo, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		assertEquals(2 * shown[Matrix.MSCALE_X], values(photo.getImageMatrix())[Matrix.MSCALE_X], 0.01);
	}

	// ---- rules and error paths ----

	@Test
	public void questionTextMustHold10To200Characters() {
		main = launch();
		Dialog dialog = askFromHome();
		String few = "请输入你的问题，至少10个字", many = "亲，最多为200个字符哦";
		// Nine characters and ten spaces both get the too-short toast, because the count is taken
		// after trimming; ten characters are sent.
		toastAfter(() -> send(dialog, "请问每天怎样刷牙好"), few);
		toastAfter(() -> send(dialog, "          "), few);
		send(dialog, "请问每天怎样刷牙才好");
		waitFor(() -> !dialog.isShowing());
		Dialog again = askFromHome();
		// Two hundred copies of one character: 201 is refused with the dialog left open, and
		// exactly 200 is sent.
		String text = new String(new char[200]).replace('\0', '好');
		toastAfter(() -> send(again, text + "好"), many);
		assertTrue(again.isShowing());
		send(again, text);
		waitFor(() -> !again.isShowing());
	}

	@Test
	public void aNewQuestionAfterAFollowUpIsPostedAsANewQuestion() {
		main = launch();
		send(askFromHome(), "请问刷牙的时候应该用多大力气");
		openMyQuestion("请问刷牙的时候应该用多大力气");
		sub().findViewById(R.id.buttonAsk).performClick();
		send(askDialog(), "还想问一下牙刷多久换一次好");
		send(askFromHome(), "另外请问漱口水可以每天都用吗");
		// The question sent after a follow-up must open a thread of its own with one row, not be
		// appended to the earlier thread.
		assertEquals(1, rows(openMyQuestion("另外请问漱口水可以每天都用吗")));
	}

	@Test
	public void aPhotoLeftInAClosedDialogIsNotSentWithTheNextQuestion() {
		main = launch();
		Dialog first = askFromHome();
		camera();
		assertEquals(View.VISIBLE, first.findViewById(R.id.delAskPhotoBtn).getVisibility());
		// cust_dialog_positive closes the dialog without sending, while send() submits with
		// cust_dialog_negative.
		first.findViewById(R.id.cust_dialog_positive).performClick();
		idle();
		send(askFromHome(), "请问电动牙刷和普通牙刷哪个更好");
		XListView thread = openMyQuestion("请问电动牙刷和普通牙刷哪个更好");
		// The photo taken in the closed dialog must not show on the next question's row.
		assertEquals(View.GONE, row(thread, 0).findViewById(R.id.askPhoto).getVisibility());
	}

	@Test
	public void aPhotoAttachedAfterDeletingOneIsShown() {
		main = launch();
		Dialog dialog = askFromHome();
		camera();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.askPhoto).getVisibility());
		// Deleting hides the preview; a gallery pick afterwards must show it again with a loaded
		// bitmap.
		dialog.findViewById(R.id.delAskPhotoBtn).performClick();
		assertEquals(View.GONE, dialog.findViewById(R.id.askPhoto).getVisibility());
		gallery();
		ImageView photo = (ImageView) dialog.findViewById(R.id.askPhoto);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
	}

	@Test
	public void aCachedPageKeepsItsRowsOnLoadMoreAndARefreshReplacesThem() {
		main = launch();
		XListView list = openCategory(0);
		waitFor(() -> rows(list) == 10);
		String first = text(row(list, 0), R.id.textViewQuestion);
		// Rows are counted right after the pull, before any reply, so the ten rows already shown
		// must still be there.
		pull(list);
		assertEquals(10, rows(list));
		// Clicks list position 1, data row 0, directly; the thread must open on the first
		// question.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(first, text(row(thread(), 0), R.id.textViewQuestion));
		openCategory(1);
		// With the active network removed, reopening category 0 must still show the ten cached
		// rows; once it is restored, load-more must fetch page 2.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		XListView cached = openCategory(0);
		assertEquals(10, rows(cached));
		shadowOf(cm).setActiveNetworkInfo(network);
		loadMore(cached);
		waitFor(() -> rows(cached) == 12);
	}

	@Test
	public void aRefreshAfterTheLastPageLetsTheListLoadMoreAgain() {
		main = launch();
		XListView list = openCategory(0);
		waitFor(() -> rows(list) == 10);
		loadMore(list);
		waitFor(() -> rows(list) == 12);
		// After page 2 there is nothing more: load-more toasts LAST_PAGE and hides the footer; a
		// refresh brings back page 1 and the footer, so page 2 loads again.
		toastAfter(() -> loadMore(list), LAST_PAGE);
		assertEquals(View.GONE, footer(list).getVisibility());
		pull(list);
		waitFor(() -> rows(list) == 10);
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		loadMore(list);
		waitFor(() -> rows(list) == 12);
	}

	@Test
	public void emptyListShowsTheNoResultImage() {
		main = launch();
		home().findViewById(R.id.txtmyask).performClick();
		idle();
		View none = sub().findViewById(R.id.seach_no_result);
		// No user is stored, so my questions has no rows: the no-result image shows and the list
		// is hidden.
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, sub().findViewById(R.id.listViewAsk1).getVisibility());
	}

	@Test
	public void tappingAPhotoKeepsItWhereItIsShown() {
		main = launch();
		XImageView photo = openPhoto();
		float[] shown = values(photo.getImageMatrix());
		// The shown scale is not 1, so a tap that reset the matrix to identity would be caught;
		// down and up at one point must leave all nine values unchanged.
		assertNotEquals(1f, shown[Matrix.MSCALE_X], 0.01);
		touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
		touch(photo, MotionEvent.ACTION_UP, 100, 100);
		assertTrue(Arrays.equals(shown, values(photo.getImageMatrix())));
	}

	/** The home comes back when the activity is recreated with the default pane shown. */
	@Test
	public void askHomeSurvivesARecreate() {
		main = launch();
		// A second activity built from the same intent is recreated; its detail pane must again
		// hold AskDefaultFragment.
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		again.recreate();
		idle();
		assertTrue(again.get().getSupportFragmentManager().findFragmentById(R.id.subContain)
				instanceof AskFragment.AskDefaultFragment);
	}

	/** A question from 90 s ago reads "1 分钟前" in the list. */
	@Test
	public void aRecentQuestionShowsMinutesAgo() {
		QuestionBean bean = new QuestionBean();
		bean.setContent("");
		bean.setAnswer("");
		// A time 90 s in the past in yyyy-MM-dd HH:mm:ss form; the list shows whole minutes, so it
		// reads one minute.
		bean.setLasttime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 90000)));
		ArrayList<QuestionBean> beans = new ArrayList<QuestionBean>(Arrays.asList(bean));
		// A plain Activity is enough as the adapter's context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("1 分钟前", text(new AskListViewAdpter(activity, beans, false).getView(0, null, null), R.id.textViewTime));
	}

	/** An empty next page keeps the rows and ends the load; a thread reply with no question ends the refresh. */
	@Test
	public void emptyRepliesStopTheSpinnersAndKeepTheRows() throws Exception {
		main = launch();
		XListView list = openCategory(1);
		// Category 1 has three questions on one page.
		waitFor(() -> rows(list) == 3);
		String key = "QuestionBeanllist12"; // askPage "1", category "2"; a cached page from when it had two pages
		PageBean<QuestionBean> page = CacheUtile.readPageFromSdcard(key, 0, (PageBean<QuestionBean>) null);
		// Rewrites the cached first page so it claims two pages; reopening shows it, and load-more
		// then asks for a page 2 whose reply has no rows.
		field(PageBean.class, "allpage").set(page, 2);
		CacheUtile.writePageToSdcard(key, 0, page);
		XListView cached = openCategory(1);
		loadMore(cached);
		// The footer returns to its idle text when the load ends, while the list stays visible
		// with its three rows.
		waitFor(() -> "加载更多".equals(((TextView) footer(cached)).getText().toString()));
		assertEquals(View.VISIBLE, cached.getVisibility());
		assertEquals(3, rows(cached));
		tapRow(cached, 0);
		XListView thread = thread();
		((QuestionBean) main.getSupportFragmentManager().findFragmentById(R.id.subContain).getArguments()
				.getSerializable("bean")).setId("0"); // the question is no longer on the server
		// The header comes from adapter position 0; forcRefresh must show its spinner, and the
		// reply with no question must turn it INVISIBLE.
		View spinner = thread.getAdapter().getView(0, null, thread).findViewById(R.id.xlistview_header_progressbar);
		thread.forcRefresh();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> spinner.getVisibility() == View.INVISIBLE);
	}

	/** Images under https are cached each under its own name, so each shows its own picture. */
	@Test
	public void httpsImagesAreCachedUnderTheirOwnNames() {
		// Two 4x4 PNGs, red and blue, under urls that differ only in the file name; reading the
		// first back must give red, not the blue written last.
		ImageCache cache = new ImageCache();
		int[] colors = { Color.RED, Color.BLUE };
		for (int i = 0; i < 2; i++) {
			Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			b.eraseColor(colors[i]);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, png);
			cache.saveImageToCache("https://img.dental.example/" + i + ".png", png.toByteArray());
		}
		assertEquals(Color.RED, cache.getImageFromCache("https://img.dental.example/0.png").getPixel(0, 0));
	}

	// ---- helpers ----

	private View home() {
		// The fragment in mainContain, the home pane.
		return main.getSupportFragmentManager().findFragmentById(R.id.mainContain).getView();
	}

	private View sub() {
		// idle() runs first, so a fragment committed by the click just made is in place before its
		// view is read.
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.subContain).getView();
	}

	/** Taps cell i of the category grid and returns the question list it opens. */
	private XListView openCategory(int i) {
		GridView grid = (GridView) home().findViewById(R.id.gridViewCategorys);
		// Waits until cell i exists, clicks it and returns the question list in the detail pane.
		waitFor(() -> grid.getChildCount() > i);
		grid.performItemClick(grid.getChildAt(i), i, i);
		return (XListView) sub().findViewById(R.id.listViewAsk1);
	}

	/** Opens "my questions", its unanswered tab, and the question with this text; returns the thread. */
	private XListView openMyQuestion(String text) {
		home().findViewById(R.id.txtmyask).performClick();
		sub().findViewById(R.id.unrepliedBtn).performClick();
		XListView list = (XListView) sub().findViewById(R.id.listViewAsk1);
		// A one-element array lets the lambda keep the index it finds; the search runs from the
		// last row down, so the highest matching index is tapped.
		int[] at = {-1};
		waitFor(() -> {
			for (at[0] = rows(list) - 1; at[0] >= 0 && !text.equals(text(row(list, at[0]), R.id.textViewAsk)); at[0]--) {
			}
			return at[0] >= 0;
		});
		tapRow(list, at[0]);
		return thread();
	}

	/** Opens the thread of the category question with a photo (on page 2) and taps its thumbnail. */
	private XImageView openPhoto() {
		XListView list = openCategory(0);
		waitFor(() -> rows(list) == 10);
		loadMore(list);
		waitFor(() -> rows(list) == 12);
		int i = 0;
		// Scans data rows for the first whose picture icon is visible, which on these pages is the
		// question with a photo.
		while (row(list, i).findViewById(R.id.picLogo).getVisibility() != View.VISIBLE) {
			i++;
		}
		tapRow(list, i);
		XListView thread = thread();
		waitFor(() -> thread.getChildCount() > 1);
		// List position 1 is data row 0, the question; subtracting the first visible position
		// turns the position into a child index.
		thread.getChildAt(1 - thread.getFirstVisiblePosition()).findViewById(R.id.askPhoto).performClick();
		ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewPage);
		// The viewer dialog's pager must hold one page whose image has been loaded.
		waitFor(() -> pager.getChildCount() == 1 && ((XImageView) pager.getChildAt(0)).getDrawable() != null);
		return (XImageView) pager.getChildAt(0);
	}

	private XListView thread() {
		XListView thread = (XListView) sub().findViewById(R.id.listViewQuestion);
		// Waits for an adapter and at least one data row before handing the thread back.
		waitFor(() -> thread.getAdapter() != null && rows(thread) > 0);
		return thread;
	}

	private static int rows(XListView list) {
		// Counts data rows only, leaving out the refresh header and the load-more footer.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view the list shows for data row i. */
	private static View row(XListView list, int i) {
		// Position i + 1 skips the header; a new view is built from the adapter rather than taking
		// the on-screen child.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static void tapRow(XListView list, int i) {
		// Scrolls the row on screen first, so getChildAt finds it, then clicks the child at list
		// position i + 1.
		list.setSelection(i + 1);
		idle();
		list.performItemClick(list.getChildAt(i + 1 - list.getFirstVisiblePosition()), i + 1, i + 1);
	}

	private static View footer(XListView list) {
		// The last adapter position is the footer; its first child is the load-more view that is
		// clicked and whose text and visibility are read.
		return ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	private static void loadMore(XListView list) {
		footer(list).performClick();
	}

	/** Pulls the list down far enough to refresh and lets go; a frame shows it before the reply. */
	private static void pull(XListView list) {
		touch(list, MotionEvent.ACTION_DOWN, 10, 10);
		// Down at y 10 and a move to y 400 pull the list 390 pixels; the up is sent without an
		// idle.
		touch(list, MotionEvent.ACTION_MOVE, 10, 400);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
		// A measure and layout pass at the list's current size stands in for the frame that shows
		// the refresh state.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private Dialog askFromHome() {
		home().findViewById(R.id.buttonAsk).performClick();
		return askDialog();
	}

	private static Dialog askDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustAlertDialog && dialog.isShowing());
		return dialog;
	}

	/** Types text (unless null) and taps send; a valid text is sent and the dialog closes. */
	private static void send(Dialog dialog, String text) {
		// Null keeps whatever is typed already.
		if (text != null) {
			((EditText) dialog.findViewById(R.id.editTextQuestion)).setText(text);
		}
		String typed = ((EditText) dialog.findViewById(R.id.editTextQuestion)).getText().toString();
		// At least 10 characters after trimming and at most 200 in all: only then is SENT awaited
		// and the dialog expected closed; otherwise the tap is made and the caller checks the
		// error toast.
		if (typed.trim().length() >= 10 && typed.length() <= 200) {
			toastAfter(() -> dialog.findViewById(R.id.cust_dialog_negative).performClick(), SENT);
			assertFalse(dialog.isShowing());
		} else {
			dialog.findViewById(R.id.cust_dialog_negative).performClick();
		}
	}

	private static void toastAfter(Runnable action, String toast) {
		// Clears earlier toasts, so an old toast with the same text cannot end the wait.
		ShadowToast.reset();
		action.run();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the ask dialog's camera button and takes a photo. */
	private void camera() {
		askDialog().findViewById(R.id.camearBtn).performClick();
		// The camera button must start ACTION_IMAGE_CAPTURE for a result; a JPEG is written at its
		// EXTRA_OUTPUT path before RESULT_OK is returned, as a camera app would do.
		ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		jpeg(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
	}

	/** Taps the ask dialog's album button and picks a photo from the gallery. */
	private void gallery() {
		askDialog().findViewById(R.id.picBtn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Gallery answers every query with this path, so the picked uri resolves to the JPEG
		// written here.
		Gallery.path = FileOp.dataPath + "gallery.jpg";
		jpeg(Gallery.path);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	private static void jpeg(String path) {
		// A 300x400 red image; parent directories are made first because the target directory may
		// not exist yet.
		Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Sends one touch event with the given pointers (x, y pairs) and lets a frame pass. */
	private static void touch(View view, int action, float... xy) {
		// Pointer i gets id i and the finger tool type, so the array order matches the pointer
		// index in the action.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Every event has down and event time 0, and idle() lets a frame pass after it.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		idle();
	}

	private static float[] values(Matrix matrix) {
		// Values are read with Matrix.MSCALE_X, MTRANS_X and the other Matrix index constants.
		float[] values = new float[9];
		matrix.getValues(values);
		return values;
	}
}
