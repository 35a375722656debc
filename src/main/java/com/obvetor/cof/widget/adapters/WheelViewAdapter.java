package com.obvetor.cof.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface. <br>
 * <br>
 * WheelView数据处理接口（类似listview中的BaseAdapter）
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count <br>
	 * 获取单元项数量
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Get a View that displays the data at the specified position <br>
	 * in the current Wheel View <br>
	 * <br>
	 * 
	 * @param index  the item index <br>
     *               位置索引
	 * @param convertView  the old view to reuse if possible <br>
	 *                     复用view
	 * @param parent  the parent that this view will eventually be attached to <br>
	 *                父视图（WheelView）
	 * @return the wheel item View or null
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Get a View that displays an empty wheel item placed before the first or after the last one. <br>
	 * 在第一个和最后一个位置返回一个view或则空的view<br>
	 * 
	 * @param convertView  the old view to reuse if possible
	 * @param parent  the parent that this view will eventually be attached to
	 * @return the empty item View or null
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * Register an observer that is called when changes happen to the data used by this adapter. <br>
	 * 注册数据集观察者
	 * 
	 * @param observer  the object that gets notified when the data set changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}. <br>
	 * 解除注册数据集观察者
	 * @param observer  the object to unregister.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
