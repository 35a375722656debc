/*
 * Exercises ModelEditActivity, which keeps its rows in the static mList and its time in the static
 * systime, both cleared by ServerTestCase between tests. The tests cover a template's editInfo
 * filling a row with the user's nickname and avatar while the first image is cached, text typed
 * into list rows writing straight back to the row models, the name rule for adding and continuing,
 * and the time picked from three WheelViews in the wPop popup. The last test also answers the back
 * button's dialog both ways.
 */
package com.obvetor.cof.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanlavia.lib.utils.FileUtils;
import com.obvetor.cof.R;
import com.obvetor.cof.ServerTestCase;
import com.obvetor.cof.TestSupport;
import com.obvetor.cof.model.EditInfo;
import com.obvetor.cof.model.MessageModel;
import com.obvetor.cof.model.UserModel;
import com.obvetor.cof.utils.ContactService;
import com.obvetor.cof.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class ModelEditActivityTest extends ServerTestCase {
	@Test
	public void templateFillsTheRowsWithTheUserAndCachesTheFirstImage() throws Exception {
		UserModel.getInstance().setNickname("小明");
		String avatar = server.fileUrl("avatar.png");
		UserModel.getInstance().setAvatar(avatar);
		EditInfo info = new Gson().fromJson(server.templates().get(1).editInfo, EditInfo.class);
		// Adds a comment with an empty name and praise '0' to the template's first reply.
		info.replys.get(0).reply_comments.add(new Gson().fromJson("{praise:'0',name:'',text:''}", EditInfo.Replys.ReplyComment.class));
		Bundle b = new Bundle();
		b.putSerializable("editInfo", info);
		Robolectric.buildActivity(ModelEditActivity.class, new Intent().putExtras(b)).setup();

		assertEquals(1, ModelEditActivity.mList.size());
		MessageModel row = ModelEditActivity.mList.get(0);
		assertEquals("美美", row.user);
		// The <user_name> placeholder is replaced with the nickname.
		assertEquals("和小明的下午茶", row.content);
		assertEquals(avatar, row.urllist.get(0).pathStr);
		// Two like entries; the first carries the user's nickname and is marked liked.
		assertEquals(2, row.list.size());
		assertEquals("小明", row.list.get(0).Name);
		assertTrue(row.list.get(0).isZan);
		// Cached file name: the MD5 of the image URL plus ".jpg" in the "bitmap" directory.
		File cached = new File(FileUtils.getCustomDir("bitmap") + ContactService.MD5(avatar) + ".jpg");
		// The wait also requires model_w to reach 450 along with the cached file.
		TestSupport.waitFor("the first image in the bitmap cache", () -> cached.exists() && ModelEditActivity.model_w == 450);
		// The cached bytes match the served file exactly.
		assertArrayEquals(server.file("avatar.png"), Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void rowsAreTypedAddedDeletedAndNeedANameToGoOn() {
		ModelEditActivity activity = Robolectric.buildActivity(ModelEditActivity.class).setup().get();
		ListView listView = activity.findViewById(R.id.model_listview);
		// Laying out builds the list's row views, so getChildAt(0) is not null.
		TestSupport.layOut(activity);
		View row = listView.getChildAt(0);
		((EditText) row.findViewById(R.id.user_content)).setText("今天真好");
		((EditText) row.findViewById(R.id.say_time)).setText("1小时前");
		// Adding is refused while row 1 has no name; the toast numbers rows from 1.
		activity.findViewById(R.id.model_add_btn).performClick();
		assertEquals("请在第1条说说添加名称", ShadowToast.getTextOfLatestToast());
		((EditText) row.findViewById(R.id.user_name)).setText("小明");
		MessageModel first = ModelEditActivity.mList.get(0);
		assertEquals("小明", first.user);
		assertEquals("今天真好", first.content);
		assertEquals("1小时前", first.releasetime);

		// Once the first row is named, adding appends a second, blank row.
		activity.findViewById(R.id.model_add_btn).performClick();
		assertEquals(2, ModelEditActivity.mList.size());
		// Continuing is refused because row 2 has no name, and no activity starts.
		activity.findViewById(R.id.begin_design_btn).performClick();
		assertEquals("请在第2条说说添加名称", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Lays out again so the child views reflect both rows.
		TestSupport.layOut(activity);
		((EditText) listView.getChildAt(0).findViewById(R.id.user_name)).setText("甲甲");
		((EditText) listView.getChildAt(0).findViewById(R.id.user_content)).setText("第一行改过");
		assertEquals("甲甲", first.user);
		assertEquals("第一行改过", first.content);
		// The first row has no delete button; the second row's button removes that row and keeps
		// the first model.
		assertEquals(View.GONE, listView.getChildAt(0).findViewById(R.id.del_btn).getVisibility());
		listView.getChildAt(1).findViewById(R.id.del_btn).performClick();
		assertEquals(1, ModelEditActivity.mList.size());
		assertEquals(first, ModelEditActivity.mList.get(0));
		// With one named row left, continuing opens PreviewActivity.
		activity.findViewById(R.id.begin_design_btn).performClick();
		assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scrolledRowsShowAndTakeTheirOwnText() {
		ModelEditActivity activity = Robolectric.buildActivity(ModelEditActivity.class).setup().get();
		ListView listView = activity.findViewById(R.id.model_listview);
		// Replaces the rows with 20 named models; notifyDataSetChanged makes the adapter rebuild
		// from them.
		ModelEditActivity.mList.clear();
		for (int i = 0; i < 20; i++) {
			MessageModel m = new MessageModel();
			m.user = "人" + i;
			m.list = new ArrayList<MessageModel.zanData>();
			ModelEditActivity.mList.add(m);
		}
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		TestSupport.layOut(activity);
		// Selecting position 12 and laying out again scrolls the list, so rows are rebound to
		// later positions.
		listView.setSelection(12);
		TestSupport.layOut(activity);

		int first = listView.getFirstVisiblePosition();
		assertTrue(first > 0);
		EditText name = listView.getChildAt(0).findViewById(R.id.user_name);
		// The first visible row shows its own model's name, and editing it changes mList only at
		// that position, leaving row 0 alone.
		assertEquals("人" + first, name.getText().toString());
		name.setText("小六");
		assertEquals("小六", ModelEditActivity.mList.get(first).user);
		assertEquals("人0", ModelEditActivity.mList.get(0).user);
	}

	@Test
	public void navigationTimeComesFromTheWheelsAndBackAsksFirst() {
		ModelEditActivity activity = Robolectric.buildActivity(ModelEditActivity.class).setup().get();
		TextView systime = activity.findViewById(R.id.add_systime);
		systime.performClick();
		// Time wheel up 1, hour wheel up 2, minute wheel up 5 gives "15:05".
		scroll(activity, "mViewTime", 1);
		scroll(activity, "mViewHour", 2);
		assertEquals(5, scroll(activity, "mViewMinute", 5).getCurrentItem());
		confirm(activity);
		assertEquals("15:05", systime.getText().toString());
		assertEquals("15:05", ModelEditActivity.systime);
		systime.performClick();
		// The wheels keep their positions between openings: nine more hour steps from 15 wrap to
		// 00, and the minutes stay 05.
		scroll(activity, "mViewHour", 9);
		confirm(activity);
		assertEquals("00:05", systime.getText().toString());

		activity.findViewById(R.id.back).performClick();
		// Cancel keeps the row and the activity; confirm below clears mList and finishes.
		TestSupport.answerDialog("您正在编辑中", "取消");
		assertEquals(1, ModelEditActivity.mList.size());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.back).performClick();
		TestSupport.answerDialog("您正在编辑中", "确定");
		assertEquals(0, ModelEditActivity.mList.size());
		assertTrue(activity.isFinishing());
	}

	/** Drags the wheel up by the given number of items, as a finger would. */
	private static WheelView scroll(ModelEditActivity activity, String field, int items) {
		// Reads the wheel through reflection from the named activity field.
		WheelView wheel = ReflectionHelpers.getField(activity, field);
		// Starting 20 item heights down keeps every later y positive.
		float h = ReflectionHelpers.<Integer>callInstanceMethod(wheel, "getItemHeight"), y = 20 * h;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		for (int i = 1; i <= items; i++) {
			// Each move sits i + 0.5 item heights above the start; the minute test shows five
			// moves leave item 5 selected.
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y - (i + 0.5f) * h, 0));
		}
		// The finger lifts where the last move ended, ending the drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y - (items + 0.5f) * h, 0));
		return wheel;
	}

	private static void confirm(ModelEditActivity activity) {
		// The confirm button is looked up in the content view of the wPop popup, read through
		// reflection.
		ReflectionHelpers.<PopupWindow>getField(activity, "wPop").getContentView().findViewById(R.id.btn_confirm).performClick();
	}
}
