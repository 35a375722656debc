/*
 * Checks TimeUtils: timer callbacks run on the main looper and stop after cancel, durations and
 * clock times are formatted, and formatTimeString picks a relative label for an instant. Instants
 * come from at(), built in the default time zone in 2021. One test moves the clock the framework
 * reads with SystemClock.setCurrentTimeMillis.
 */
package com.lanlavia.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.obvetor.cof.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {
	private int runs;
	private boolean offMain;

	/**
	 * clear() drops the current time's fields, so milliseconds are zero; month takes the
	 * zero-based Calendar constants.
	 */
	private static long at(int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2021, month, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	@Test
	public void timerRunsOnTheMainThreadUntilCancel() throws Exception {
		TimeUtils.timer(30, () -> {
			runs++;
			// Records whether any run happened off the main looper.
			offMain |= Looper.myLooper() != Looper.getMainLooper();
		});
		TestSupport.waitFor("three runs", () -> runs >= 3);
		// Idling after cancel flushes runs queued before it; the count taken next must not change
		// over the following 200ms and idle.
		TimeUtils.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		int seen = runs;
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(seen, runs);
		assertFalse(offMain);
	}

	@Test
	public void formatsDurationsAndInstants() {
		// 3725000 ms is 1h 2m 5s, and the result shows only minutes and seconds.
		assertEquals("02 : 05", TimeUtils.formatDuring(3725000));
		// One day plus 1h 2m 3s; the day is left out and the hours read 01.
		assertEquals("01时02分03秒", TimeUtils.formatText(86400000 + 3723000));
		long t = at(Calendar.MAY, 6, 13, 2, 5);
		// formatTime takes seconds: 13:02:05 gives minute 02 and second 05.
		assertEquals("02:05", TimeUtils.formatTime(t / 1000));
		assertEquals("13:02", TimeUtils.formatTimeHHMM(t));
		TimeZone zone = TimeZone.getDefault();
		// A zone whose offset ends in a half hour must not shift the minutes of 125 seconds (2m
		// 5s).
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // half an hour past a whole offset
		try {
			assertEquals("02:05", TimeUtils.formatTime(125));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void comparesWithTodayYesterdayThisWeekAndOlder() {
		assertTrue(TimeUtils.contrastDateWithNow(new Date()));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// Yesterday at this same time of day is not today.
		assertFalse(TimeUtils.contrastDateWithNow(yesterday.getTime()));

		// Now is Wednesday 2021-06-16 noon, on the clock the framework reads.
		SystemClock.setCurrentTimeMillis(at(Calendar.JUNE, 16, 12, 0, 0));
		// Same day: hours and minutes.
		assertEquals("08:30", TimeUtils.formatTimeString(RuntimeEnvironment.getApplication(), at(Calendar.JUNE, 16, 8, 30, 0)));
		// Previous day.
		assertEquals("昨天", TimeUtils.formatTimeString(RuntimeEnvironment.getApplication(), at(Calendar.JUNE, 15, 20, 0, 0)));
		// 13 June 2021 was the Sunday of the same week: the weekday name.
		assertEquals("Sunday", TimeUtils.formatTimeString(RuntimeEnvironment.getApplication(), at(Calendar.JUNE, 13, 9, 0, 0)));
		// Older than the week: the full date.
		assertEquals("2021-05-20", TimeUtils.formatTimeString(RuntimeEnvironment.getApplication(), at(Calendar.MAY, 20, 9, 0, 0)));
		// No 29 February lies between these dates, so 365 days back lands on 16 June 2020.
		long yearAgo = at(Calendar.JUNE, 16, 8, 30, 0) - 365L * 86400000;
		assertEquals("2020-06-16", TimeUtils.formatTimeString(RuntimeEnvironment.getApplication(), yearAgo));
	}
}
