/*
 * Carries a decoded bitmap with the display size computed for it.
 */
package com.obvetor.cof.model;

import android.graphics.Bitmap;

public class MyBitMapBean {
	public Bitmap bitmap;
	public int bitWidth;
	public int bitHeight;
}
