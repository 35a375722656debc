/*
 * Robolectric tests for how ModelEditActivity brings images into a row: an avatar picked from the
 * gallery, a content image taken with the camera, and the nine-cell image grid whose removals wait
 * for a confirm. The nested Media provider plays the phone's media store. gallery() registers a
 * file path under a content URI and returns an Intent carrying that URI, while a camera capture
 * resolves through insert() to the path set in nextInsert. pick() clicks a button in the
 * activity's private popup, checks which kind of activity was started, and delivers the answer
 * back as a RESULT_OK result. setUp writes two 1200x800 JPEGs, one of them tagged in EXIF as
 * turned by 90 degrees.
 */
package com.obvetor.cof.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanlavia.lib.utils.FileUtils;
import com.obvetor.cof.R;
import com.obvetor.cof.TestSupport;
import com.obvetor.cof.model.EditInfo;
import com.obvetor.cof.model.MessageModel;
import com.obvetor.cof.model.ModelImageParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelEditImagesTest {
	/** The phone's media store: content uri -> file path (column DATA); a camera insert gets nextInsert. */
	public static class Media extends ContentProvider {
		/**
		 * Maps a content URI string to a file path. query, insert and gallery() all share it, and
		 * its size numbers the new rows.
		 */
		final Map<String, String> data = new HashMap<String, String>();
		/**
		 * Path that the next insert binds to its new row. It has to be set before the camera
		 * button is clicked.
		 */
		String nextInsert;

		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores projection, selection and order and returns a one-row cursor with only the DATA
		 * column. An unknown URI gives a row holding null.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { data.get(uri.toString()) });
			return c;
		}
		@Override public Uri insert(Uri uri, ContentValues v) {
			// Row ids come from the map's size, so each insert adds a new key. gallery() ids start
			// at 100, which keeps the two ranges apart in these short tests.
			Uri row = Uri.withAppendedPath(uri, "" + data.size());
			data.put(row.toString(), nextInsert);
			return row;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Delete and update change nothing and report zero rows.
		 */
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private Media media;
	private String turned, plain;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		media = Robolectric.setupContentProvider(Media.class, "media");
		turned = TestSupport.jpeg("turned.jpg", 1200, 800);
		ExifInterface exif = new ExifInterface(turned);
		// Without this tag the file would stay landscape, and the avatar check below could not
		// tell whether the turn was applied.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		plain = TestSupport.jpeg("plain.jpg", 1200, 800);
	}

	@Test
	public void avatarFromGalleryAndContentFromCameraAreShrunkTurnedAndKept() {
		ModelEditActivity activity = Robolectric.buildActivity(ModelEditActivity.class).setup().get();
		// Lays the activity out so the ListView has child rows to click.
		TestSupport.layOut(activity);
		View row = ((ListView) activity.findViewById(R.id.model_listview)).getChildAt(0);
		row.findViewById(R.id.user_img).performClick();
		// With 1200x800 turned by 90 degrees the image is 800x1200, and halving it gives the
		// 400x600 that is checked next, so both the turn and the shrink are proven.
		pick(activity, R.id.id_popupwindow_photo, gallery(turned));
		assertSize(ModelEditActivity.mList.get(0).userimg, 400, 600);

		((GridView) row.findViewById(R.id.id_model_gv_images)).performItemClick(null, 0, 0);
		// The camera result reaches its file through a media-store insert, so this path must be in
		// place before the capture is answered.
		media.nextInsert = plain;
		// A null answer makes pick() expect ACTION_IMAGE_CAPTURE and deliver RESULT_OK with no
		// data.
		pick(activity, R.id.id_popupwindow_photograph, null);
		String image = ModelEditActivity.mList.get(0).urllist.get(0).pathStr;
		// plain.jpg carries no orientation tag, so it is only halved: 1200x800 becomes 600x400.
		assertSize(image, 600, 400);
		assertEquals(image, ModelEditActivity.fileList.get(0));
	}

	@Test
	public void aRowTakesNineImagesAndRemovesOneOnlyOnConfirm() throws Exception {
		EditInfo.Replys reply = new EditInfo.Replys();
		reply.reply_name = "小明";
		reply.reply_content = "";
		reply.reply_images = new ArrayList<String>();
		// Eight 60x60 images leave room for one more before the limit.
		for (int i = 0; i < 8; i++) {
			reply.reply_images.add(TestSupport.jpeg("p" + i + ".jpg", 60, 60));
		}
		EditInfo info = new EditInfo();
		info.replys = new ArrayList<EditInfo.Replys>();
		info.replys.add(reply);
		Bundle b = new Bundle();
		b.putSerializable("editInfo", info);
		ModelEditActivity activity = Robolectric.buildActivity(ModelEditActivity.class, new Intent().putExtras(b)).setup().get();
		TestSupport.layOut(activity);
		ListView list = activity.findViewById(R.id.model_listview);
		GridView grid = list.getChildAt(0).findViewById(R.id.id_model_gv_images);
		// Eight images show as nine cells, one more than the image count.
		assertEquals(9, grid.getAdapter().getCount());
		// Position 8 is the extra cell after the eight images, and clicking it opens the photo
		// popup.
		grid.performItemClick(null, 8, 8);
		pick(activity, R.id.id_popupwindow_photo, gallery(plain));
		TestSupport.layOut(activity);
		grid = list.getChildAt(0).findViewById(R.id.id_model_gv_images);
		// With nine images the count stays at nine, so no extra cell is appended once the row is
		// full.
		assertEquals(9, grid.getAdapter().getCount());
		assertFalse(((ModelImageParam) grid.getAdapter().getItem(8)).isBitmap);

		MessageModel model = ModelEditActivity.mList.get(0);
		// Keep the second path so the test can check that it has left index 1 after the confirmed
		// removal.
		String second = model.urllist.get(1).pathStr;
		grid.getChildAt(1).findViewById(R.id.id_save_photo_video_grid_btn).performClick();
		// Answering the dialog with 取消 must leave all nine entries in place.
		TestSupport.answerDialog("您选择了第1条说说的第2个图片", "取消");
		assertEquals(9, model.urllist.size());
		grid.getChildAt(1).findViewById(R.id.id_save_photo_video_grid_btn).performClick();
		TestSupport.answerDialog("您选择了第1条说说的第2个图片", "确定");
		assertEquals(8, model.urllist.size());
		// The confirmed removal shifts the later entries down, so a different path now sits at
		// index 1.
		assertFalse(second.equals(model.urllist.get(1).pathStr));
	}

	/** Clicks the photo popup's button, then plays the camera's or gallery's answer. */
	private static void pick(Activity activity, int button, Intent answer) {
		// The button id chooses the gallery or the camera, and the popup is read from the
		// activity's private field "pop".
		ReflectionHelpers.<PopupWindow>getField(activity, "pop").getContentView().findViewById(button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// A null answer stands for the camera, so the started action must be ACTION_IMAGE_CAPTURE.
		// Otherwise it must be ACTION_PICK.
		assertEquals(answer == null ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, started.intent.getAction());
		// Sends the answer to the activity as the result of the request it just started.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
	}

	private Intent gallery(String path) {
		// Adding 100 to the map size gives each call a fresh id, for example 100 and then 101.
		Uri uri = Uri.parse("content://media/external/images/media/" + (100 + media.data.size()));
		media.data.put(uri.toString(), path);
		return new Intent().setData(uri);
	}

	private static void assertSize(String path, int w, int h) {
		// The path is the failure message, and the prefix check proves the image was written under
		// the icon directory rather than kept at its source.
		assertTrue(path, path.startsWith(FileUtils.getIconDir()));
		Bitmap bm = BitmapFactory.decodeFile(path);
		assertEquals(w, bm.getWidth());
		assertEquals(h, bm.getHeight());
	}
}
