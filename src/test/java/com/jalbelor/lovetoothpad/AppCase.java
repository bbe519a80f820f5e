/*
 * Before each test, mounts external storage, deletes CacheUtile's cache root recursively, and
 * nulls private statics through reflection. Tests therefore never inherit cached pages, a
 * logged-in user or singletons from an earlier test.
 */
package com.jalbelor.lovetoothpad;

import android.os.Environment;

import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.GlobalData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Base of the app's tests: storage is mounted, and the app's static state (cache root, current
 * user, GlobalData, the settings dialog) starts as in a new process, because Robolectric keeps one
 * class loader across tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	@Before
	public void freshStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The path is read from CacheUtile's own private field, so the directory deleted is the
		// one the app writes to.
		delete(new File((String) field(CacheUtile.class, "cacheRootDir").get(null)));
		field(CacheUtile.class, "userId").set(null, null);
		field(GlobalData.class, "instance").set(null, null);
		field(SettingDialog.class, "instance").set(null, null);
	}

	protected static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion there;
		// the delete that follows removes the file or the emptied directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
