/*
 * Tests sharing the preview to WeChat moments. The test reads WXAPIFactory.sentRequests for the
 * request the activity sent, and answer() replays the reply through WXEntryActivity using the same
 * transaction. After a success the preview is uploaded to the server and saved, and the success
 * and save toasts both appear. Without WeChat, or after a cancel, the progress dialog closes and
 * the navigation bar stays hidden.
 */
package com.obvetor.cof.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.obvetor.cof.R;
import com.obvetor.cof.ServerTestCase;
import com.obvetor.cof.TestSupport;
import com.obvetor.cof.model.MessageModel;
import com.obvetor.cof.popuwindow.CommentPopupWindow;
import com.obvetor.cof.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewShareTest extends ServerTestCase {
	@Test
	public void shareToMomentsSendsThePreviewThenSavesIt() throws Exception {
		MessageModel m = new MessageModel();
		m.user = "小明";
		m.content = "周末去爬山";
		m.list = new ArrayList<MessageModel.zanData>();
		ModelEditActivity.mList.add(m);
		// WeChat must be installed before the activity starts, so that sharing goes past the
		// install check.
		TestSupport.installWeChat();
		PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, new Intent()).setup().get();
		share(p);

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		// The request targets the timeline scene, not a chat.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		byte[] jpeg = ((WXImageObject) req.message.mediaObject).imageData;
		Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		View shot = p.findViewById(R.id.liuri_layout);
		// The image sent has the full size of liuri_layout, which is compared as a WxH string so
		// one message shows both sizes.
		assertEquals(shot.getWidth() + "x" + shot.getHeight(), image.getWidth() + "x" + image.getHeight());
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		// The thumbnail is 150 pixels wide, whatever the size of the screenshot.
		assertEquals(150, thumb.getWidth());

		answer(req, 0);
		// The save and upload finish after the reply, so the test polls until their toast appears.
		TestSupport.waitFor("the save", () -> ShadowToast.showedToast("上传成功,保存到手机cof文件"));

		assertTrue(ShadowToast.showedToast("分享成功"));
		assertEquals(View.VISIBLE, p.findViewById(R.id.preview_nav).getVisibility());
		assertTrue(server.lastUpload().editInfo.contains("周末去爬山"));
		// The stored previewImage decodes to the same width as the image sent to WeChat.
		byte[] saved = server.file(String.valueOf(server.lastUpload().stored.get("previewImage")));
		assertTrue("no preview uploaded", saved != null);
		assertEquals(image.getWidth(), BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
	}

	@Test
	public void aShareWithoutWeChatOrCancelledClosesTheWait() throws Exception {
		MessageModel m = new MessageModel();
		m.list = new ArrayList<MessageModel.zanData>();
		ModelEditActivity.mList.add(m);
		PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, new Intent()).setup().get();
		// The dialog is taken before sharing, so both checks look at the same instance.
		Dialog wait = ReflectionHelpers.getField(p, "progressDialog");
		share(p);
		// Without WeChat the share stops at a toast and leaves the wait dialog closed.
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		assertFalse(wait.isShowing());

		TestSupport.installWeChat();
		share(p);
		assertTrue(wait.isShowing());
		// Error code -2 is the cancel answer here, and it must close the dialog and keep the
		// navigation bar hidden.
		answer((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0), -2);
		// Runs the work that the reply posted before its effects are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		assertFalse(wait.isShowing());
		assertEquals(View.GONE, p.findViewById(R.id.preview_nav).getVisibility());
	}

	/**
	 * Opens the save popup, presses the share-to-friends button and advances the main looper by
	 * two seconds for the delayed capture.
	 */
	private static void share(PreviewActivity p) {
		p.findViewById(R.id.save_btn).performClick();
		CommentPopupWindow pop = ReflectionHelpers.getField(p, "pop");
		pop.getContentView().findViewById(R.id.id_popupwindow_save_friend).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void answer(SendMessageToWX.Req req, int errCode) {
		SendMessageToWX.Resp r = new SendMessageToWX.Resp();
		// The transaction is copied from the request so that the reply matches it.
		r.transaction = req.transaction;
		r.errCode = errCode;
		Bundle b = new Bundle();
		r.toBundle(b);
		// Building WXEntryActivity with the reply in its extras is how the reply reaches the
		// preview.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(b)).setup();
	}
}
