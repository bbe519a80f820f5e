/*
 * Opens the settings dialog from MainActivity's user-centre button and checks what it does: the
 * version text, the about pane, clearing both caches, sending feedback, the manual update check
 * and renewing an expired token. open takes the latest dialog after the click. send and enter
 * press Enter on the feedback field. check sets stub.ver, taps update and waits for either a new
 * toast or an upgrade dialog. stub.ver and stub.expire are cleared after each test because they
 * stay set for the whole JVM, and two tests read or set private fields of CacheUtile and CheckApp
 * through field.
 */
package com.jalbelor.lovetoothpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartApp.idle;
import static stub.StartApp.launch;
import static stub.StartApp.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.CheckApp;
import com.jalbelor.lovetoothpad.utile.DateToString;
import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.view.CustAlertDialog;
import com.jalbelor.lovetoothpad.view.FileOp;
import com.jalbelor.lovetoothpad.view.ImageCache;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.stream.Stream;

/** The settings dialog, the update check it runs and token renewal, against the stand-in. */
public class StartupSettingsTest extends AppCase {

	/**
	 * Toast shown when the offered version is not newer; its leading space is part of the expected
	 * text.
	 */
	private static final String LATEST = " 哎呦，不错哦，你用的<爱牙>是最新版本！";

	@After
	public void restore() {
		System.clearProperty("stub.ver");
		// stub.expire is normally cleared inside its test right after launch; clearing it here
		// also covers a test that fails before that.
		System.clearProperty("stub.expire");
	}

