/*
 * Drives the hospital tab of MainActivity through Robolectric. Each test calls launch(), taps the
 * hospital button, then waits on fragments looked up by tag and on lists filled by background
 * requests. The helpers chain together: view(tag, id) polls until the fragment is added and the
 * view exists, and names() unwraps the XListView's header adapter. showOnMap, tapPopup and
 * openDetail walk from a list row to the map marker, then its popup, then the detail fragment.
 * Tests that change GlobalData, system properties or ISSConnect.url put them back in finally
 * blocks.
 */
package com.jalbelor.lovetoothpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartApp.idle;
import static stub.StartApp.launch;
import static stub.StartApp.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.SupportMapFragment;
import com.google.gson.Gson;
import com.jalbelor.lovetoothpad.adapter.MyHosMsgAdapter;
import com.jalbelor.lovetoothpad.bean.CityListBean;
import com.jalbelor.lovetoothpad.bean.HospitalBean;
import com.jalbelor.lovetoothpad.bean.MyHosMsgBean;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.map.MyOverlay;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.view.RemoteImageView;
import com.jalbelor.lovetoothpad.view.XListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The find-a-hospital tab from the app's start, against the server stand-in (the
 * device is placed by its IP in Beijing unless a test gives a location fix) and the map stand-in.
 */
public class HospitalTest extends AppCase {
	/**
	 * Fragment tags passed to findFragmentByTag; the view helpers find nothing unless the app adds
	 * each fragment under exactly these names.
	 */
	private static final String NEAR = "HospitalNearFragment", CITY = "HospitalCityListFragment",
			SEARCH = "SearchHospitalFragment", DETAIL = "HospitalDetailFragment";
	/**
	 * Activity of the current test, set by openTab or by a direct launch(); every helper that
	 * looks up fragments or the map reads it, so it must be set before they run.
	 */
	private MainActivity main;

	@Test
	public void nearbyListShowsDistanceStarsPagesAndRefreshes() {
		XListView list = openTab();
		assertEquals("附近", ((TextView) view(NEAR, R.id.buttonCity)).getText().toString());
		assertEquals(Arrays.asList("京华口腔医院", "东城仁爱口腔门诊", "西城康美齿科"), names(list).subList(0, 3));
		// rowView skips the header at adapter position 0, so this reads the first hospital's row.
		assertEquals("  1.6 km", row(list, 0, R.id.textViewDistance));
		assertEquals(5f, ((RatingBar) rowView(list, 0).findViewById(R.id.ratingBar1)).getRating(), 0);
		// The row image is downloaded in the background; waiting for its file at
		// CacheUtile.urlToPath shows the image went through the cache.
		waitFor(() -> new File(CacheUtile.urlToPath("http://img.dental.example/hosp101.png")).exists());
		// Each load-more adds 10 rows and the last page only 8, giving 28, and the set size proves
		// no hospital appears on two pages.
		loadMore(list, 20);
		loadMore(list, 28);
		assertEquals(28, new HashSet<>(names(list)).size());
		// A click after the short last page gets the last-page toast and hides the footer.
		footer(list).performClick();
		waitFor(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, footer(list).getVisibility());
		// Refresh goes back to a first page of 10 and shows the footer again, so the next
		// load-more gives 20 once more.
		list.forcRefresh();
		waitFor(() -> names(list).size() == 10);
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		loadMore(list, 20);
	}

