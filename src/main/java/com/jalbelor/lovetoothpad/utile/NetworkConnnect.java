package com.jalbelor.lovetoothpad.utile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络连接检查
 */
public class NetworkConnnect {

	/**
	 * @param showToast 未连接时是否提示
	 */
	public static boolean isConnect(Context context, boolean showToast) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && showToast) {
			Toast.makeText(context, "亲，网络不正常", Toast.LENGTH_SHORT).show();
		}
		return connected;
	}
}
