package com.jalbelor.lovetoothpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static stub.StartApp.launch;
import static stub.StartApp.waitFor;

import android.widget.GridView;

import com.jalbelor.lovetoothpad.bean.CategoryBean;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.Constans;

import org.junit.Test;

public class LaunchTest extends AppCase {

	@Test
	public void firstLaunchAutoRegistersAndShowsTheServersCategories() {
		MainActivity main = launch();
		assertFalse(CacheUtile.getUserInfo("myToken").isEmpty());
		assertEquals(Constans.RegisterType.auto.ordinalStr(), CacheUtile.getUserInfo("myMode"));
		GridView grid = (GridView) main.findViewById(R.id.gridViewCategorys);
		waitFor(() -> grid.getAdapter().getCount() == 8);
		assertEquals("蛀牙龋齿", ((CategoryBean) grid.getItemAtPosition(0)).getName());
	}
}
