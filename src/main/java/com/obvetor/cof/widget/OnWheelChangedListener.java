package com.obvetor.cof.widget;

/**
 * Wheel changed listener interface. <br>
 * <br>
 * The onChanged() method is called whenever current wheel positions is changed: <br>
 * 滚轮变换监听接口
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel
	 *            the wheel view
	 * @param oldValue
	 *            the old value of current item
	 * @param newValue
	 *            the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