	@Test
	public void cityPickerListsHotCitiesThenLettersAndRemembersThePick() {
		openTab();
		ListView cities = openCities();
		List<String> rows = new ArrayList<>();
		// Every row is collected, headers included, since the picker's items are plain strings.
		for (int i = 0; i < cities.getCount(); i++) {
			rows.add((String) cities.getItemAtPosition(i));
		}
		// Hot cities come first under 热门, then each letter header with its cities, so a city such
		// as 北京 is listed twice.
		assertEquals(Arrays.asList("热门", "北京", "成都", "重庆", "广州", "上海", "深圳", "香港", "B", "北京", "C", "成都",
				"重庆", "长沙", "D", "大连", "G", "广州", "H", "杭州", "K", "昆明", "N", "南京", "Q", "青岛", "S", "上海",
				"深圳", "W", "武汉", "X", "西安", "厦门"), rows);
		// lastIndexOf picks the 上海 row under the S header, not the hot-city one.
		shadowOf(cities).performItemClick(rows.lastIndexOf("上海"));
		XListView list = shownList(4);
		assertEquals(Arrays.asList("虹口海韵齿科", "静安贝乐口腔", "浦东明珠口腔", "徐汇瑞齿口腔"), names(list));
		assertEquals("上海", ((TextView) view(NEAR, R.id.buttonCity)).getText().toString());
		// readData reloads the saved choice, so the pick must have been written to storage and not
		// only held in memory.
		GlobalData.getInstance().readData();
		assertEquals("2", GlobalData.getInstance().curCityId);
		// Reopening gives the same count, so the rows are not added a second time.
		assertEquals(rows.size(), openCities().getCount());
	}

