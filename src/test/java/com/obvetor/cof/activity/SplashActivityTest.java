package com.obvetor.cof.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlavia.lib.BaseApp;
import com.obvetor.cof.CofApplication;
import com.obvetor.cof.TestSupport;
import com.obvetor.cof.model.UserModel;
import com.obvetor.cof.stubserver.CofServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private CofServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startFillsTheUserAndBindsTheViews() throws Exception {
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof CofApplication);
		assertNotNull(BaseApp.getImageLoader());
		assertNotNull(ReflectionHelpers.<Button>getField(activity, "mBtnCommunity"));
		assertNotNull(ReflectionHelpers.<LinearLayout>getField(activity, "ad_layout"));
		assertNotNull(ReflectionHelpers.<ImageView>getField(activity, "ad_img"));
		assertEquals("android", UserModel.getInstance().getDevice());
		assertEquals("1.1.2", UserModel.getInstance().getAppversion());
	}
}