	@Test
	public void settingsShowTheVersionAndAboutAndClearBothCaches() {
		MainActivity main = launch();
		FileOp.getInstance(); // dataPath follows this test's storage, not the one before
		File cache = new File(CacheUtile.getCacheDir()), images = new File(FileOp.dataPath, ImageCache.cachePath);
		// the board list, the categories and the images folder, so no write lands after the clear
		waitFor(() -> count(cache) == 3 && count(images) == 8);
		Dialog settings = open(main);
		// The version text breaks after the app name; 2.0.0 is the version the update checks below
		// compare against.
		assertEquals("爱牙\nHD v 2.0.0", ((TextView) settings.findViewById(R.id.verText)).getText().toString());
		View about = settings.findViewById(R.id.aboutContent);
		// siteBtn shows the about content and backBtn hides it again as GONE, not INVISIBLE.
		settings.findViewById(R.id.siteBtn).performClick();
		assertEquals(View.VISIBLE, about.getVisibility());
		settings.findViewById(R.id.backBtn).performClick();
		assertEquals(View.GONE, about.getVisibility());
		// The cache button only asks; the folders are emptied after the confirmation's positive
		// button.
		settings.findViewById(R.id.cacheBtn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清除全部缓存吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() runs before the counts, so work posted by the confirm click has finished.
		idle();
		// count gives 0 both for an empty folder and for one that no longer exists.
		assertEquals(0, count(cache));
		assertEquals(0, count(images));
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}

	/** Feedback under 5 characters only toasts; 5 are sent with Enter, and success closes the dialog. */
	@Test
	public void feedbackNeedsFiveCharactersAndClosesTheDialogOnceSent() {
		Dialog settings = open(launch());
		// 牙齿好痛 has 4 characters, one short of the minimum, so only a toast appears and the dialog
		// stays open.
		send(settings, "牙齿好痛");
		assertEquals("反馈内容至少需要5个字", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isShowing());
		// 5 characters meet the minimum; sending is not immediate, so the test waits for the
		// dialog to close.
		send(settings, "牙齿好痛啊");
		waitFor(() -> !settings.isShowing());
		assertEquals("反馈已发送，谢谢您的意见", ShadowToast.getTextOfLatestToast());
	}

	/** The server's -1 for an expired token renews it through autoregister; the next send succeeds. */
	@Test
	public void anExpiredTokenIsRenewedWhenTheServerRejectsIt() {
		// Set only for the launch, so the token obtained then is already expired while everything
		// afterwards runs without the setting.
		System.setProperty("stub.expire", "-60");
		MainActivity main = launch();
		System.clearProperty("stub.expire");
		// Token and nickname are kept from before the send to compare after renewal.
		String token = CacheUtile.getUserInfo("myToken"), nick = CacheUtile.getUserInfo("myNick");
		Dialog settings = open(main);
		send(settings, "希望能预约挂号");
		// The stored token changing shows the renewal ran after the rejected send.
		waitFor(() -> !token.equals(CacheUtile.getUserInfo("myToken")));
		// The new expiry, parsed back by DateToString, lies in the future.
		assertTrue(DateToString.StringToDate(CacheUtile.getUserInfo("myExpire")).after(new Date()));
		// The renewed token belongs to the same account: the device keeps its user.
		assertEquals(nick, CacheUtile.getUserInfo("myNick"));
		// The rejected send is still reported as failed and leaves the dialog open; a second Enter
		// with the same text, under the renewed token, then closes it.
		assertEquals("反馈发送失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isShowing());
		enter(settings);
		waitFor(() -> !settings.isShowing());
	}

	/**
	 * The token and account are kept in the app's own files, none of them on shared storage; those
	 * an earlier version left there move in.
	 */
	@Test
	public void theTokenStaysOffSharedStorage() throws Exception {
		launch();
		String token = CacheUtile.getUserInfo(CacheUtile.myToken);
		// The token must be non-empty, because every file contains the empty string and the search
		// below would then match anything.
		assertFalse(token.isEmpty());
		// cacheRootDir is private, so it is read through field; this root is searched for the
		// token besides external storage.
		String root = (String) field(CacheUtile.class, "cacheRootDir").get(null);
		for (File dir : new File[] {Environment.getExternalStorageDirectory(), new File(root)}) {
			// Every regular file under each root is read whole and searched as text; none may hold
			// the token.
			try (Stream<Path> files = Files.walk(dir.toPath())) {
				assertFalse(files.filter(Files::isRegularFile).anyMatch(f -> new String(read(f)).contains(token)));
			}
		}
		String id = CacheUtile.getSystemInfo(CacheUtile.lastUserid);
		// Rebuilds an earlier layout: userinfo.plist moves from the app's files directory, under
		// the last user id, to the same subfolder of cacheRootDir.
		Path old = Paths.get(root, id, "userinfo.plist");
		Files.move(Paths.get(RuntimeEnvironment.getApplication().getFilesDir().getPath(), id, "userinfo.plist"), old);
		// Clearing the private userId makes the next lookup start over, as after a fresh start.
		field(CacheUtile.class, "userId").set(null, null);
		assertEquals(token, CacheUtile.getUserInfo(CacheUtile.myToken));
		// The same token comes back and the old file is gone, so it was moved in rather than read
		// where it lay.
		assertFalse(Files.exists(old));
	}

	/** From settings: a newer version offers the upgrade, whose button opens the download address. */
	@Test
	public void aNewerVersionOffersTheUpgradeDownload() {
		MainActivity main = launch();
		Dialog settings = open(main);
		// 2.1.0 is newer than 2.0.0, so check gives the upgrade dialog's title instead of a toast.
		assertEquals("爱牙 V2.1.0 华丽升级了", check(settings, "2.1.0"));
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertEquals("1. 症状查查新增儿童乳牙\n2. 找医院支持按城市查看\n3. 修复若干问题",
				((TextView) upgrade.findViewById(R.id.cust_dialog_message)).getText().toString());
		// The negative button carries the upgrade label; tapping it starts an ACTION_VIEW intent
		// for the download address, and the positive button only closes the dialog.
		TextView go = (TextView) upgrade.findViewById(R.id.cust_dialog_negative);
		assertEquals("升  级", go.getText().toString());
		go.performClick();
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.toothcare.example/app/download.htm", browse.getDataString());
		upgrade.findViewById(R.id.cust_dialog_positive).performClick();
		assertFalse(upgrade.isShowing());
	}

	/** An https download address is opened as the server gives it. */
	@Test
	public void anHttpsDownloadAddressIsKept() throws Exception {
		MainActivity main = launch();
		// The reply goes straight into CheckApp's private onNetResult handler, with no network:
		// success 1, version 9.0 (newer than 2.0.0), the https address and the loginUrl GlobalData
		// already holds.
		String url = "https://www.toothcare.example/app/download.htm";
		((IResult) field(CheckApp.class, "onNetResult").get(CheckApp.getInstance())).OnResult("{\"success\":1,\"result\":{\"ver\":\"9.0\",\"url\":\""
				+ url + "\",\"loginurl\":\"" + GlobalData.getInstance().loginUrl + "\"}}");
		// The dialog shows at once from that call, and its upgrade button opens the address with
		// the https scheme unchanged.
		ShadowDialog.getLatestDialog().findViewById(R.id.cust_dialog_negative).performClick();
		assertEquals(url, shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** Once the main window that first showed settings is gone, a new main window shows them in itself. */
	@Test
	public void settingsOpenInANewMainWindow() {
		// launch() sets the app up; the two windows compared below are built with Robolectric.
		launch();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		open(first.get()).dismiss();
		// The first window goes through pause, stop and destroy after its settings dialog was
		// closed.
		first.pause().stop().destroy();
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog settings = open(second);
		assertTrue(settings.isShowing());
		// The dialog's context wraps the second activity itself, so it was built for the new
		// window and not the destroyed one.
		assertSame(second, ((ContextWrapper) settings.getContext()).getBaseContext());
	}

	/** Versions compare part by part as numbers against 2.0.0; a longer equal version is newer. */
	@Test
	public void versionsCompareByNumberedParts() {
		Dialog settings = open(launch());
		for (String newer : new String[] {"2.0.1", "10.0.0", "2.0.0.1"}) {
			assertEquals("爱牙 V" + newer + " 华丽升级了", check(settings, newer));
			// Dismissed so the next check does not find this dialog still showing.
			ShadowDialog.getLatestDialog().dismiss();
		}
		// 2.0.0 is equal, 2.0 is shorter, and 1.10.0 loses in the first part although its second
		// part is larger; each gives the LATEST toast, with the version as the assertion message.
		for (String older : new String[] {"2.0.0", "2.0", "1.10.0"}) {
			assertEquals(older, LATEST, check(settings, older));
		}
	}

	private static Dialog open(MainActivity main) {
		main.findViewById(R.id.usercenterBtn).performClick();
		// Right after the click the settings dialog is the latest dialog, so the click must show
		// it synchronously.
		return ShadowDialog.getLatestDialog();
	}

	private static void send(Dialog settings, String text) {
		((EditText) settings.findViewById(R.id.feedText)).setText(text);
		enter(settings);
	}

	private static void enter(Dialog settings) {
		// Only a key-down Enter reaches the feedback field; that event, not a button, sends the
		// text.
		settings.findViewById(R.id.feedText).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Taps the update button with the stand-in offering ver; gives the upgrade dialog's title or the toast. */
	private static String check(Dialog settings, String ver) {
		System.setProperty("stub.ver", ver);
		int toasts = ShadowToast.shownToastCount();
		settings.findViewById(R.id.updateBtn).performClick();
		// Ends on whichever comes first: a toast beyond the count taken before the tap, or a
		// showing upgrade dialog.
		waitFor(() -> ShadowToast.shownToastCount() > toasts || upgrade(settings) != null);
		Dialog upgrade = upgrade(settings);
		return upgrade != null ? ((TextView) upgrade.findViewById(R.id.cust_dialog_title)).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	private static Dialog upgrade(Dialog settings) {
		Dialog latest = ShadowDialog.getLatestDialog();
		// The settings dialog is excluded because it can still be the latest dialog when no
		// upgrade came.
		return latest instanceof CustAlertDialog && latest != settings && latest.isShowing() ? latest : null;
	}

	private static int count(File dir) {
		// list() gives null for a missing or unreadable folder, counted as 0.
		String[] names = dir.list();
		return names == null ? 0 : names.length;
	}

	private static byte[] read(Path file) {
		// Wraps IOException so the method can serve as a stream predicate, which cannot throw
		// checked exceptions.
		try {
			return Files.readAllBytes(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
