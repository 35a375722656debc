/*
 * Edits the comment rows of one entry in the static ModelEditActivity.mList, chosen by the
 * "position" extra. initData builds ZamAdapter on that entry's list, and the row listeners write
 * typed text, like toggles and reply picks straight into that shared model. A popup lists names
 * from earlier rows so a row can choose whom it replies to; showPop fills it and its click stores
 * ReleaseName. initPopWindow must run before showPop, because pop is created there. Touching the
 * scroll view dismisses the popup.
 */
package com.obvetor.cof.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvetor.cof.R;
import com.obvetor.cof.base.BaseActivity;
import com.obvetor.cof.base.BeanAdapter;
import com.obvetor.cof.base.ViewHolder;
import com.obvetor.cof.model.MessageModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class ReleaseActivity extends BaseActivity
{
	@ViewInject(R.id.zam_listview)
	private ListView		zam_listview;
	@ViewInject(R.id.scrollview)
	private ScrollView		scrollview;
	/**
	 * Index into ModelEditActivity.mList of the entry whose rows are edited.
	 */
	int						mPosition;
	PopupWindow				pop;
	ListView				release_name_listview;
	ZamAdapter				zamAdapter;
	/**
	 * Names offered in the popup, rebuilt on each showPop; inside ZamAdapter the name list refers
	 * to the adapter's rows instead.
	 */
	List<String>			list		= new ArrayList<String>();
	/**
	 * Row the popup was last opened for, so showPop can tell a second tap on the same row (close)
	 * from a tap on another row (move).
	 */
	int						index;

	@OnClick(
		{ R.id.back, R.id.add_btn })
	private void OnClick(View v)
	{
		switch(v.getId())
		{
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		// Appends a blank row to the shared entry, then refreshes the adapter so it appears.
		case R.id.add_btn:
			addReleaseItem();
			System.out.println(ModelEditActivity.mList.toString());
			zamAdapter.notifyDataSetChanged();
			break;

		}
	}

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_release);
		ViewUtils.inject(this);
	}

	@Override
	protected void initData()
	{
		// Requires the launching intent to carry an int "position" extra.
		mPosition = getIntent().getExtras().getInt("position");
		System.out.println(ModelEditActivity.mList.toString());
		zamAdapter = new ZamAdapter(getApplicationContext(), ModelEditActivity.mList.get(mPosition).list);
		zam_listview.setAdapter(zamAdapter);

		initPopWindow();
		scrollview.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent event)
			{
				// Any new touch on the scroll view closes the popup; returning false lets
				// scrolling go on.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					pop.dismiss();
				}
				return false;
			}
		});
	}

	public void addReleaseItem()
	{
		// A new row starts with no name, content or reply target, and isZan set.
		MessageModel.zanData zData = new MessageModel.zanData();
		zData.Name = null;
		zData.Content = null;
		zData.ReleaseName = null;
		zData.isZan = true;

		ModelEditActivity.mList.get(mPosition).list.add(zData);
	}

	private void initPopWindow()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.release_name_pop, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		release_name_listview = (ListView) view.findViewById(R.id.release_name_listview);
	}

	public void showPop(View parent, int x, int y, final int position)
	{
		// If the popup is open it is closed, then reopened only when a different row was tapped.
		// It is placed 200 px above the tapped view, e.g. a view at screen y 900 puts the popup at
		// 700.
		if(pop.isShowing())
		{
			pop.dismiss();
			if(index != position)
			{
				pop.showAtLocation(parent, Gravity.NO_GRAVITY, x, y - 200);
				pop.update();
			}
		}
		else
		{

			pop.showAtLocation(parent, Gravity.NO_GRAVITY, x, y - 200);
		}
		index = position;
		list.clear();
		// Offers only the non-empty names of rows above the tapped one. Example: rows named A, B,
		// A, then a tap on row 3 collects A, B, A, which the de-duplication reduces to A, B.
		for(int i = 0; i < position; i++)
		{
			if(!StringUtils.isEmpty(ModelEditActivity.mList.get(mPosition).list.get(i).Name) && i != index)
				list.add(ModelEditActivity.mList.get(mPosition).list.get(i).Name);
		}
		List<String> tempList = new ArrayList<String>();

		tempList.clear();
		tempList.addAll(list);
		list.clear();
		list.addAll(removeDuplicate(tempList));
		release_name_listview.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.release_name_item, list));
		release_name_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int p, long arg3)
			{
				// Writes the picked name into the row the popup was opened for, captured as
				// position.
				ModelEditActivity.mList.get(mPosition).list.get(position).ReleaseName = list.get(p);
				zamAdapter.notifyDataSetChanged();
				pop.dismiss();
			}
		});
	}

	/**
	 * LinkedHashSet drops repeats while keeping first-seen order; the list passed in is emptied,
	 * refilled and returned.
	 */
	public static List<String> removeDuplicate(List<String> list)
	{
		Set<String> set = new LinkedHashSet<String>();

		set.addAll(list);
		list.clear();
		list.addAll(set);

		return list;
	}

	public class ZamAdapter extends BeanAdapter<MessageModel.zanData>
	{

		EditText	name, content;
		TextView	del_btn;
		CheckBox	check_zam;
		TextView	check_release_text;
		ImageView	check_release;

		public ZamAdapter(Context context, List<MessageModel.zanData> list)
		{
			super(context, list);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder hvh = ViewHolder.get(context, position, convertView, parent, R.layout.zam_list_item);
			//解决数据错乱bug
			if(parent.getChildCount() == position)
			{
				name = hvh.getView(R.id.edit_name);
				content = hvh.getView(R.id.edit_content);

				del_btn = hvh.getView(R.id.del_btn);
				check_release = hvh.getView(R.id.check_release);
				check_zam = hvh.getView(R.id.check_zam);
				check_release_text = hvh.getView(R.id.check_release_text);
				check_release.setVisibility(View.VISIBLE);
				check_release_text.setVisibility(View.VISIBLE);
				check_release_text.setTag(position);
				// Row 0 cannot reply to anyone, so its reply icon and label are hidden; its delete
				// button is hidden below as well.
				if(position == 0)
				{
					check_release.setVisibility(View.GONE);
					check_release_text.setVisibility(View.GONE);
				}

				// No reply target shows the unchecked icon and default label; otherwise the
				// checked icon shows with the target's name.
				if(StringUtils.isEmpty(list.get(position).ReleaseName))
				{
					check_release.setImageResource(R.drawable.checkbox_normal);
					check_release_text.setText("回复");
				}
				else
				{
					check_release.setImageResource(R.drawable.checkbox_checked);
					check_release_text.setText(list.get(position).ReleaseName);
				}
				// The position tag lets TextChangeListener check that the field still belongs to
				// this row before writing.
				name.setTag(position);
				content.setTag(position);
				check_zam.setChecked(list.get(position).isZan);
				check_zam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
					{
						ModelEditActivity.mList.get(mPosition).list.get(position).isZan = isChecked;
					}
				});

				check_release.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// With no reply target, a tap opens the name popup at the icon's screen
						// position; with one set, a tap clears it.
						if(StringUtils.isEmpty(list.get(position).ReleaseName))
						{
							int[] location = new int[2];
							v.getLocationOnScreen(location);

							int x = location[0];
							int y = location[1];

							showPop(v, x, y, position);
						}
						else
						{
							list.get(position).ReleaseName = null;
							notifyDataSetChanged();
						}
					}
				});

				del_btn.setVisibility(View.VISIBLE);
				if(position == 0)
					del_btn.setVisibility(View.GONE);

				del_btn.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						// Removes the row from the adapter's list and redraws the remaining rows.
						list.remove(position);
						notifyDataSetChanged();
					}
				});
				if(!StringUtils.isEmpty(list.get(position).Name))
					name.setText(list.get(position).Name);
				if(!StringUtils.isEmpty(list.get(position).Content))
					content.setText(list.get(position).Content);

				// Type 3 writes the Name field and type 4 writes Content.
				name.addTextChangedListener(new TextChangeListener(3, position, name));
				content.addTextChangedListener(new TextChangeListener(4, position, content));
			}
			return hvh.getConvertView();
		}

		/**
		 * Copies edited text into the model row at position, but only while the view's tag still
		 * equals that position.
		 */
		public class TextChangeListener implements TextWatcher
		{
			int	type;
			int	position;
			View	view;

			public TextChangeListener(int type, int position, View view)
			{
				this.type = type;
				this.position = position;
				this.view = view;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				switch(type)
				{
				case 3:
					// The tag is turned into an int through its string form before it is compared
					// with position.
					if(Integer.valueOf(view.getTag() + "") == position)
						ModelEditActivity.mList.get(mPosition).list.get(position).Name = s.toString();
					break;
				case 4:
					if(Integer.valueOf(view.getTag() + "") == position)
						ModelEditActivity.mList.get(mPosition).list.get(position).Content = s.toString();
					break;
				}
			}
		}
	}
}
