/*
 * Envelope for version data. Every Data field, needupdate and open_all included, is a String that
 * callers must interpret.
 */
package com.obvetor.cof.model;

import java.io.Serializable;

public class VesionModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public class Data implements Serializable {
		public String version;
		public String needupdate;
		public String changelog;
		public String url;
		public String open_all;
	}

	public String code;
	public String msg;
	public Data data;
	public boolean result;
}
