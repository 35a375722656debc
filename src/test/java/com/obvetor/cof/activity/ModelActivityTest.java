package com.obvetor.cof.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.obvetor.cof.R;
import com.obvetor.cof.ServerTestCase;
import com.obvetor.cof.TestSupport;
import com.obvetor.cof.model.EditInfo;
import com.obvetor.cof.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ModelActivityTest extends ServerTestCase {
	@Test
	public void galleryHoldsTemplatesAndTilesThatOpenTheEditor() throws Exception {
		UserModel.getInstance().setNickname("小明");
		UserModel.getInstance().setOpenid("openid_x");
		ModelActivity a = Robolectric.buildActivity(ModelActivity.class, new Intent()).setup().get();
		final Gallery g = (Gallery) a.findViewById(R.id.model_gallery);
		// The adapter is set only after the template list arrives.
		TestSupport.waitFor("template list", () -> g.getAdapter() != null);

		SpinnerAdapter ad = g.getAdapter();
		// Three server templates plus two built-in tiles.
		assertEquals(5, ad.getCount());
		assertEquals(server.templates().get(0).previewImage, ad.getItem(0));
		assertEquals(server.templates().get(2).previewImage, ad.getItem(2));
		// Tile items are resource ids written as decimal strings.
		assertEquals(R.drawable.moban1, Integer.parseInt((String) ad.getItem(3)));
		assertEquals(R.drawable.moban2, Integer.parseInt((String) ad.getItem(4)));
		assertNotNull(((ImageView) ad.getView(3, null, g)).getDrawable());

		// The first tile opens the editor with no editInfo extra and sets isUpload.
		g.performItemClick(ad.getView(3, null, g), 3, 0);
		Intent blank = shadowOf(a).getNextStartedActivity();
		assertEquals(ModelEditActivity.class.getName(), blank.getComponent().getClassName());
		assertTrue(blank.getExtras() == null || !blank.getExtras().containsKey("editInfo"));
		assertTrue(ModelActivity.isUpload);

		// The second tile only toasts and clears isUpload.
		g.performItemClick(ad.getView(4, null, g), 4, 0);
		assertEquals("更多精彩，敬请期待！", ShadowToast.getTextOfLatestToast());
		assertFalse(ModelActivity.isUpload);

		g.performItemClick(ad.getView(1, null, g), 1, 0);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(ModelEditActivity.class.getName(), edit.getComponent().getClassName());
		EditInfo info = (EditInfo) edit.getSerializableExtra("editInfo");
		assertEquals("美美", info.user_name);
		// The <user_name> placeholder is still in the text here; the editor fills it in.
		assertEquals("和<user_name>的下午茶", info.replys.get(0).reply_content);
		assertEquals(2, info.replys.get(0).reply_images.size());
	}

	@Test
	public void aFailedListClosesTheWaitAndSaysSo() throws Exception {
		// With the server stopped before launch, the template request fails.
		server.stop();
		ModelActivity a = Robolectric.buildActivity(ModelActivity.class, new Intent()).setup().get();
		TestSupport.waitFor("the toast", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		// The dialog is read through reflection from the activity's progressDialog field.
		assertFalse(((Dialog) ReflectionHelpers.getField(a, "progressDialog")).isShowing());
	}
}
