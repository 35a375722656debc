package com.obvetor.cof.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obvetor.cof.R;
import com.obvetor.cof.ServerTestCase;
import com.obvetor.cof.TestSupport;
import com.obvetor.cof.activity.CommunityActvity;
import com.obvetor.cof.activity.ModelActivity;
import com.obvetor.cof.activity.ModelEditActivity;
import com.obvetor.cof.engin.HttpUtils;
import com.obvetor.cof.model.EditInfo;
import com.obvetor.cof.model.UserModel;
import com.obvetor.cof.stubserver.CofServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class WXLoginTest extends ServerTestCase {
	@Test
	public void loginFromTemplateOpensItsEditor() throws Exception {
		server.setUser("c1", "小明", server.fileUrl("avatar.png"));
		ModelActivity a = templates();
		login(() -> tapTemplate(a), "c1");

		Intent next = next(a);
		assertEquals(ModelEditActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("小林", ((EditInfo) next.getSerializableExtra("editInfo")).user_name);
		assertEquals("小明", UserModel.getInstance().getNickname());
		assertEquals(server.fileUrl("avatar.png"), UserModel.getInstance().getAvatar());
		assertEquals("openid_c1", UserModel.getInstance().getOpenid());
	}

	@Test
	public void loginFromCommunityPictureOpensTheRowsOfALoggedInUser() throws Exception {
		File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
		try (FileOutputStream out = new FileOutputStream(img)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		String edit = "{\"user_name\":\"阿杰\",\"replys\":[{\"reply_icon\":\"Image0\",\"reply_name\":\"阿杰\","
				+ "\"reply_content\":\"hi\",\"reply_images\":[\"Image1\"],\"reply_comments\":[]}]}";
		HttpUtils.getInstance().save(edit, "{}", img, Arrays.asList(img.getPath(), img.getPath()));
		CommunityActvity c = community();
		login(() -> tapCommunity(c, R.id.id_adapter_community_img_preview), "c2");
		Intent afterLogin = next(c);
		tapCommunity(c, R.id.id_adapter_community_img_preview);
		Intent loggedIn = next(c);

		EditInfo info = (EditInfo) afterLogin.getSerializableExtra("editInfo");
		CofServer.Entry e = server.lastUpload();
		assertEquals(server.fileUrl(e.stored.get("Image0")), info.replys.get(0).reply_icon);
		assertEquals(server.fileUrl(e.stored.get("Image1")), info.replys.get(0).reply_images.get(0));
		assertEquals(new Gson().toJson(loggedIn.getSerializableExtra("editInfo")), new Gson().toJson(info));
		assertEquals(ModelEditActivity.class.getName(), afterLogin.getComponent().getClassName());
	}

	@Test
	public void loginFromCommunityLikeAddsOne() throws Exception {
		CommunityActvity c = community();
		login(() -> tapCommunity(c, R.id.id_adapter_commnuity_layout_good), "c3");

		GridView grid = grid(c);
		TestSupport.waitFor("the like", () -> "13".equals(((TextView) grid.getChildAt(0)
				.findViewById(R.id.id_adapter_community_text_good)).getText().toString()));
		assertEquals(13, server.goodOf("101"));
		assertEquals("openid_c3", UserModel.getInstance().getOpenid());
	}

	@Test
	public void deniedCancelledOrFailedLoginClosesTheWaitAndOpensNothing() throws Exception {
		TestSupport.installWeChat();
		ModelActivity a = templates();
		Dialog wait = ReflectionHelpers.getField(a, "progressDialog");
		int[] codes = { -4, -2, -3 };
		String[] toasts = { "用户拒绝授权", "用户取消", "微信抽了" };
		for (int i = 0; i < codes.length; i++) {
			tapTemplate(a);
			pressLogin();
			assertTrue(wait.isShowing());
			SendAuth.Resp r = new SendAuth.Resp();
			r.errCode = codes[i];
			r.transaction = "WX_LOGIN";
			WXEntryActivity entry = answer(r);
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertFalse(wait.isShowing());
			assertTrue(entry.isFinishing());
			assertNull(shadowOf(a).getNextStartedActivity());
			assertNull(UserModel.getInstance().getNickname());
		}
	}

	@Test
	public void anErrorReplyIsAFailedLogin() throws Exception {
		ModelActivity a = templates();
		Dialog wait = ReflectionHelpers.getField(a, "progressDialog");
		login(() -> tapTemplate(a), ""); // the token service refuses an empty code
		TestSupport.waitFor("the failure", () -> "微信登录失败".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(wait.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(UserModel.getInstance().getOpenid());
	}

	/** Tap without a login: WeChat missing, then installed; WeChat then answers the request with the code. */
	private void login(Runnable tap, String code) throws Exception {
		tap.run();
		pressLogin();
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		TestSupport.installWeChat();
		tap.run();
		pressLogin();
		assertEquals(1, WXAPIFactory.sentRequests.size());
		SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sentRequests.get(0);
		assertEquals("snsapi_userinfo", req.scope);
		SendAuth.Resp r = new SendAuth.Resp();
		r.transaction = req.transaction;
		r.code = code;
		answer(r);
	}

	private static WXEntryActivity answer(BaseResp r) {
		Bundle b = new Bundle();
		r.toBundle(b);
		Intent i = new Intent();
		i.putExtras(b);
		return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
	}

	private static void pressLogin() {
		shadowOf(Looper.getMainLooper()).idle();
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(find(root, "此模板需要微信登录才能使用"));
		find(root, "微信登录").performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static Intent next(Activity a) throws Exception {
		TestSupport.waitFor("the editor", () -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static ModelActivity templates() throws Exception {
		ModelActivity a = Robolectric.buildActivity(ModelActivity.class, new Intent()).setup().get();
		TestSupport.waitFor("the templates", () -> ((Gallery) a.findViewById(R.id.model_gallery)).getAdapter() != null);
		return a;
	}

	private static void tapTemplate(ModelActivity a) {
		Gallery g = a.findViewById(R.id.model_gallery);
		g.performItemClick(g.getSelectedView(), 0, 0);
	}

	private static CommunityActvity community() throws Exception {
		CommunityActvity c = Robolectric.buildActivity(CommunityActvity.class, new Intent()).setup().get();
		TestSupport.waitFor("the community", () -> grid(c).getChildCount() > 0);
		return c;
	}

	private static GridView grid(CommunityActvity c) {
		return ((PullToRefreshGridView) c.findViewById(R.id.id_commuity_gv)).getRefreshableView();
	}

	private static void tapCommunity(CommunityActvity c, int id) {
		grid(c).getChildAt(0).findViewById(id).performClick();
	}
}
