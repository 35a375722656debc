package com.obvetor.cof.model;

/**
 * Reply to the device registration; data.device_id is the server's id for this device.
 */
public class DevicetokenModel {

	public class Data {
		public String device_id;
	}

	public String code;
	public String msg;
	public boolean result;
	/**
	 * Null when the reply has no data field. Check before reading device_id.
	 */
	public Data data;
}
