/*
 * Exercises LoadMoreAdapter through an anonymous subclass: isLoadMore returns the more flag, and
 * onLoadMoreData counts the call and returns the next queued answer, throwing when that answer is
 * null. footer() binds the last position, the footer row, and rows() reports the visibility of its
 * loading and error layouts as "loading/error". A load runs on a worker from ThreadManager's long
 * pool, so the tests wait with TestSupport.waitFor until the pool is idle before the next bind or
 * click.
 */
package com.lanlavia.lib.manager;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlavia.mylibrary.R;
import com.obvetor.cof.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {
	/** Each load takes the next answer: a list, or null to fail. */
	private final LinkedList<List<String>> answers = new LinkedList<List<String>>();
	/**
	 * Number of onLoadMoreData calls, checked to prove that a bind or a click did or did not start
	 * a load.
	 */
	private int loads;
	private boolean more;
	private final ListView listView = new ListView(RuntimeEnvironment.getApplication());
	private final List<String> items = new ArrayList<String>(Arrays.asList("a", "b"));
	private final LoadMoreAdapter<String> adapter = new LoadMoreAdapter<String>(listView, items, android.R.layout.simple_list_item_1) {
		@Override
		protected boolean isLoadMore() {
			return more;
		}

		@Override
		protected List<String> onLoadMoreData() throws Exception {
			loads++;
			// poll also returns null on an empty queue, so a load with nothing queued fails just
			// like a queued null.
			List<String> answer = answers.poll();
			if (answer == null) {
				throw new Exception("offline");
			}
			return answer;
		}

		@Override
		protected void getView(HolderManager holder, String data) {
			((TextView) holder.getView(android.R.id.text1)).setText(data);
		}
	};

	private View footer() {
		listView.setAdapter(adapter);
		// The footer sits after the items, so with two items its position is 3 - 1 = 2.
		return adapter.getView(adapter.getCount() - 1, null, listView);
	}

	private static String rows(View footer) {
		return footer.findViewById(R.id.layout_load_more).getVisibility() + "/" + footer.findViewById(R.id.layout_load_error).getVisibility();
	}

	/** The load's worker has finished, so the next bind or click may start a load. */
	private static boolean idle() {
		return ThreadManager.getLongPool().getActiveCount() == 0;
	}

	private void clickFooter(View footer) {
		// Passes the footer's position as both the position and the id.
		listView.performItemClick(footer, adapter.getCount() - 1, adapter.getCount() - 1);
	}

	@Test
	public void footerLoadsMoreAndAppendsUntilNoMoreData() throws Exception {
		// Two items plus the footer row.
		assertEquals(3, adapter.getCount());
		assertEquals("b", ((TextView) adapter.getView(1, null, listView)).getText().toString());
		// With more false, binding the footer hides both rows and starts no load.
		assertEquals(View.GONE + "/" + View.GONE, rows(footer()));
		assertEquals(0, loads);

		more = true;
		answers.add(Arrays.asList("c"));
		// An empty list as the second answer is what ends loading below.
		answers.add(new ArrayList<String>());
		final View footer = footer();
		assertEquals(View.VISIBLE + "/" + View.GONE, rows(footer));
		// Binding the footer started the first load; "c" appended gives 3 items plus the footer,
		// 4.
		TestSupport.waitFor("appended", () -> adapter.getCount() == 4 && idle());
		assertEquals(Arrays.asList("a", "b", "c"), items);

		final View last = footer();
		// Rebinding the footer starts the second load, which returns the empty list and leaves
		// both rows hidden.
		TestSupport.waitFor("no more data", () -> loads == 2 && rows(last).equals(View.GONE + "/" + View.GONE));
		// Once there is no more data, a click starts nothing: both rows stay hidden and the count
		// stays 4.
		clickFooter(last);
		assertEquals(View.GONE + "/" + View.GONE, rows(last));
		assertEquals(4, adapter.getCount());
	}

	@Test
	public void failedLoadShowsErrorAndFooterClickRetries() throws Exception {
		more = true;
		// The first load fails; the retry returns two items.
		answers.add(null);
		answers.add(Arrays.asList("c", "d"));
		final View footer = footer();
		TestSupport.waitFor("error row", () -> rows(footer).equals(View.GONE + "/" + View.VISIBLE) && idle());
		// Toast the adapter shows when a load throws.
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		assertEquals(1, loads);

		clickFooter(footer);
		// The click switches the footer back to the loading row at once, before the retry
		// finishes.
		assertEquals(View.VISIBLE + "/" + View.GONE, rows(footer));
		// Two items, two appended and the footer: 5.
		TestSupport.waitFor("retried", () -> adapter.getCount() == 5);
		assertEquals(2, loads);
	}
}
