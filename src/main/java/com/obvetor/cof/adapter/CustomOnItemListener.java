/*
 * Callback that reports a click on a view together with its item position.
 */
package com.obvetor.cof.adapter;

import android.view.View;

public interface CustomOnItemListener {
	public void onCustomItemClick(View view, int position);
}
