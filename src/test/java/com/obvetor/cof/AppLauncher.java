/*
 * Runs the app's launcher activity in Robolectric against a CofServer and points the app's
 * cof.server and cof.wxapi settings at it. The main looper is pumped for about three seconds, then
 * the window is laid out and drawn to a 480x800 PNG, and the visible non-empty texts are printed,
 * along with those of a dialog if one is still showing. The server is stopped in the finally
 * block, even when launching fails.
 */
package com.obvetor.cof;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetor.cof.stubserver.CofServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the launcher does, in Robolectric (its host here), against the server
 * stand-in on a loopback port; writes a screenshot of the screen and prints the texts on it.
 * Run with the README's start command; it is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		CofServer server = CofServer.start(0);
		System.setProperty("cof.server", server.url());
		System.setProperty("cof.wxapi", server.url());
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The query is limited to the app's own package and the first match is used; get(0)
			// throws if no activity resolves.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
			launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
			// 60 rounds of idling with 50ms sleeps, about 3 seconds, give worker threads time to
			// post their results back to the main looper.
			for (int i = 0; i < 60; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			View root = activity.getWindow().getDecorView();
			// Exact specs force a 480x800 measure and layout; without them the views would draw at
			// zero size.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The cof.screenshot system property overrides the default path, which is relative to
			// the working directory.
			File out = new File(System.getProperty("cof.screenshot", "target/screenshot.png")).getAbsoluteFile();
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			System.out.println("Started " + info.activityInfo.name + "; screenshot: " + out);
			printTexts(root);
			// Null when no dialog has been shown.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog:");
				printTexts(dialog.getWindow().getDecorView());
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks depth-first and skips a view that is not VISIBLE along with its whole subtree.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
