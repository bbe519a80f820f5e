package com.jalbelor.lovetoothpad.utile;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class AsyncTaskExecutor {

	public static <TypeInput> void executeTaskAllVersion(
			AsyncTask<TypeInput, ?, ?> asyncTask, TypeInput... params) {
		// API level 11 and below use plain execute().
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.execute(params);
		} else {
			// Run in parallel on a thread pool instead of the default serial executor
			ExecutorService executor = Executors.newCachedThreadPool();
			// Each call creates its own cached thread pool.
			asyncTask.executeOnExecutor(executor, params);
		}
	}
}
