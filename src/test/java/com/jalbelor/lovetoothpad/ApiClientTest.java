package com.jalbelor.lovetoothpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stub.StartApp.launch;
import static stub.StartApp.waitFor;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbelor.lovetoothpad.bean.AppBean;
import com.jalbelor.lovetoothpad.bean.MyHosMsgBean;
import com.jalbelor.lovetoothpad.bean.PageBean;
import com.jalbelor.lovetoothpad.bean.PosterCategoryBean;
import com.jalbelor.lovetoothpad.bean.TaskBean;
import com.jalbelor.lovetoothpad.bean.TaskCommitBean;
import com.jalbelor.lovetoothpad.bean.TaskExeBean;
import com.jalbelor.lovetoothpad.client.DownloadImage;
import com.jalbelor.lovetoothpad.client.DownloadResult;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.IResultHandler;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.CacheUtile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * ISSConnect, DataTask and JsonParserLocal. The stand-in answers an endpoint it does not
 * serve with the keys it received, so a call shows what the app posted.
 */
public class ApiClientTest extends AppCase {

	@Test
	public void callsPostTheirFieldsAsOneJsonObjectWithTheStoredTokenLast() {
		launch();
		String token = CacheUtile.getUserInfo(CacheUtile.myToken);
		String title = "他说\"疼\" C:\\牙 a=b";
		JsonObject share = received(c -> c.updatesharelog("3", 9, "12", title));
		assertEquals(Arrays.asList("win", "type", "id", "title", "version", "token"), new ArrayList<>(share.keySet()));
		assertEquals(title, share.get("title").getAsString());
		assertEquals(token, share.get("token").getAsString());
		assertEquals("冷&热都疼 Q&A", received(c -> c.updatesharelog("3", 9, "12", "冷&热都疼 Q&A")).get("title").getAsString());

		JsonObject tasks = received(c -> c.settasklist(TaskBean.toTaskCommitList(TaskBean.generateDefaultData())));
		JsonArray list = JsonParser.parseString(tasks.get("list").getAsString()).getAsJsonArray();
		assertEquals(6, list.size());
		assertEquals(json("{'type':1,'time':'07:30','isopen':1}"), list.get(0));
		assertEquals(token, tasks.get("token").getAsString());
		assertEquals("2", tasks.get("version").getAsString());

		JsonObject done = received(c -> c.settaskdoresult(new TaskExeBean(5, TaskCommitBean.FINISH)));
		assertEquals(json("{'type':'5','iscomply':'1','token':'" + token + "','version':'2'}"), done);
	}

	/** A failure's message goes to OnFail, a cancel to OnCacnel; a call made from the application context gets its reply. */
	@Test
	public void aCallHandsItsFailureCancelOrReplyToTheIResultFromAnyContext() {
		List<String> got = new ArrayList<>();
		IResult record = recorder(got);
		// The hosts file maps the name to 127.0.0.1, where nothing listens on port 1: refused at once.
		new ISSConnect(null, null, record).httpGetReq("http://api.dental.example:1/api.svc/checkver");
		waitFor(() -> !got.isEmpty());
		assertEquals("fail 亲，网络不正常", got.get(0));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ISSConnect(activity, "加载中...", record).questionCategorys();
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> got.size() == 2);
		assertEquals("cancel", got.get(1));

