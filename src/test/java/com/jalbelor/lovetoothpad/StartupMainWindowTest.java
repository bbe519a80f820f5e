/*
 * Drives MainActivity through its radio-button tabs, the user-centre button, the Back key and a
 * pause and resume, checking which fragment fills R.id.mainContain, which dialog shows and which
 * toasts appear. Each test starts from launch(). mainPane runs pending fragment transactions
 * before it reads the container, so a tab click is seen at once. back sends a key-down Back
 * straight to onKeyDown. The update test sets stub.ver and restore clears it after every test, and
 * the exit test swaps in a SecurityManager only around the final Back, restoring the old one in a
 * finally block.
 */
package com.jalbelor.lovetoothpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static stub.StartApp.launch;
import static stub.StartApp.waitFor;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.fragment.AskFragment;
import com.jalbelor.lovetoothpad.fragment.CheckHelpFragment;
import com.jalbelor.lovetoothpad.fragment.HospitalNearFragment;
import com.jalbelor.lovetoothpad.utile.GlobalData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

/** The main window's tabs, settings button, Back and the update check on resume. */
public class StartupMainWindowTest extends AppCase {

	@After
	public void restore() {
		// System properties live for the whole JVM, so a version set by one test would otherwise
		// still be set in the next.
		System.clearProperty("stub.ver");
	}

	@Test
	public void tabsSwitchTheMainPaneAndTheButtonOpensSettings() {
		MainActivity main = launch();
		// A fresh launch opens on the ask tab, so AskFragment fills the pane before any click.
		assertTrue(mainPane(main) instanceof AskFragment);
		main.findViewById(R.id.checkBtn).performClick();
		// The check tab's first visit shows its help page over the check home.
		assertTrue(mainPane(main) instanceof CheckHelpFragment);
		main.findViewById(R.id.hospitalBtn).performClick();
		assertTrue(mainPane(main) instanceof HospitalNearFragment);
		main.findViewById(R.id.usercenterBtn).performClick();
		// The user-centre button shows a dialog, not a fragment, so it is read from Robolectric's
		// record of the latest dialog.
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings.isShowing());
	}

	/** Back from another tab returns to ask; on ask only a second press within 2 s ends the app. */
	@Test
	public void backReturnsToAskAndExitsOnlyWithinTwoSeconds() {
		MainActivity main = launch();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.mainRadio);
		main.findViewById(R.id.hospitalBtn).performClick();
		// From the hospital tab one Back checks faqBtn again and puts AskFragment back in the
		// pane.
		back(main);
		assertEquals(R.id.faqBtn, tabs.getCheckedRadioButtonId());
		assertTrue(mainPane(main) instanceof AskFragment);
		// The count is taken after the tab switch, so the checks below count only the toasts of
		// Back presses made on the ask tab.
		int toasts = ShadowToast.shownToastCount();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		long first = System.currentTimeMillis();
		// Waits 2100 ms from the first press, 100 ms past the 2 s window, so the next Back counts
		// as a new first press: it toasts again and does not finish.
		waitFor(() -> System.currentTimeMillis() - first > 2100);
		back(main);
		// Two toasts: the first press and the press after the window ran out.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// The exit itself is stopped by a security manager, so that System.exit cannot end the test JVM.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, including the setSecurityManager call in the
			// finally block that restores the old manager.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// This Back comes within 2 s of the previous one, so the app ends; its System.exit
			// call is turned into a SecurityException, which assertThrows expects.
			assertThrows(SecurityException.class, () -> back(main));
		} finally {
			System.setSecurityManager(old);
		}
		// isFinishing is true although exit threw, so finish ran before the exit call, and this
		// accepted press added no toast.
		assertTrue(main.isFinishing());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
	}

	/** Each resume checks for an update silently: the addresses are stored, a newer version asks to upgrade. */
	@Test
	public void eachResumeChecksForAnUpdateSilently() throws Exception {
		MainActivity main = launch();
		// The first resume after launch already runs the check; the test waits until its reply has
		// set the share address in GlobalData.
		waitFor(() -> GlobalData.getInstance().shareUrl.equals("http://www.toothcare.example/app/share.htm"));
		File saved = new File(Environment.getExternalStorageDirectory(), "OrderHD/info/userinfo_v2.plist");
		// The reply is also written to the user-info plist on external storage, shown here by its
		// SympUrl entry.
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("SympUrl=http://www.toothapp.example/app/sickinfo/"));
		// No toast at all so far: the check on launch stays silent when no newer version is
		// offered.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// From now on the check is offered 2.1.0, newer than the app's 2.0.0.
		System.setProperty("stub.ver", "2.1.0");
		// The user leaves the app and comes back to it.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		// The reply is waited for, since the upgrade dialog only shows once it has arrived.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("爱牙 V2.1.0 华丽升级了",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cust_dialog_title)).getText().toString());
		// Even when offering an upgrade, the resume check shows no toast, only the dialog.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	private static Object mainPane(MainActivity main) {
		// A tab click only commits a transaction; without running it now, findFragmentById would
		// still give the previous fragment.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.mainContain);
	}

	private static void back(MainActivity main) {
		// Calls onKeyDown directly, so the activity's own Back handling runs without a key-up or
		// dispatch through the window.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
