/*
 * Wraps the app server's API: each public method sends one POST, through post or, for save,
 * through a hand-built multipart body, then parses the UTF-8 reply with Gson into a model class.
 * open aims a connection at the server base plus a path, with 10-second connect and read timeouts;
 * read checks the status and drains the body; copy moves bytes in 8 KB chunks. Device and user
 * fields are taken from the shared UserModel at call time.
 */
package com.obvetor.cof.engin;

import com.google.gson.Gson;
import com.obvetor.cof.constants.ConstantsValues;
import com.obvetor.cof.model.AdModel;
import com.obvetor.cof.model.Community;
import com.obvetor.cof.model.DevicetokenModel;
import com.obvetor.cof.model.SaveModel;
import com.obvetor.cof.model.ShowlistModel;
import com.obvetor.cof.model.TemplateGood;
import com.obvetor.cof.model.UserModel;
import com.obvetor.cof.model.VesionModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking calls to the app's server (ConstantsValues.getServer()); run them on worker threads.
 * Every call throws on a network failure or a non-2xx answer.
 */
public class HttpUtils {

	private static final int TIMEOUT = 10000;
	private static HttpUtils instance;
	private Gson gson = new Gson();

	private HttpUtils() {
	}

	public static synchronized HttpUtils getInstance() {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	/** 上传设备信息 */
	public DevicetokenModel submit_devicetoken() throws Exception {
		UserModel user = UserModel.getInstance();
		// Null fields in UserModel are sent as empty values by post.
		String json = post("/api/devicetoken", "appversion", user.getAppversion(), "device", user.getDevice(),
				"phonemodel", user.getPhonemodel(), "uuid", user.getUuid());
		return gson.fromJson(json, DevicetokenModel.class);
	}

	/** 启动广告 */
	public AdModel getAdInfo() throws Exception {
		return gson.fromJson(post("/api/ad"), AdModel.class);
	}

	/** 版本更新 */
	public VesionModel vesion_update() throws Exception {
		UserModel user = UserModel.getInstance();
		String json = post("/api/version", "appversion", user.getAppversion(), "device", user.getDevice());
		return gson.fromJson(json, VesionModel.class);
	}

	/** 模板列表 */
	public ShowlistModel show_list() throws Exception {
		return gson.fromJson(post("/api/template/list"), ShowlistModel.class);
	}

	/** 社区列表 */
	public Community community_list(String page) throws Exception {
		return gson.fromJson(post("/api/community/list", "page", page), Community.class);
	}

	/** 点赞 */
	public TemplateGood setTemplateGood(String template_id) throws Exception {
		String json = post("/api/template/good", "template_id", template_id, "openid",
				UserModel.getInstance().getOpenid());
		return gson.fromJson(json, TemplateGood.class);
	}

	/** 上传模板：编辑数据、用户数据、预览图和 Image0..ImageN */
	public SaveModel save(String json, String userData, File previewFile, List<String> fileList) throws Exception {
		// The boundary must not occur inside any part; each part starts with -- and the boundary,
		// and the body ends with -- boundary --.
		String boundary = "----cof" + System.currentTimeMillis();
		HttpURLConnection conn = open("/api/template/save", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		part(out, boundary, "editInfo", json, null);
		part(out, boundary, "userData", userData, null);
		part(out, boundary, "previewImage", null, previewFile);
		// Files go out as Image0, Image1 and so on in list order; a null list sends only the text
		// parts and the preview.
		if (fileList != null) {
			for (int i = 0; i < fileList.size(); i++) {
				part(out, boundary, "Image" + i, null, new File(fileList.get(i)));
			}
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return gson.fromJson(read(conn), SaveModel.class);
	}

	/** 表单 POST，参数为 名,值,名,值... */
	private String post(String path, String... fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Fields come in name,value pairs, and the i + 1 bound drops a trailing name with no
		// value; (page, 2, openid, null) gives page=2&openid=.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = open(path, "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private HttpURLConnection open(String path, String contentType) throws IOException {
		// The server base is read from ConstantsValues on every call, so a changed setting applies
		// to the next request.
		HttpURLConnection conn = (HttpURLConnection) new URL(ConstantsValues.getServer() + path).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		// setDoOutput must be set before getOutputStream can carry a request body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private String read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Any status outside 200 to 299, such as 304 or 500, throws before the body is read.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(in, bos);
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			// disconnect runs both on success and when an error is thrown.
			conn.disconnect();
		}
	}

	/** multipart 的一段：file 为空时写文本 value */
	private void part(OutputStream out, String boundary, String name, String value, File file) throws IOException {
		// Each part opens with its boundary line and a form-data header; a file part adds its file
		// name and an octet-stream type, a text part a UTF-8 text type, and a blank line ends the
		// header.
		String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
		if (file == null) {
			head += "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n";
		} else {
			head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
		}
		out.write(head.getBytes("UTF-8"));
		if (file == null) {
			// A null text value is sent as an empty part.
			out.write((value == null ? "" : value).getBytes("UTF-8"));
		} else {
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
		}
		// The CRLF after the content separates it from the next boundary line.
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
