/*
 * Checks that MyWebView enables the wide viewport both when built from code and when built with an
 * empty attribute set, as when it is inflated from a layout.
 */
package com.lanlavia.lib.view.web;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

	@Test
	public void usesTheWideViewportBuiltInCodeOrFromALayout() {
		assertTrue(new MyWebView(RuntimeEnvironment.getApplication()).getSettings().getUseWideViewPort());
		assertTrue(new MyWebView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build()).getSettings().getUseWideViewPort());
	}
}
