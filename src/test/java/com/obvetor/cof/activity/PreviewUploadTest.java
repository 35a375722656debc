/*
 * Tests that, with ModelActivity.isUpload set, saving a preview uploads the edit info, the user
 * data, each local image and the screenshot to the server and saves the screenshot locally. The
 * community screen then turns the stored image names back into server URLs. The test runs the full
 * path from the preview through the upload to the community list and the EditInfo it starts the
 * next screen with.
 */
package com.obvetor.cof.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obvetor.cof.R;
import com.obvetor.cof.ServerTestCase;
import com.obvetor.cof.TestSupport;
import com.obvetor.cof.model.Community;
import com.obvetor.cof.model.EditInfo;
import com.obvetor.cof.model.MessageModel;
import com.obvetor.cof.model.ModelImageParam;
import com.obvetor.cof.model.UserModel;
import com.obvetor.cof.stubserver.CofServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Saving a preview that came from a template uploads it, and the community can use it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewUploadTest extends ServerTestCase {
	@Before
	public void setUp() throws Exception {
		// The nickname and openid set here are what the upload's userData is checked against.
		UserModel.getInstance().setNickname("小明");
		UserModel.getInstance().setOpenid("openid_x");
	}

	@Test
	public void saveUploadsAndTheCommunityMapsTheImagesBack() throws Exception {
		// Two small solid-colour JPEGs whose bytes are compared after the upload.
		File[] local = { jpeg("a.jpg", Color.RED), jpeg("b.jpg", Color.BLUE) };
		MessageModel m = new MessageModel();
		m.user = "小明";
		m.content = "看海";
		m.list = new ArrayList<MessageModel.zanData>();
		for (File f : local) {
			m.urllist.add(new ModelImageParam(f.getPath(), false));
		}
		ModelEditActivity.mList.add(m);
		// This flag sends the save through the upload path.
		ModelActivity.isUpload = true;

		// the user looks at the preview once and goes back to edit before saving
		Robolectric.buildActivity(PreviewActivity.class, new Intent()).setup().get().findViewById(R.id.preview_change_edite).performClick();
		final PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, new Intent()).setup().get();
		p.findViewById(R.id.save_btn).performClick();
		PopupWindow pop = ReflectionHelpers.getField(p, "pop");
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.id_popupwindow_save_album).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor("upload", () -> "上传成功,保存到手机cof文件".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, p.findViewById(R.id.preview_nav).getVisibility());

		CofServer.Entry up = server.lastUpload();
		// The edit info names the images Image0 and Image1 in urllist order, instead of using
		// their local paths.
		assertTrue(up.editInfo.contains("[\"Image0\",\"Image1\"]"));
		// Three stored files: the two images and previewImage.
		assertEquals(3, up.stored.size());
		assertTrue(up.userData.contains("小明"));
		assertArrayEquals(Files.readAllBytes(local[0].toPath()), server.file(up.stored.get("Image0")));
		assertArrayEquals(Files.readAllBytes(local[1].toPath()), server.file(up.stored.get("Image1")));
		// The local copy starts with "cof_", and exactly one must exist, with the same bytes as
		// the uploaded previewImage.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "cof").listFiles((d, n) -> n.startsWith("cof_"));
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(saved[0].toPath()), server.file(up.stored.get("previewImage")));

		CommunityActvity c = Robolectric.buildActivity(CommunityActvity.class, new Intent()).setup().get();
		final PullToRefreshGridView grid = (PullToRefreshGridView) c.findViewById(R.id.id_commuity_gv);
		// The community list loads later, so the test polls until its adapter is set.
		TestSupport.waitFor("community", () -> grid.getRefreshableView().getAdapter() != null);
		ListAdapter ad = grid.getRefreshableView().getAdapter();
		// The first community item is the template that was just uploaded.
		assertEquals(up.template_id, ((Community.CommunityModel) ad.getItem(0)).template_id);
		ad.getView(0, null, grid.getRefreshableView()).findViewById(R.id.id_adapter_community_img_preview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking the item's preview starts an activity whose editInfo extra lists the server
		// URLs of Image0 and Image1, in that order.
		EditInfo info = (EditInfo) shadowOf(c).getNextStartedActivity().getSerializableExtra("editInfo");
		assertEquals(Arrays.asList(server.fileUrl(up.stored.get("Image0")), server.fileUrl(up.stored.get("Image1"))),
				info.replys.get(0).reply_images);
	}

	/**
	 * Writes a 40x30 image filled with one colour as a quality-90 JPEG in the app's cache
	 * directory.
	 */
	private static File jpeg(String name, int color) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}
}