		new ISSConnect(activity.getApplicationContext(), "加载中...", record).questionCategorys();
		waitFor(() -> got.size() == 3);
		assertTrue(got.get(2).contains("蛀牙龋齿"));
	}

	/** A body is read off the main thread, so a slow one keeps the screen free; a body cut off midway fails and leaves no image file. */
	@Test
	public void aBodyIsReadInTheBackgroundAndOneCutOffMidwayFails() throws Exception {
		List<String> got = new ArrayList<>();
		IResult record = recorder(got);
		String cut = "Transfer-Encoding: chunked\r\n\r\n5\r\nabcde\r\n";
		new ISSConnect(null, null, record).httpGetReq(serve(cut, new CountDownLatch(0), ""), true);
		waitFor(() -> got.size() == 1);
		assertEquals("fail 亲，网络不正常", got.get(0));

		// The body comes only once the main looper has run for a second.
		CountDownLatch go = new CountDownLatch(1);
		new ISSConnect(null, null, record).httpGetReq(serve("Content-Length: 2\r\n\r\n", go, "ok"));
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		go.countDown();
		waitFor(() -> got.size() == 2);
		assertEquals("ok\n", got.get(1));

		CacheUtile.initCache();
		CacheUtile.setSystemInfo(CacheUtile.lastUserid, "100001");
		String image = serve(cut, new CountDownLatch(0), "") + "cut.png";
		new DownloadImage(null, null, new DownloadResult() {
			public void OnResult() {
				got.add("image");
			}

			public void OnFail(String msg) {
			}

			public void OnCacnel() {
			}
		}).startDownload(new ArrayList<>(Arrays.asList(image)));
		waitFor(() -> got.size() == 3);
		assertFalse(new File(CacheUtile.urlToPath(image)).exists());
	}

	/** An IResult that adds each reply, "fail " and its message, or "cancel" to got. */
	private static IResult recorder(List<String> got) {
		return new IResult() {
			public void OnResult(String jsonStr) {
				got.add(jsonStr);
			}

			public void OnFail(String errorMsg) {
				got.add("fail " + errorMsg);
			}

			public void OnCacnel() {
				got.add("cancel");
			}
		};
	}

	/** A local server for one request: it answers 200 with head, then rest once go opens (within 3 s), then closes. */
	private static String serve(String head, CountDownLatch go, String rest) throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = server; Socket c = s.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(c.getInputStream()));
				while (!request.readLine().isEmpty()) {
				}
				OutputStream out = c.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\n" + head).getBytes("UTF-8"));
				out.flush();
				if (go.await(3, TimeUnit.SECONDS)) {
					out.write(rest.getBytes("UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/";
	}

	@Test
	public void parseMethodsFillTheirBeansFromTheEnvelopeAndGiveNullForMalformedReplies() {
		JsonParserLocal p = new JsonParserLocal();
		List<TaskBean> tasks = p.parseTaskList(ok("{'list':[{'type':5,'time':'22:00','isopen':1,'iscomply':1},"
				+ "{'type':1,'time':'07:30','isopen':0,'iscomply':0}]}"));
		assertEquals(Arrays.asList(1, 5), Arrays.asList(tasks.get(0).getType(), tasks.get(1).getType()));
		assertEquals("22:00", tasks.get(1).getTime());
		assertEquals(1, tasks.get(1).getIscomply());
		ArrayList<PosterCategoryBean> posters = p.parsePosterData(ok("{'allpage':1,'list':[{'type':'成人',"
				+ "'sublist':[{'title':'刷牙','pic':'http://img.dental.example/p1.png','picsmall':'http://img.dental.example/p1s.png'}]}]}"));
		assertEquals("成人", posters.get(0).getTitle());
		assertEquals("http://img.dental.example/p1s.png", posters.get(0).getSubList().get(0).getPicSmall());
		PageBean<MyHosMsgBean> msgs = p.parseMyHosrMsg(ok("{'allpage':3,'pageno':1,'list':[{'id':'7','content':'复诊提醒',"
				+ "'date':'2024-05-01 09:00:00','status':4}]}"));
		assertEquals(3, msgs.getAllpage());
		assertEquals("复诊提醒", msgs.getList().get(0).getContent());
		assertEquals(4, msgs.getList().get(0).getStatus());
		PageBean<AppBean> apps = p.parseAppList(ok("{'allpage':1,'list':[{'id':9,'sname':'刷牙计时','ssize':'2M'}]}"));
		assertEquals("刷牙计时", apps.getList().get(0).getSname());
		assertEquals(2, p.parseFeedBackHis(ok("{'list':[{},{}]}")).size());

		List<Function<String, Object>> parsers = Arrays.asList(p::parseTaskList, p::parsePosterData, p::parseMyHosrMsg,
				p::parseAppList, p::parseFeedBackHis, p::parseOrderMsg, p::parseSymptomFavList, p::parseHospitalTrendPage);
		for (String bad : new String[] {"<html>502 Bad Gateway</html>", "{'success':1,'result':{'list':[{'type':",
				"{'success':1,'result':{'list':'none'}}", "{'success':-1,'message':'登录已过期'}"}) {
			for (Function<String, Object> parse : parsers) {
				assertNull(bad, parse.apply(bad.replace('\'', '"')));
			}
		}
	}

	/** The keys the stand-in received from the call, in their order. */
	private static JsonObject received(Consumer<ISSConnect> call) {
		String[] reply = new String[1];
		call.accept(new ISSConnect(null, null, new IResultHandler() {
			@Override
			public void OnResult(String jsonStr) {
				reply[0] = jsonStr;
			}
		}));
		waitFor(() -> reply[0] != null);
		return JsonParser.parseString(reply[0]).getAsJsonObject().getAsJsonObject("received");
	}

	private static JsonObject json(String singleQuoted) {
		return JsonParser.parseString(singleQuoted.replace('\'', '"')).getAsJsonObject();
	}

	private static String ok(String result) {
		return "{\"success\":1,\"message\":\"成功\",\"result\":" + result.replace('\'', '"') + "}";
	}
}
