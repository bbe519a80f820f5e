/*
 * Tests each path WelcomeActivity takes into the app through Robolectric. First run auto-registers
 * and waits for the start button, a stored unexpired account opens MainActivity after a delay, and
 * an expired or old-version account renews or logs in first. launch() prepares a stored account by
 * running the app once. The stub.expire and stub.loginurl properties and ISSConnect.url steer the
 * server replies, and restore resets them after every test. Saved values are read back through
 * CacheUtile to show what each path wrote.
 */
package com.jalbelor.lovetoothpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartApp.launch;
import static stub.StartApp.waitFor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.Constans;
import com.jalbelor.lovetoothpad.utile.DateToString;
import com.jalbelor.lovetoothpad.utile.GlobalData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

/** Every way WelcomeActivity leads into the app, against the server stand-in. */
public class StartupLaunchTest extends AppCase {

	/**
	 * Mode string stored for an auto-registered account.
	 */
	private static final String AUTO = Constans.RegisterType.auto.ordinalStr();

	/**
	 * Runs after every test, including failed ones, so a property set or URL swapped in one test
	 * does not leak into the next.
	 */
	@After
	public void restore() {
		System.clearProperty("stub.expire");
		System.clearProperty("stub.loginurl");
		ISSConnect.url = "http://api.dental.example/api.svc/";
	}

	@Test
	public void firstRunRegistersAndWaitsForTheStartButton() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View start = welcome.findViewById(R.id.startbtn);
		// With no stored account the start button appears after registration, and nothing is
		// started until it is pressed.
		waitFor(() -> start.getVisibility() == View.VISIBLE);
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		String user = CacheUtile.getSystemInfo("lastUserid");
		assertEquals(user, CacheUtile.getUserInfo("myUserId"));
		assertEquals(AUTO, CacheUtile.getUserInfo("myMode"));
		// The nickname is 牙友 plus the last four characters of the new user id.
		assertEquals("牙友" + user.substring(user.length() - 4), CacheUtile.getUserInfo("myNick"));
		assertTrue(DateToString.StringToDate(CacheUtile.getUserInfo("myExpire")).after(new Date()));
		assertEquals("北京", CacheUtile.getSystemInfo("lastCity"));
		start.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	/** The expiry decision, unexpired side: no renewal, MainActivity only after 3 s. */
	@Test
	public void storedAccountOpensMainActivityAfterThreeSeconds() {
		launch();
		String token = CacheUtile.getUserInfo("myToken");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Waits until the splash has posted its delayed start at least 2.9 s ahead; nothing has
		// started at 2.9 s, and by 3.1 s MainActivity has.
		waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 2900);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// The token is unchanged, so no renewal ran.
		assertEquals(token, CacheUtile.getUserInfo("myToken"));
	}

	@Test
	public void expiredAutoAccountGetsANewTokenAndOpensMainActivity() {
		// The property makes the account stored by launch already expired; it is cleared before
		// the splash under test so the renewed account gets a future expiry.
		System.setProperty("stub.expire", "-60");
		launch();
		System.clearProperty("stub.expire");
		String user = CacheUtile.getSystemInfo("lastUserid"), token = CacheUtile.getUserInfo("myToken");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertNotEquals(token, CacheUtile.getUserInfo("myToken"));
		assertTrue(DateToString.StringToDate(CacheUtile.getUserInfo("myExpire")).after(new Date()));
		assertEquals(user, CacheUtile.getSystemInfo("lastUserid"));
		assertEquals(AUTO, CacheUtile.getUserInfo("myMode"));
	}

	/** An old version's account logs in; once it has expired the next start still opens MainActivity. */
	@Test
	public void oldVersionAccountLogsInAndStillStartsOnceExpired() {
		// Writes the old-version preferences that the first launch turns into a login.
		oldAccount("demo@dental.example", "123456");
		System.setProperty("stub.expire", "-60");
		launch();
		System.clearProperty("stub.expire");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1001", CacheUtile.getSystemInfo("lastUserid"));
		assertEquals("牙牙乐", CacheUtile.getUserInfo("myNick"));
		assertEquals("101", CacheUtile.getUserInfo("bindHos"));
		assertEquals(Constans.RegisterType.normal.ordinalStr(), CacheUtile.getUserInfo("myMode"));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals("1001", CacheUtile.getSystemInfo("lastUserid"));
	}

	@Test
	public void oldAccountWithABlankNameOrPasswordAutoRegisters() throws Exception {
		// A password of one space and an empty name both count as blank, so each leads to
		// auto-registration instead of a login.
		String[][] accounts = {{"demo@dental.example", " "}, {"", "123456"}};
		for (String[] account : accounts) {
			// Each pass starts on cleared storage so the previous pass's registration is not
			// reused.
			freshStorage();
			oldAccount(account[0], account[1]);
			launch();
			assertEquals(AUTO, CacheUtile.getUserInfo("myMode"));
			assertNotEquals("1001", CacheUtile.getSystemInfo("lastUserid"));
		}
	}

	@Test
	public void withoutStorageTheSplashToastsAndEnds() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("请检查手机是否放入SD卡", ShadowToast.getTextOfLatestToast());
		assertTrue(welcome.isFinishing());
	}

	/** The update check saves a changed login ad; the next start shows it once, on the server's colour. */
	@Test
	public void loginAdIsShownOnceOnItsColour() {
		// The update check returns this ad URL, and launch lets it save the image under
		// loginad.png.
		System.setProperty("stub.loginurl", "http://img.dental.example/loginad_spring.png");
		launch();
		waitFor(() -> CacheUtile.readImageFromSdcard("loginad.png") != null);
		View ad = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.adView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(0xff2a8fd4, ((ColorDrawable) ad.getBackground()).getColor());
		// isUseLoginUrl is "0" once the ad has been shown, which is why the second splash hides
		// it.
		assertEquals("0", GlobalData.getInstance().isUseLoginUrl);
		View again = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.adView);
		assertEquals(View.GONE, again.getVisibility());
	}

	/** A failed auto-registration still leads on to the main window. */
	@Test
	public void failedAutoRegisterStillLeadsOnToTheMainWindow() {
		// Requests to this URL fail, so registration fails, yet the start button still appears and
		// leads on.
		ISSConnect.url = "http://api.dental.example:81/api.svc/";
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View start = welcome.findViewById(R.id.startbtn);
		waitFor(() -> start.getVisibility() == View.VISIBLE);
		start.performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Offline, an expired auto account's renewal and an old version's login still lead on; the old account is kept. */
	@Test
	public void failedRenewalOrOldLoginStillLeadsOn() throws Exception {
		System.setProperty("stub.expire", "-60");
		launch();
		ISSConnect.url = "http://api.dental.example:81/api.svc/";
		WelcomeActivity renew = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> shadowOf(renew).peekNextStartedActivity() != null);
		// Storage is cleared and an old-version account written; its failed login still shows the
		// start button and stores no user id.
		freshStorage();
		oldAccount("demo@dental.example", "123456");
		View start = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.startbtn);
		waitFor(() -> start.getVisibility() == View.VISIBLE);
		assertNull(CacheUtile.getSystemInfo("lastUserid"));
	}

	/**
	 * Writes the userinfo preferences with the fixed userid 1001; commit writes them at once, so
	 * the next activity reads them.
	 */
	private static void oldAccount(String name, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
				.putString("userid", "1001").putString("username", name).putString("password", password).commit();
	}
}
