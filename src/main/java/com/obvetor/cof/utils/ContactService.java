/*
 * Hashes strings with MD5 and keeps a disk cache of downloaded images, keyed by the hash of their
 * URL.
 */
package com.obvetor.cof.utils;

import com.lanlavia.lib.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class ContactService {

	/** MD5，32 位小写十六进制 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes a negative byte print as two hex digits: -1 gives ff,
				// not ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Java requires MD5 and UTF-8 on every platform, so any failure here is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Downloads the image once into the bitmap cache dir (name = MD5 of the url + ".jpg") and
	 * returns the local path; an existing file is reused.
	 */
	public static String getImageURI(String url) throws Exception {
		File file = new File(FileUtils.getCustomDir("bitmap") + MD5(url) + ".jpg");
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// Only status 200 counts; any other, such as 204, throws before a file is written.
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// Writing to a .tmp file and then renaming it keeps a broken download from sitting
			// under the final name, which the existence check would take as a finished image.
			File tmp = new File(file.getPath() + ".tmp");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			if (!tmp.renameTo(file)) {
				throw new IOException("rename failed: " + file);
			}
		} finally {
			conn.disconnect();
		}
		return file.getAbsolutePath();
	}
}
