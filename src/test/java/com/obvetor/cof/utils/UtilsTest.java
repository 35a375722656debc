package com.obvetor.cof.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.lanlavia.lib.utils.FileUtils;
import com.obvetor.cof.TestSupport;
import com.obvetor.cof.model.MyBitMapBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

	@Test
	public void timeInMilliOfItsArguments() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2021, 4, 6, 13, 2, 5);
		assertEquals(c.getTimeInMillis(), TimeUtils.getInstance().getTimeInMilli(2021, 4, 6, 13, 2, 5));
		c.set(2021, 4, 1, 0, 0, 0);
		assertEquals(c.getTimeInMillis(), TimeUtils.getInstance().getTimeInMilli(2021, 4));
		c.set(2021, 0, 1);
		assertEquals(c.getTimeInMillis(), TimeUtils.getInstance().getTimeInMilli(2021));
		assertEquals(-1, TimeUtils.getInstance().getTimeInMilli());
		assertEquals(-1, TimeUtils.getInstance().getTimeInMilli(2021, 4, 6, 13, 2, 5, 0));
	}

	private static String cached(String url, int width, int height) throws Exception {
		FileOutputStream out = new FileOutputStream(FileUtils.getCustomDir("bitmap") + ContactService.MD5(url) + ".jpg");
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return url;
	}

	@Test
	public void displaySizeOfCachedImages() throws Exception {
		MyBitMapBean wide = MyBitMapNative.getBitmapByNativeUrl(cached("http://127.0.0.1/wide.jpg", 900, 450));
		assertNotNull(wide.bitmap);
		assertEquals(500, wide.bitWidth);
		assertEquals(250, wide.bitHeight);
		MyBitMapBean small = MyBitMapNative.getBitmapByNativeUrl(cached("http://127.0.0.1/small.jpg", 300, 300));
		assertEquals(200, small.bitWidth);
		assertEquals(200, small.bitHeight);
		assertNull(MyBitMapNative.getBitmapByNativeUrl("http://127.0.0.1/missing.jpg"));
	}

	@Test
	public void wechatInstalledOnlyWithItsPackage() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(WxUtils.isInstall(app, "com.tencent.mm"));
		TestSupport.installWeChat();
		assertTrue(WxUtils.isInstall(app, "com.tencent.mm"));
	}
}
