package com.jalbelor.lovetoothpad.utile;

import com.jalbelor.lovetoothpad.bean.AYPosition;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 按本机IP查询所在城市和经纬度，在后台线程调用
 */
public class IpToAddress {

	private static final String URL = "http://api.dental.example/iplocation";

	/**
	 * 返回 x=经度、y=纬度、city=城市；失败或status不为0时返回null
	 */
	public AYPosition getAddress() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(URL).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			JSONObject obj = new JSONObject(scanner.next());
			scanner.close();
			conn.disconnect();
			if (obj.getInt("status") != 0) {
				return null;
			}
			AYPosition position = new AYPosition();
			position.x = obj.getDouble("x");
			position.y = obj.getDouble("y");
			position.city = obj.getString("city");
			return position;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