	@Test
	public void searchSendsTheKeywordPagesAndOpensTheMap() {
		openTab();
		view(NEAR, R.id.buttonSearchText).performClick();
		EditText key = view(SEARCH, R.id.editTextKey);
		View go = view(SEARCH, R.id.buttonSearch), nothing = view(SEARCH, R.id.seach_nothing);
		// A key of only spaces is refused with a toast, so the key is trimmed before the empty
		// check.
		key.setText("  ");
		go.performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		key.setText("口腔");
		go.performClick();
		XListView list = view(SEARCH, R.id.listViewHospital);
		waitFor(() -> names(list).size() == 10);
		assertEquals("京华口腔医院", names(list).get(0));
		loadMore(list, 20);
		// A blank key is tried while the list still holds 20 rows.
		key.setText(" ");
		go.performClick();
		// A layout from a cached measure (the keyboard hides) finds the cleared list told of it.
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		key.setText("齿科");
		go.performClick();
		waitFor(() -> names(list).size() == 5);
		assertEquals("西城康美齿科", names(list).get(0));
		// Position 1 is the first data row after the header, 西城康美齿科, and the click shows it on the
		// map.
		shadowOf(list).performItemClick(1);
		waitFor(() -> main.map_room.getVisibility() == View.VISIBLE);
		assertEquals("西城康美齿科", ((MyOverlay) map().getOverlays().get(0)).getItem(0).getTitle());
		// A key with no match hides the list and shows the nothing-found view in its place.
		key.setText("没有这家");
		go.performClick();
		waitFor(() -> nothing.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void mapCentresOnTheHospitalItsPopupOpensTheDetailAndBackLeaves() {
		XListView list = openTab();
		// Row 1 is 东城仁爱口腔门诊; showOnMap waits until the map is laid out and its marker carries that
		// name.
		showOnMap(list, 1);
		MapView map = map();
		// The centre is compared in E6 units, degrees times one million, as GeoPoint gives them.
		assertEquals(39924200, map.getController().getCenter().getLatitudeE6());
		assertEquals(116419400, map.getController().getCenter().getLongitudeE6());
		assertEquals(16f, map.getController().getZoom(), 0);
		MyOverlay marker = (MyOverlay) map.getOverlays().get(0);
		assertEquals("东城仁爱口腔门诊", marker.getItem(0).getTitle());
		assertEquals("http://img.dental.example/hosp104.png", marker.getItem(0).getImgUrl());
		// Opening the detail hides the map container; the first back closes the detail and shows
		// the map again, and the second hides the map and shows the tab's container.
		tapPopup();
		waitFor(() -> "东城仁爱口腔门诊".equals(text(DETAIL, R.id.textViewName)));
		assertEquals(View.GONE, main.map_room.getVisibility());
		back();
		waitFor(() -> view(DETAIL) == null);
		assertEquals(View.VISIBLE, main.map_room.getVisibility());
		back();
		assertEquals(View.GONE, main.map_room.getVisibility());
		assertEquals(View.VISIBLE, main.subContain.getVisibility());
	}

	@Test
	public void detailShowsTheHospitalItsPhotosAndDoctors() {
		openDetail(openTab(), 0);
		assertEquals(5f, ((RatingBar) view(DETAIL, R.id.ratingBar1)).getRating(), 0);
		assertEquals("010-60013837", text(DETAIL, R.id.phone));
		assertEquals("周一至周日 08:30-17:30", text(DETAIL, R.id.time));
		assertEquals("北京市东城区东直门南大街18号", text(DETAIL, R.id.address));
		assertTrue(text(DETAIL, R.id.jj).endsWith("消毒中心。可提供预约就诊。"));
		assertEquals("乘坐7路、148路公交车至东城口站下车，步行约4分钟。", text(DETAIL, R.id.jiaotong));
		assertEquals("  1.6 km", text(DETAIL, R.id.textViewDistance));
		// At 1.6 km the travel icon is the taxi one.
		assertEquals(R.drawable.img_texi, icon());
		assertEquals(3, ((AdapterView<?>) view(DETAIL, R.id.gallery1)).getCount());
		ListView doctors = view(DETAIL, R.id.listViewDoctor);
		waitFor(() -> doctors.getCount() == 10);
		// The refresh is detected by a new adapter object, since the count is 10 both before and
		// after.
		Object before = doctors.getAdapter();
		view(DETAIL, R.id.refresh).performClick();
		waitFor(() -> doctors.getAdapter() != before && doctors.getCount() == 10);
		assertEquals("李慧", ((TextView) doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.textViewName)).getText().toString());
	}

	@Test
	public void photoPagerShowsTheHospitalsPhotosAndGoesBack() {
		openDetail(openTab(), 0);
		AdapterView<?> gallery = view(DETAIL, R.id.gallery1);
		// Clicking gallery position 1 opens the photo pager; its title counts from 1, so pager
		// item 2 reads 3/3.
		gallery.performItemClick(null, 1, 1);
		ViewPager pager = view("PhotoDetailFragment", R.id.viewPage);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertEquals("3/3", text("PhotoDetailFragment", R.id.textViewTitle));
		view("PhotoDetailFragment", R.id.buttonBack).performClick();
		waitFor(() -> "京华口腔医院".equals(text(DETAIL, R.id.textViewName)));
	}

	@Test
	public void doctorDetailShowsTheDoctorAndCallsAfterConfirming() {
		openDetail(openTab(), 0);
		ListView doctors = view(DETAIL, R.id.listViewDoctor);
		waitFor(() -> doctors.getCount() == 10);
		view(DETAIL, R.id.refresh).performClick(); // tapped before the refresh's reply
		// The doctor row is opened while the refresh reply is still pending, and must still show
		// 李慧.
		shadowOf(doctors).performItemClick(0);
		String doc = "DoctorDetailFragment";
		waitFor(() -> text(doc, R.id.textViewIntroduce).startsWith("李慧，副主任医师，从事口腔临床工作7年"));
		assertEquals("李慧", text(doc, R.id.textViewName));
		assertEquals("京华口腔医院", text(doc, R.id.textViewHospital));
		assertEquals("  1.6 km", text(doc, R.id.textViewDistance));
		waitFor(() -> ((ImageView) view(doc, R.id.imageViewDoctor)).getDrawable() instanceof BitmapDrawable);
		view(doc, R.id.doctor_buttonCall).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("010-61000311", shadowOf(ask).getTitle().toString());
		// Nothing is started until the dialog's positive button is pressed.
		assertNull(shadowOf(main).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs the posted work, so the call intent has been started before it is read.
		idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://010-61000311", call.getDataString());
	}

	// ---- rules and error paths ----

	/** Exactly 300 km is still a taxi ride; beyond it the plane. */
	@Test
	public void travelIconByDistanceAt300Km() {
		// These properties give a location fix in place of the IP-based one; they are cleared in
		// finally so later tests fall back to Beijing.
		System.setProperty("stub.lat", "34.763265");
		System.setProperty("stub.lon", "118.8069");
		try {
			XListView list = openTab();
			assertEquals("金陵口腔", names(list).get(0));
			// Exactly 300 km is shown with one decimal and still gets the taxi icon; row 1 at
			// 462.1 km gets the plane.
			assertEquals("  300.0 km", row(list, 0, R.id.textViewDistance));
			openDetail(list, 0);
			assertEquals(R.drawable.img_texi, icon());
			back();
			openDetail(list, 1);
			assertEquals("  462.1 km", text(DETAIL, R.id.textViewDistance));
			assertEquals(R.drawable.img_plane, icon());
		} finally {
			System.clearProperty("stub.lat");
			System.clearProperty("stub.lon");
		}
	}

	/** A location fix within 500 m: metres and the walking icon. */
	@Test
	public void nearHospitalShowsMetresAndWalking() {
		System.setProperty("stub.lat", "39.9122");
		System.setProperty("stub.lon", "116.4174");
		try {
			XListView list = openTab();
			// At this fix the distance is shown in whole metres with no decimal.
			assertEquals("  445 m", row(list, 0, R.id.textViewDistance));
			openDetail(list, 0);
			assertEquals(R.drawable.img_walk, icon());
		} finally {
			System.clearProperty("stub.lat");
			System.clearProperty("stub.lon");
		}
	}

	/** A header row of the city list picks nothing; a city without hospitals says so. */
	@Test
	public void cityListHeadersPickNothingAndACityWithoutHospitalsSaysSo() {
		openTab();
		ListView cities = openCities();
		// Positions 0 and 8 are the 热门 and B headers; clicking them leaves the picker open and the
		// saved city unchanged.
		shadowOf(cities).performItemClick(0);
		shadowOf(cities).performItemClick(8);
		idle();
		assertTrue(view(CITY) != null && view(NEAR) == null);
		assertEquals("附近", GlobalData.getInstance().curCity);
		assertEquals("0", GlobalData.getInstance().curCityId);
		// The last row is 厦门, which has no hospitals: the not-found toast shows, yet the city
		// button still takes its name.
		shadowOf(cities).performItemClick(cities.getCount() - 1);
		waitFor(() -> "亲，找不到你要的...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("厦门", ((TextView) view(NEAR, R.id.buttonCity)).getText().toString());
		// A city list kept without cities still shows the hot header, which picks nothing.
		CacheUtile.writeToSdcard("getcitylist", new CityListBean());
		shadowOf(openCities()).performItemClick(0);
		idle();
		assertTrue(view(CITY) != null && view(NEAR) == null);
	}

	/** Back from search shows the first page again, without duplicates. */
	@Test
	public void backFromSearchShowsTheListOnce() {
		XListView list = openTab();
		// Two pages are loaded first, so a return that appended instead of replacing would show 20
		// rows or duplicates.
		loadMore(list, 20);
		view(NEAR, R.id.buttonSearchText).performClick();
		// Waits for the search fragment to be on screen before going back.
		view(SEARCH, R.id.editTextKey);
		back();
		XListView again = view(NEAR, R.id.listViewHospital);
		waitFor(() -> again.getVisibility() == View.VISIBLE);
		List<String> names = names(again);
		assertEquals(names.size(), new HashSet<>(names).size());
		assertEquals(10, names.size());
	}

	/** A refresh answered with no hospitals (a remembered city without any) stops its spinner. */
	@Test
	public void emptyRefreshStopsTheSpinner() {
		// The city is saved before launch, so the tab loads it first, and the reply lists no
		// hospitals.
		GlobalData.getInstance().curCity = "青岛";
		GlobalData.getInstance().curCityId = "13";
		GlobalData.getInstance().writeData();
		main = launch();
		main.findViewById(R.id.hospitalBtn).performClick();
		XListView list = view(NEAR, R.id.listViewHospital);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("亲，找不到你要的...", ShadowToast.getTextOfLatestToast());
		// The header is adapter position 0, and its progress bar is the refresh spinner.
		View spinner = header(list).findViewById(R.id.xlistview_header_progressbar);
		// The refresh toast has the same text as the last one, so the test waits on the toast
		// count instead.
		int toasts = ShadowToast.shownToastCount();
		list.forcRefresh();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}

	/** A hospital opened from search shows its own doctors, not the last hospital's. */
	@Test
	public void searchedHospitalShowsItsOwnDoctors() {
		XListView list = openTab();
		openDetail(list, 0);
		waitFor(() -> ((ListView) view(DETAIL, R.id.listViewDoctor)).getCount() == 10);
		// The first back closes the detail and the second closes the map.
		back();
		back();
		view(NEAR, R.id.buttonSearchText).performClick();
		((EditText) view(SEARCH, R.id.editTextKey)).setText("朝阳");
		view(SEARCH, R.id.buttonSearch).performClick();
		XListView found = view(SEARCH, R.id.listViewHospital);
		waitFor(() -> names(found).size() == 1);
		openDetail(found, 0);
		ListView doctors = view(DETAIL, R.id.listViewDoctor);
		// The found hospital has 2 doctors, so a count of 2 rather than the earlier 10 shows the
		// doctor list was reloaded for it.
		waitFor(() -> doctors.getCount() == 2);
		assertEquals("朱丽", ((TextView) doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.textViewName)).getText().toString());
	}

	/** The map keeps only the marker of the hospital shown last. */
	@Test
	public void mapShowsOnlyTheLastHospitalsMarker() {
		XListView list = openTab();
		showOnMap(list, 0);
		showOnMap(list, 2);
		// Showing a second hospital replaces the first marker, so one overlay is left.
		assertEquals(1, map().getOverlays().size());
		assertEquals("西城康美齿科", ((MyOverlay) map().getOverlays().get(0)).getItem(0).getTitle());
	}

	/** A load-more that fails keeps no page, so the next one asks for page 2 again. */
	@Test
	public void failedLoadMoreSkipsNoPage() {
		XListView list = openTab();
		// Requests to this URL fail; the old URL comes back in finally before the next load-more.
		String api = ISSConnect.url;
		ISSConnect.url = "http://api.dental.example:81/api.svc/";
		try {
			footer(list).performClick();
			// The footer text going back to 加载更多 marks the end of the failed load.
			waitFor(() -> "加载更多".equals(((TextView) footer(list)).getText().toString()));
		} finally {
			ISSConnect.url = api;
		}
		// The next load-more then gives 20 distinct names, so the failed one did not advance the
		// page.
		loadMore(list, 20);
		assertEquals(20, new HashSet<>(names(list)).size());
	}

	/** A newly inflated message row in edit mode shows its mark and delete buttons, and a message sent now says so. */
	@Test
	public void newMessageRowInEditModeShowsItsButtons() {
		// A bare activity hosts the adapter, and the message has only a date formatted as now, so
		// its time text is 刚刚.
		MyHosMsgAdapter messages = new MyHosMsgAdapter(Robolectric.buildActivity(Activity.class).setup().get(),
				new ArrayList<>(Arrays.asList(new Gson().fromJson("{\"date\":\""
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\"}", MyHosMsgBean.class))));
		messages.setEdit(true);
		View row = messages.getView(0, null, null);
		// Measuring 800 px wide with an unspecified height leaves gone views at zero height, so a
		// positive height proves each button is shown.
		row.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), 0);
		assertTrue(row.findViewById(R.id.markBtn).getMeasuredHeight() > 0);
		assertTrue(row.findViewById(R.id.delBtn).getMeasuredHeight() > 0);
		assertEquals("刚刚", ((TextView) row.findViewById(R.id.timeText)).getText());
	}

