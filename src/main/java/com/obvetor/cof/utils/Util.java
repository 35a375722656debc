/*
 * Turns a bitmap into PNG bytes.
 */
package com.obvetor.cof.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/** 位图压缩为 PNG 字节（微信缩略图用） */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycling comes after compress, once the bytes are already in the stream.
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
