package com.obvetor.cof;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetor.cof.activity.CommunityActvity;
import com.obvetor.cof.activity.ModelActivity;
import com.obvetor.cof.activity.ModelEditActivity;
import com.obvetor.cof.activity.PreviewActivity;
import com.obvetor.cof.model.UserModel;
import com.obvetor.cof.stubserver.CofServer;
import com.obvetor.cof.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Shared test steps: the server stand-in on a loopback port, and waiting for the app's threads. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Clears what the app keeps in static fields from one test to the next: no user, no rows. */
	public static void reset() {
		UserModel.getInstance().setNickname(null);
		UserModel.getInstance().setAvatar(null);
		UserModel.getInstance().setOpenid(null);
		ModelEditActivity.mList.clear();
		ModelEditActivity.fileList.clear();
		ModelEditActivity.systime = "";
		ModelActivity.isUpload = false;
		CommunityActvity.isUpload = false;
		PreviewActivity.uploadFileList.clear();
		WXEntryActivity.isReceiver = "";
		// Without this, requests recorded by an earlier test would be seen by the next one.
		WXAPIFactory.sentRequests.clear();
	}

	/** Resets the app's state, starts the server stand-in and points the app's two settings at it. */
	public static CofServer startServer() throws Exception {
		reset();
		// Port 0 lets the system pick a free port.
		CofServer server = CofServer.start(0);
		System.setProperty("cof.server", server.url());
		System.setProperty("cof.wxapi", server.url());
		return server;
	}

	/** Makes WeChat's package installed, as the share and login screens look for it. */
	public static void installWeChat() {
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.applicationInfo = new ApplicationInfo();
		wx.applicationInfo.packageName = wx.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, ten seconds from the first call.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before each check, so results posted by worker threads are
			// applied first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Checked after the condition, so a condition met on the last pass still succeeds.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// The sleep gives worker threads time to finish and post back.
			Thread.sleep(20);
		}
	}

	/** Measures and lays out the activity's window at 480x1600, so list rows are built. */
	public static void layOut(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// The tall height gives a list room to build many rows at once.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
	}

	/** Checks that the latest dialog shows the message, then clicks its button with this text. */
	public static void answerDialog(String message, String button) {
		// Idling first lets a dialog opened by the preceding click appear.
		shadowOf(Looper.getMainLooper()).idle();
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The message matches by substring and the button by exact text, so a button label that
		// also occurs in the message is not confused with it.
		assertNotNull("dialog without " + message, find(root, message, false));
		// A missing button fails here with a NullPointerException.
		find(root, button, true).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView find(View root, String text, boolean exact) {
		// Depth-first from root itself. The first match in child order wins, and buttons count
		// since they are TextViews.
		String shown = root instanceof TextView ? ((TextView) root).getText().toString() : null;
		if (shown != null && (exact ? shown.equals(text) : shown.contains(text))) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text, exact);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Writes a w x h JPEG (as a camera would) on the phone's storage and returns its path. */
	public static String jpeg(String name, int w, int h) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(f);
		// The pixels are blank; only the size and format carry meaning.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getAbsolutePath();
	}
}
