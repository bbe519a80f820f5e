// The app's start on its host here (the README's start command), and the launch helpers the tests share:
// Robolectric stands in for the Android device; the server stand-in answers its calls.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.MainActivity;
import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The app's start on its host here: Robolectric stands in for the Android device. It mounts
 * storage, launches the launcher activity WelcomeActivity as a user would, lets it hand over to
 * MainActivity (tapping the start button that the very first run shows) and prints what the
 * screen shows. The server stand-in is started by stub.StartServerListener. Run it with the
 * README's start command; the tests use launch() for the same start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MainActivity main = launch();
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.gridViewCategorys)).getChildCount() > 0);
		System.out.println("=== " + main.getClass().getSimpleName() + " shows:");
		print(main.getWindow().getDecorView(), "");
	}

	/** Starts the app from WelcomeActivity and returns the MainActivity it opens. */
	public static MainActivity launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View start = welcome.findViewById(R.id.startbtn);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null || start.getVisibility() == View.VISIBLE);
		if (shadowOf(welcome).peekNextStartedActivity() == null) {
			start.performClick();
		}
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle();
		return main;
	}

	/** Runs the main looper until the condition holds, letting background tasks finish; 20 s at most. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
				idle();
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs what the main looper has due, moving its clock on a little. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + " ");
			}
		}
	}
}