	/** An image sent without a length ends at full progress, so no progress circle stays over it. */
	@Test
	public void imageSentWithoutALengthEndsAtFullProgress() throws Exception {
		var png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 binds a free local port; its number is read back when the URL is built.
		var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A length of 0 makes the JDK server send the body chunked, with no Content-Length
			// header.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		var image = new RemoteImageView(RuntimeEnvironment.getApplication());
		image.isShowOri = true;
		image.setImageUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/nolength.png");
		waitFor(() -> image.getDrawable() != null);
		server.stop(0);
		// Progress must reach 1 although the total length was never known.
		assertEquals(1f, image.getProgress(), 0);
	}

	// ---- helpers ----

	private XListView openTab() {
		// Each call launches a new MainActivity and waits for the first page of 10 hospitals.
		main = launch();
		main.findViewById(R.id.hospitalBtn).performClick();
		return shownList(10);
	}

	private ListView openCities() {
		view(NEAR, R.id.buttonCity).performClick();
		ListView cities = view(CITY, R.id.listView1);
		waitFor(() -> cities.getAdapter() != null && cities.getCount() > 0);
		return cities;
	}

	/**
	 * Waits until the list is visible and holds exactly this many data rows.
	 */
	private XListView shownList(int rows) {
		XListView list = view(NEAR, R.id.listViewHospital);
		waitFor(() -> list.getVisibility() == View.VISIBLE && names(list).size() == rows);
		return list;
	}

