/*
 * Tests that ReleaseActivity edits the like and reply entries of the mList row chosen by the
 * "position" extra. Checkbox, text and delete actions write straight into the shared zanData list,
 * so the test checks that list instead of reading anything back from the activity. add() clicks
 * the add button and lays the activity out again so the new row's view exists.
 */
package com.obvetor.cof.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvetor.cof.R;
import com.obvetor.cof.TestSupport;
import com.obvetor.cof.model.MessageModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReleaseActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void entriesAreTypedLikedAnsweredAndDeleted() {
		// A blank row at index 0 makes position 1 select the second row.
		ModelEditActivity.mList.add(new MessageModel());
		MessageModel row = new MessageModel();
		List<MessageModel.zanData> entries = row.list = new ArrayList<MessageModel.zanData>();
		entries.add(new MessageModel.zanData());
		ModelEditActivity.mList.add(row);
		ReleaseActivity activity = Robolectric.buildActivity(ReleaseActivity.class, new Intent().putExtra("position", 1)).setup().get();
		ListView list = activity.findViewById(R.id.zam_listview);

		TestSupport.layOut(activity);
		CheckBox like = list.getChildAt(0).findViewById(R.id.check_zam);
		assertFalse(like.isChecked());
		// Each click flips isZan, and two clicks bring it back to false.
		like.performClick();
		assertTrue(entries.get(0).isZan);
		like.performClick();
		assertFalse(entries.get(0).isZan);
		add(activity);
		add(activity);
		View third = list.getChildAt(2);
		// Each entry added by the button starts out liked.
		assertTrue(((CheckBox) third.findViewById(R.id.check_zam)).isChecked());
		((EditText) third.findViewById(R.id.edit_name)).setText("小明");
		((EditText) third.findViewById(R.id.edit_content)).setText("好看");
		((EditText) list.getChildAt(0).findViewById(R.id.edit_name)).setText("阿杰");
		((EditText) list.getChildAt(0).findViewById(R.id.edit_content)).setText("很好");
		// Typed text lands in the entries at once, without any save step.
		assertEquals("小明", entries.get(2).Name);
		assertEquals("好看", entries.get(2).Content);
		assertEquals("阿杰", entries.get(0).Name);
		assertEquals("很好", entries.get(0).Content);

		third.findViewById(R.id.check_release).performClick();
		assertTrue(ReflectionHelpers.<PopupWindow>getField(activity, "pop").isShowing());
		ListView names = ReflectionHelpers.getField(activity, "release_name_listview");
		// Only one name is offered, and picking it sets ReleaseName to 阿杰.
		assertEquals(1, names.getAdapter().getCount());
		names.performItemClick(null, 0, 0);
		assertEquals("阿杰", entries.get(2).ReleaseName);
		// After a new layout, the row's label shows the chosen name.
		TestSupport.layOut(activity);
		assertEquals("阿杰", ((TextView) list.getChildAt(2).findViewById(R.id.check_release_text)).getText().toString());

		// Deleting the second entry shifts the third down, so 小明 is now at index 1.
		list.getChildAt(1).findViewById(R.id.del_btn).performClick();
		assertEquals(2, entries.size());
		assertEquals("小明", entries.get(1).Name);
		// The first row's delete button is hidden.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.del_btn).getVisibility());
	}

	private static void add(ReleaseActivity activity) {
		activity.findViewById(R.id.add_btn).performClick();
		TestSupport.layOut(activity);
	}
}
