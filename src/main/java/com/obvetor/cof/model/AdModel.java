package com.obvetor.cof.model;

import java.util.List;

/**
 * Reply to the ad request; data.list holds the ads, the first one is shown on the splash screen.
 */
public class AdModel {

	public class Data {
		public List<Ad> list;

		public List<Ad> getList() {
			return list;
		}

		@Override
		public String toString() {
			return "Data [list=" + list + "]";
		}
	}

	public class Ad {
		public String image;
		public String url;

		public String getImage() {
			return image;
		}

		public String getUrl() {
			return url;
		}

		@Override
		public String toString() {
			return "Ad [image=" + image + ", url=" + url + "]";
		}
	}

	/**
	 * Filled by Gson. data is null when the reply lacks it, so check before getList.
	 */
	public String code;
	public String msg;
	public boolean result;
	public Data data;

	public boolean getResult() {
		return result;
	}

	public Data getData() {
		return data;
	}

	@Override
	public String toString() {
		return "AdModel [code=" + code + ", msg=" + msg + ", result=" + result
				+ ", data=" + data + "]";
	}
}
