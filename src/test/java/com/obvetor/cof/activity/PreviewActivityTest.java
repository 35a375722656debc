/*
 * Tests that PreviewActivity draws the rows of the static ModelEditActivity.mList, with their
 * text, likes, replies, images and the time. It also checks the path from the editor to the
 * preview, saving a screenshot to the album, and the two navigation buttons. row() and zan() build
 * the model data, cell() and text() read views back, and clock() formats the current time the way
 * the preview is expected to.
 */
package com.obvetor.cof.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvetor.cof.R;
import com.obvetor.cof.TestSupport;
import com.obvetor.cof.model.MessageModel;
import com.obvetor.cof.model.ModelImageParam;
import com.obvetor.cof.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void rowsShowTheirPostsLikesRepliesAndTheTime() throws Exception {
		String image = TestSupport.jpeg("photo.jpg", 300, 600);
		// The single 300x600 photo is expected to be shown at 350x700, keeping its 1:2 ratio.
		MessageModel one = row("小明", "今天天气好", image, 1);
		// Liked entries only add names to the like line, so the first 阿杰 with null content appears
		// there and not among the replies.
		one.list.add(zan("阿杰", null, null, true));
		one.list.add(zan("小红", "", null, true));
		one.list.add(zan("阿杰", "好看", null, false));
		// An entry with a ReleaseName is rendered as "name回复target: content", as the second reply
		// checks.
		one.list.add(zan("小明", "谢谢", "阿杰", false));
		ModelEditActivity.mList.add(one);
		// Eleven images feed the grid, where cell 9 is still visible and cell 10 is hidden.
		ModelEditActivity.mList.add(row("阿杰", "", image, 11));
		ModelEditActivity.mList.add(row("小红", "", TestSupport.jpeg("wide.jpg", 1000, 500), 1));
		// Even with a null in front, the row still lays out the single-image view for wide.jpg.
		ModelEditActivity.mList.get(2).urllist.add(0, null); // a removed image before the one left
		// A non-empty systime is shown exactly as given.
		ModelEditActivity.systime = "15:05";
		PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
		TestSupport.layOut(activity);
		ListView list = activity.findViewById(R.id.preview_listview);
		View first = list.getChildAt(0), second = list.getChildAt(1);

		assertEquals("15:05", text(activity.findViewById(android.R.id.content), R.id.systime));
		assertEquals("小明", text(first, R.id.user_name));
		assertEquals("今天天气好", text(first, R.id.user_content));
		View single = first.findViewById(R.id.id_preview_img_content);
		assertEquals(View.VISIBLE, single.getVisibility());
		assertEquals(350, single.getLayoutParams().width);
		assertEquals(700, single.getLayoutParams().height);
		assertEquals("阿杰,小红", text(first, R.id.zam_name));
		ListView replies = first.findViewById(R.id.release_listview);
		assertEquals(2, replies.getAdapter().getCount());
		assertEquals(2, replies.getChildCount());
		assertEquals("阿杰: 好看", text(replies.getAdapter().getView(0, null, replies), R.id.release_message));
		assertEquals("小明回复阿杰: 谢谢", text(replies.getAdapter().getView(1, null, replies), R.id.release_message));

		// row() gives empty content and an empty like list, so both the content line and the like
		// and reply block are hidden.
		assertEquals(View.GONE, second.findViewById(R.id.user_content).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.zam_buttom_ll).getVisibility());
		GridView grid = second.findViewById(R.id.id_model_gv_imagesfor_preview);
		assertEquals(View.VISIBLE, cell(grid, 9).getVisibility());
		assertEquals(View.GONE, cell(grid, 10).getVisibility());
		// The hidden view for position 10 is reused as convertView for position 0, and the check
		// confirms the adapter makes the image visible again instead of keeping the recycled
		// state.
		View hidden = grid.getAdapter().getView(10, null, grid);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, hidden, grid)
				.findViewById(R.id.id_mode_save_photo_video_grid_preview_img).getVisibility());
		View wide = list.getChildAt(2).findViewById(R.id.id_preview_img_content);
		// The 1000x500 image is expected at 400x200, keeping its 2:1 ratio.
		assertEquals(400, wide.getLayoutParams().width);
		assertEquals(200, wide.getLayoutParams().height);

		// An empty systime makes the preview show the current clock. The value is compared with
		// the clock before and after the build, so a change of minute during the build still
		// passes.
		ModelEditActivity.systime = "";
		String before = clock();
		String shown = text(Robolectric.buildActivity(PreviewActivity.class).setup().get().findViewById(android.R.id.content), R.id.systime);
		assertTrue(shown, shown.equals(before) || shown.equals(clock()));
	}

	@Test
	public void saveToAlbumWritesTheScreenshotThenEditAgainOrChangeTemplate() throws Exception {
		ModelEditActivity editor = Robolectric.buildActivity(ModelEditActivity.class).setup().get();
		TestSupport.layOut(editor);
		((EditText) ((ListView) editor.findViewById(R.id.model_listview)).getChildAt(0).findViewById(R.id.user_name)).setText("小明");
		editor.findViewById(R.id.begin_design_btn).performClick();
		// The intent that the editor started is used to build the preview, so the data goes
		// through the same path as in the app.
		Intent started = shadowOf(editor).getNextStartedActivity();
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
		assertEquals("小明", text(((ListView) preview.findViewById(R.id.preview_listview)).getChildAt(0), R.id.user_name));

		preview.findViewById(R.id.save_btn).performClick();
		ReflectionHelpers.<PopupWindow>getField(preview, "pop").getContentView().findViewById(R.id.id_popupwindow_save_album).performClick();
		// Advances the main looper by two seconds so that delayed saving work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("成功保存到手机cof文件", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_nav).getVisibility());
		// Exactly one .jpg must be written in the cof directory of external storage.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "cof").listFiles((d, n) -> n.endsWith(".jpg"));
		assertEquals(1, saved.length);
		Bitmap shot = BitmapFactory.decodeFile(saved[0].getPath());
		View page = preview.findViewById(R.id.liuri_layout);
		// The saved screenshot has the same size as the liuri_layout view.
		assertEquals(page.getWidth(), shot.getWidth());
		assertEquals(page.getHeight(), shot.getHeight());

		preview.findViewById(R.id.preview_change_model).performClick();
		assertEquals(ModelActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		// Going back to edit only finishes the preview. The editor stays alive and mList keeps the
		// typed name.
		preview.findViewById(R.id.preview_change_edite).performClick();
		assertTrue(preview.isFinishing());
		assertFalse(editor.isFinishing());
		assertEquals("小明", ModelEditActivity.mList.get(0).user);
	}

	/**
	 * Adds the same path `images` times, each with isBitmap false, and gives the row an empty like
	 * list so the adapter never sees a null list.
	 */
	private static MessageModel row(String user, String content, String image, int images) {
		MessageModel m = new MessageModel();
		m.user = user;
		m.content = content;
		m.list = new ArrayList<MessageModel.zanData>();
		for (int i = 0; i < images; i++) {
			m.urllist.add(new ModelImageParam(image, false));
		}
		return m;
	}

	private static MessageModel.zanData zan(String name, String content, String to, boolean liked) {
		MessageModel.zanData z = new MessageModel.zanData();
		z.Name = name;
		z.Content = content;
		z.ReleaseName = to;
		z.isZan = liked;
		return z;
	}

	/**
	 * Builds a fresh view without convertView and returns its image view, so a visibility check
	 * sees only the state set for position i.
	 */
	private static View cell(GridView grid, int i) {
		return grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_mode_save_photo_video_grid_preview_img);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Hour without padding and minute padded to two digits: 15 and 5 give "15:05", and 9 and 30
	 * give "9:30".
	 */
	private static String clock() {
		int m = TimeUtils.getInstance().getMinute();
		return TimeUtils.getInstance().getHour() + ":" + (m < 10 ? "0" + m : "" + m);
	}
}
