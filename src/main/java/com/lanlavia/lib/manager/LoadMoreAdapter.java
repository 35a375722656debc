/*
 * Adapts a list for an AbsListView and adds one extra footer row that loads more items in the
 * background. getView binds normal rows through the subclass's getView(holder, data). When the
 * footer is drawn and isLoadMore() is true, loadMore shows the spinner and starts a LoadMoreTask
 * on the long pool, unless one is already running. The task calls onLoadMoreData, then posts back
 * to the main thread to record the state, update the footer and append any items. A footer click
 * after an error retries the load when the network is up; other clicks go to onNormalItemClick.
 */
package com.lanlavia.lib.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanlavia.lib.utils.NetUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.mylibrary.R;

import java.util.List;

public abstract class LoadMoreAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {
	private static final int TYPE_NORMAL_ITEM = 0;
	private static final int TYPE_LOAD_MORE = 1;

	private static final int STATE_LOADING = 0;
	private static final int STATE_ERROR = 1;
	private static final int STATE_EMPTY = 2;
	private LoadMoreTask mLoadMoreTask;
	/**
	 * Set only by a finished LoadMoreTask and starts at 0, which is STATE_LOADING; onItemClick
	 * reads it to decide whether a footer click retries.
	 */
	private int mCurrentState;
	
	/** 用于计算ListView头部数量 */
	private AbsListView mListView;
	private int mLayoutId;

	protected List<T> mList;
	
	public LoadMoreAdapter(AbsListView listView,List<T> list, int layoutId){
		this.mListView = listView;
		this.mList = list;
		this.mLayoutId = layoutId;

		listView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		// One extra row for the footer, so an empty list gives a count of 1, the footer alone,
		// while a null list gives 0 and shows no footer.
		return mList != null ? mList.size() + 1 : 0;
	}

	@Override
	public T getItem(int position) {
		return mList != null && mList.size() > 0 ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// BaseAdapter reports one type by default, so this gives 2, letting the list recycle
		// footer views and item views separately.
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The last position is always the footer; e.g. with 5 items getCount() is 6 and position 5
		// is TYPE_LOAD_MORE.
		return getCount() - 1 == position ? TYPE_LOAD_MORE : TYPE_NORMAL_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderManager holder;
		if (getItemViewType(position) == TYPE_LOAD_MORE) {

			holder = HolderManager.get(position, convertView, parent, R.layout.view_load_more);

			// Drawing the footer is what starts loading, so scrolling it into view requests the
			// next page.
			if (isLoadMore()) {
				//需要加载更多数据 
				loadMore(holder);
			} else {
				//不需要加载更多数据
				changeState(STATE_EMPTY, holder);
			}
		} else {

			holder = HolderManager.get(position, convertView, parent, mLayoutId);

			getView(holder, getItem(position));
		}
		return holder.getConvertView();
	}

	private void loadMore(HolderManager holder) {
		changeState(STATE_LOADING, holder);
		// A running task is never replaced; redrawing the footer while it loads only sets the
		// spinner again.
		if (mLoadMoreTask == null) {
			mLoadMoreTask = new LoadMoreTask(holder);
			ThreadManager.getLongPool().execute(mLoadMoreTask);
		}
	}

	class LoadMoreTask implements Runnable{
		private HolderManager holder;
		
		public LoadMoreTask(HolderManager holder){
			this.holder = holder;
		}
		
		@Override
		public void run() {
			int state = STATE_ERROR;//默认为是错误状态
			List<T> loadMoreData = null;
			// Any exception, from onLoadMoreData or from the sleep, is swallowed and leaves state
			// at STATE_ERROR and loadMoreData null.
			try {
				long startTime = System.currentTimeMillis();
				
				loadMoreData = onLoadMoreData();
				
				long endTime = System.currentTimeMillis();
				// When loading took under 3000 ms the thread sleeps a further full 3000 ms, so a
				// 500 ms load keeps the footer up for about 3500 ms.
				if (endTime - startTime < 3000) {
					Thread.sleep(3000);
				}
				
				// A non-empty result reports STATE_LOADING; the notifyDataSetChanged below redraws
				// the footer, which can start the next load.
				if (loadMoreData == null || loadMoreData.size() == 0) {
					//表示没有更多数据
					state = STATE_EMPTY;
				} else {
					//表示加载数据成功
					state = STATE_LOADING;
				}
			} catch (Exception e) {
			}
			final  int currentState = state;
			final  List<T> temp = loadMoreData;
			// The footer views and mList are touched only on the main thread, where getView reads
			// them.
			UI.runInMainThread(new Runnable() {
				@Override
				public void run() {
					// Cleared here with the result, so no new load begins while it is pending.
					mLoadMoreTask = null;
					mCurrentState = currentState;
					changeState(currentState, holder);
					if (currentState == STATE_ERROR) {
						UI.showToastSafe("网络不给力");
					}
					
					// temp is null after an error; an empty list adds nothing but still causes a
					// redraw.
					if (temp != null) {
						mList.addAll(temp);
						notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	/**
	 * 改变状态
	 */
	private void changeState(int state, HolderManager holder) {
		// R.layout.view_load_more must hold both ids, and both views must be LinearLayouts for
		// these casts.
		LinearLayout loadMore = (LinearLayout) holder.getView(R.id.layout_load_more);
		LinearLayout loadError = (LinearLayout) holder.getView(R.id.layout_load_error);
		switch (state) {
		case STATE_LOADING:
			//状态-加载中
			loadMore.setVisibility(View.VISIBLE);
			loadError.setVisibility(View.GONE);
			break;
		case STATE_ERROR:
			//状态-错误
			loadMore.setVisibility(View.GONE);
			loadError.setVisibility(View.VISIBLE);
			break;
		case STATE_EMPTY:
			//所有数据加载完毕
			loadMore.setVisibility(View.GONE);
			loadError.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 是否需要加载更多,需要返回true,否则返回false
	 * @return
	 * 
	 */
	protected boolean isLoadMore() {
		// Returning false keeps the footer in its empty state; subclasses return true while more
		// pages exist.
		return false;
	}

	/**
	 * 返回更多的数据
	 * @return
	 * @throws Exception
	 */
	protected List<T> onLoadMoreData() throws Exception{
		// Runs on a pool thread. Null or an empty list marks the end of data, and a thrown
		// exception marks an error.
		return null;
	}
	
	/**
	 * 返回BaseAdapter的getView的参数
	 * @param holder
	 * @param data
	 */
	protected abstract void getView(HolderManager holder, T data);

	protected void onNormalItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		//由于增加了header和footer造成错位
		if (mListView instanceof ListView) {
			// Click positions count ListView headers but adapter positions do not; e.g. with one
			// header, a click at 3 maps to item 2.
			int headerViewsCount = ((ListView) mListView).getHeaderViewsCount();
			position -= headerViewsCount;
		}
		
		if (getItemViewType(position) == TYPE_LOAD_MORE) {

			if (mCurrentState == STATE_ERROR) {
				//点击加载更多
				if (!NetUtils.isConnected()) {
					UI.showToastSafe("网络不给力");
					return;
				}
				
				// The clicked footer view becomes the holder, so the retry updates the row on
				// screen.
				HolderManager holder = HolderManager.get(position, view, parent, R.layout.view_load_more);
				loadMore(holder);
			}
		} else {
			onNormalItemClick(parent, view, position,id);
		}
	}
}