	/**
	 * Returns null for a fragment that is absent or not yet added, so callers can poll it and
	 * tests can see a fragment has closed.
	 */
	private View view(String tag) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null || !f.isAdded() ? null : f.getView();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(String tag, int id) {
		// Polls until the fragment is added and the id is found, then looks it up again; the cast
		// is unchecked, so a wrong type fails at the caller.
		waitFor(() -> view(tag) != null && view(tag).findViewById(id) != null);
		return (T) view(tag).findViewById(id);
	}

	private String text(String tag, int id) {
		return ((TextView) view(tag, id)).getText().toString();
	}

	private static List<String> names(ListView list) {
		// The XListView wraps its adapter with a header and a footer, so the wrapped adapter gives
		// only the data rows, each a HospitalBean.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			names.add(((HospitalBean) rows.getItem(i)).getHospital());
		}
		return names;
	}

	private static View rowView(ListView list, int row) {
		// Position row + 1 skips the header; each call inflates a new view rather than reading the
		// one on screen.
		return list.getAdapter().getView(row + 1, null, list);
	}

	private static String row(ListView list, int row, int id) {
		return ((TextView) rowView(list, row).findViewById(id)).getText().toString();
	}

	private static View header(ListView list) {
		return list.getAdapter().getView(0, null, list);
	}

	private static View footer(ListView list) {
		// The footer is the last adapter position, and its hint text view takes the load-more
		// click and shows the load state.
		return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_hint_textview);
	}

	private static void loadMore(ListView list, int rows) {
		footer(list).performClick();
		waitFor(() -> names(list).size() == rows);
	}

	private MapView map() {
		return ((SupportMapFragment) main.getSupportFragmentManager().findFragmentByTag("HospitalLocationFragment")).getMapView();
	}

	private void showOnMap(ListView list, int row) {
		// Clicks row + 1 to skip the header, then waits until the map is shown, has a width, and
		// its last overlay names that hospital.
		shadowOf(list).performItemClick(row + 1);
		String name = names(list).get(row);
		waitFor(() -> main.map_room.getVisibility() == View.VISIBLE && map().getWidth() > 0 && !map().getOverlays().isEmpty()
				&& name.equals(((MyOverlay) map().getOverlays().get(map().getOverlays().size() - 1)).getItem(0).getTitle()));
	}

	/** Taps just above the hospital's point, where its popup is drawn. */
	private void tapPopup() {
		MapView map = map();
		// The map is centred on the hospital, so its popup is drawn 36 px above the view's centre.
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 36;
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void openDetail(ListView list, int row) {
		String name = names(list).get(row);
		showOnMap(list, row);
		tapPopup();
		// Done once the detail fragment shows the name taken from the list row.
		waitFor(() -> name.equals(text(DETAIL, R.id.textViewName)));
	}

	private int icon() {
		// Reads the resource id the travel icon drawable was made from.
		return shadowOf(((ImageView) view(DETAIL, R.id.byStyle)).getDrawable()).getCreatedFromResId();
	}

	private void back() {
		// Down and up are both sent, as for a real back press; idle then runs the resulting
		// fragment changes.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
