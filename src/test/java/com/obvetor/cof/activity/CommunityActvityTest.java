package com.obvetor.cof.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obvetor.cof.R;
import com.obvetor.cof.ServerTestCase;
import com.obvetor.cof.TestSupport;
import com.obvetor.cof.model.Community;
import com.obvetor.cof.model.EditInfo;
import com.obvetor.cof.model.UserModel;
import com.obvetor.cof.stubserver.CofServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CommunityActvityTest extends ServerTestCase {
	private CommunityActvity activity;
	private PullToRefreshGridView grid;

	private void start(final int rows) throws Exception {
		activity = Robolectric.buildActivity(CommunityActvity.class, new Intent()).setup().get();
		grid = (PullToRefreshGridView) activity.findViewById(R.id.id_commuity_gv);
		// The adapter may not be set until the first page arrives, hence the null check.
		TestSupport.waitFor(rows + " rows", () -> adapter() != null && adapter().getCount() == rows);
	}

	private ListAdapter adapter() {
		return grid.getRefreshableView().getAdapter();
	}

	private String idAt(int pos) {
		return ((Community.CommunityModel) adapter().getItem(pos)).template_id;
	}

	private void click(int pos, int viewId) {
		// Builds a new row view for the position and clicks one of its children, so the handler
		// bound in getView runs without any layout.
		adapter().getView(pos, null, grid.getRefreshableView()).findViewById(viewId).performClick();
	}

	/**
	 * Sets the two user fields that the like and picture tests start with.
	 */
	private void login() {
		UserModel.getInstance().setNickname("小明");
		UserModel.getInstance().setOpenid("openid_x");
	}

	@Test
	public void pagesLoadUpToTheLastAndPullDownReloads() throws Exception {
		// Page size 2 over the three entries: page 1 holds 101 and 102, page 2 holds 103.
		server.setPageSize(2);
		start(2);
		assertEquals("101", idAt(0));
		assertEquals("102", idAt(1));
		OnRefreshListener2<GridView> pull = ReflectionHelpers.getField(grid, "mOnRefreshListener2");

		pull.onPullUpToRefresh(grid);
		TestSupport.waitFor("page 2", () -> adapter().getCount() == 3);
		assertEquals("103", idAt(2));
		// Asserted without waiting, so the toast is shown on the calling thread, and the count
		// stays 3.
		pull.onPullUpToRefresh(grid);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(3, adapter().getCount());

		// Pulling down replaces the rows with page 1 again, so the count drops from 3 to 2.
		pull.onPullDownToRefresh(grid);
		TestSupport.waitFor("page 1 again", () -> adapter().getCount() == 2);
		assertEquals("101", idAt(0));
	}

	@Test
	public void likeRaisesTheCountAndAnUnknownTemplateFails() throws Exception {
		login();
		start(3);
		click(0, R.id.id_adapter_commnuity_layout_good);
		TestSupport.waitFor("like", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's count for 101 becomes 13, and the row rebuilt from the adapter shows the
		// same number.
		assertEquals(13, server.goodOf("101"));
		TextView good = (TextView) adapter().getView(0, null, grid.getRefreshableView())
				.findViewById(R.id.id_adapter_community_text_good);
		assertEquals("13", good.getText().toString());

		// The row still holds the old id, so its like fails and its count stays at 5.
		server.entries().get(1).template_id = "999"; // removed on the server meanwhile
		click(1, R.id.id_adapter_commnuity_layout_good);
		TestSupport.waitFor("failed like", () -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5", ((Community.CommunityModel) adapter().getItem(1)).good);
	}

	@Test
	public void pictureOpensTheEditorWithImageKeysMapped() throws Exception {
		CofServer.Entry e = server.entries().get(0);
		String u0 = server.fileUrl("avatar.png"), u1 = server.fileUrl("ad.png");
		// Image keys in reply_icon and reply_images are looked up in imagelist; Image5 is missing
		// there and a plain URL is kept as it is.
		e.editInfo = "{\"user_name\":\"小林\",\"replys\":[{\"reply_icon\":\"Image5\",\"reply_name\":\"小林\","
				+ "\"reply_content\":\"hi\",\"reply_images\":[\"Image0\",\"http://h/x.png\",\"Image1\"],\"reply_comments\":[]}]}";
		e.imagelist = "{\"Image0\":\"" + u0 + "\",\"Image1\":\"" + u1 + "\"}";
		server.entries().get(1).editInfo = "{\"user_name\":\"阿杰\"}";
		login();
		start(3);

		click(0, R.id.id_adapter_community_img_preview);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(ModelEditActivity.class.getName(), edit.getComponent().getClassName());
		EditInfo.Replys r = ((EditInfo) edit.getSerializableExtra("editInfo")).replys.get(0);
		assertEquals("", r.reply_icon); // a key missing from imagelist
		assertEquals(Arrays.asList(u0, "http://h/x.png", u1), r.reply_images);
		// Opening the editor from the grid sets the static flag.
		assertTrue(CommunityActvity.isUpload);

		// An entry whose editInfo has no replys still opens the editor with its user_name.
		click(1, R.id.id_adapter_community_img_preview); // no replies
		shadowOf(android.os.Looper.getMainLooper()).idle();
		edit = shadowOf(activity).getNextStartedActivity();
		assertEquals("阿杰", ((EditInfo) edit.getSerializableExtra("editInfo")).user_name);
	}
}
