package com.obvetor.cof.widget;

/**
 * Text-based wheel data source: a count, the string at each index, and a maximum length where -1
 * means use the default width.
 */
public interface WheelAdapter {
	/**
	 * Gets items count 获得项的个数多少
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item by index. 由索引得到Wheel项
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width. 获得最大项目长度。它是用来确定Wheel的宽度
	 * 
	 * If -1 is returned, there will be used the default wheel width. 如果返回-1，将适用于缺省的Wheel的宽度
	 * 
	 * @return the maximum item length or -1
	 */
	public int getMaximumLength();
}
