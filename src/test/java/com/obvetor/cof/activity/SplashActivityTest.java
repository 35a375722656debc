/*
 * Tests what SplashActivity does on start and on its buttons. It sets up the application, image
 * loader and user fields, registers the device with the test server, shows the ad, the community
 * button and the update dialog as the server answers, and leaves them out when the answers say so.
 * The update path downloads the package to download/COF.APK and starts an install only when the
 * archive's signatures match the installed app's. Otherwise it deletes the file and shows a toast.
 * download() and find() are shared helpers that drive the dialogs.
 */
package com.obvetor.cof.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlavia.lib.BaseApp;
import com.obvetor.cof.CofApplication;
import com.obvetor.cof.R;
import com.obvetor.cof.ServerTestCase;
import com.obvetor.cof.TestSupport;
import com.obvetor.cof.model.UserModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SplashActivityTest extends ServerTestCase {
	@Test
	public void startFillsTheUserAndBindsTheViews() throws Exception {
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

		// Robolectric built the app's own application class, which is what sets up the image
		// loader checked next.
		assertTrue(RuntimeEnvironment.getApplication() instanceof CofApplication);
		assertNotNull(BaseApp.getImageLoader());
		assertNotNull(ReflectionHelpers.<Button>getField(activity, "mBtnCommunity"));
		assertNotNull(ReflectionHelpers.<LinearLayout>getField(activity, "ad_layout"));
		assertNotNull(ReflectionHelpers.<ImageView>getField(activity, "ad_img"));
		assertEquals("android", UserModel.getInstance().getDevice());
		assertEquals("1.1.2", UserModel.getInstance().getAppversion());
	}

	@Test
	public void startRegistersShowsAdCommunityAndUpdateDialog() throws Exception {
		final SplashActivity a = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
		final ImageView adImg = (ImageView) a.findViewById(R.id.splash_ad_img);
		final View community = a.findViewById(R.id.act_community_btn);
		// The ad image, the community button and the update dialog all depend on server answers,
		// so the test polls for all three.
		TestSupport.waitFor("ad image, community button and dialog", () -> adImg.getDrawable() != null
				&& community.getVisibility() == View.VISIBLE && ShadowDialog.getLatestDialog() != null);

		Map<String, String> dev = server.devices().values().iterator().next();
		assertEquals("1.1.2", dev.get("appversion"));
		assertEquals("android", dev.get("device"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.splash_ad_layout).getVisibility());
		// The update dialog is found by its text, because it has no id to look up.
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本"));

		adImg.performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/ad", view.getDataString());
		// Cancelling the ad hides its whole layout.
		a.findViewById(R.id.splash_ad_cancel).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.splash_ad_layout).getVisibility());
	}

	@Test
	public void currentVersionClosedCommunityAndNoAdShowNothing() throws Exception {
		// The latest version equals the app's 1.1.2, openAll is "0" and there are no ads, so
		// nothing should be shown.
		server.setLatestVersion("1.1.2");
		server.setOpenAll("0");
		server.setAds();
		final SplashActivity a = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
		TestSupport.waitFor("version and ad answers", () -> ReflectionHelpers.getField(a, "version") != null
				&& ReflectionHelpers.getField(a, "mAdModel") != null);
		// The fields are set before their UI messages are posted, so the test waits briefly and
		// then runs the main looper.
		Thread.sleep(200); // the answers' messages follow the fields
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(View.GONE, a.findViewById(R.id.act_community_btn).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.splash_ad_layout).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noNetworkToastsAndAsksNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the activity shows a toast and sends no request, so no device is
		// registered.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();

		assertEquals("网络连接未开启", ShadowToast.getTextOfLatestToast());
		assertTrue(server.devices().isEmpty());
	}

	@Test
	public void updateDownloadsThePackageAndInstallsOneSignedLikeTheApp() throws Exception {
		byte[] pkg = new byte[50001];
		// A fixed seed of 7 makes the 50001 bytes the same on every run.
		new Random(7).nextBytes(pkg);
		server.setFile("COF1_1_3.apk", pkg);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The installed package and the archive at download/COF.APK carry the same signature, so
		// the download is accepted.
		Signature[] ours = { new Signature("c0f1") };
		shadowOf(pm).getInternalMutablePackageInfo("com.obvetor.cof").signatures = ours;
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.obvetor.cof";
		archive.signatures = ours;
		File apk = new File(Environment.getExternalStorageDirectory(), "download/COF.APK");
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
		SplashActivity a = download();

		assertArrayEquals(pkg, Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent opens the file URI of the downloaded archive with the package-archive
		// MIME type.
		assertEquals("file://" + apk, install.getDataString());
	}

	@Test
	public void updateShowsProgressAndDeletesAForeignPackage() throws Exception {
		// No archive info is registered for the downloaded file here, and the activity deletes it,
		// shows a toast and starts nothing.
		SplashActivity a = download();

		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/COF.APK").exists());
		assertEquals("更新出现异常", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void buttonsOpenDesignCommunityAndQqGroup() throws Exception {
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
		a.findViewById(R.id.begin_design_btn).performClick();
		assertEquals(ModelActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.act_community_btn).performClick();
		assertEquals(CommunityActvity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.add_qq).performClick();
		Intent qq = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		assertTrue(qq.getDataString().startsWith("http://jq.qq.com/"));
	}

	/** Mounts storage, starts the app and taps 更新; returns once the download dialog has closed. */
	private static SplashActivity download() throws Exception {
		// Mounted storage lets the download write under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
		TestSupport.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
		// The update button is found by its text in the dialog's decor view.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更新").performClick();
		// Pressing the update button replaces the latest dialog with the progress dialog, so it is
		// read again here.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		ProgressBar bar = dialog.findViewById(R.id.my_progress);
		TestSupport.waitFor("download dialog closed", () -> !dialog.isShowing());
		// The progress bar must have moved before the dialog closed.
		assertTrue(bar.getProgress() > 0);
		return a;
	}

	/**
	 * Searches the tree depth first and returns the first TextView whose text equals the given
	 * text exactly, or null if none does.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
