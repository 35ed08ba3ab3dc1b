package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import cn.dorrivex.wst.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 *动态添加分组的选项卡
 */
public class GroupNameAdapter extends BaseAdapter {
	
	/** The context. */
	private Context context;
	
	/**
	 * RadioButton列表.
	 */
	private ArrayList<SoftReference<RadioButton>> views;
	
	/**
	 * 要显示的数据
	 */
	private ArrayList<String> data;
	
	/** The listener. */
	private View.OnClickListener listener;

	/**
	 * Instantiates a new group name adapter.
	 *
	 * @param context the context
	 * @param data the data
	 * @param listener the listener
	 */
	public GroupNameAdapter(Context context, ArrayList<String> data,View.OnClickListener listener) {
		super();
		this.context = context;
		this.data = data;
		this.listener = listener;
		// Buttons are held through SoftReference, so the garbage collector may clear them under
		// memory pressure. getView then inflates a replacement.
		views = new ArrayList<SoftReference<RadioButton>>();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public RadioButton getItem(int position) {
		// Null when no button has been created yet, or when its reference has been cleared.
		return views.size() > 0 ? views.get(position).get() : null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RadioButton radioButton = null;
		// Asking for a position with no cached button throws, and the exception is treated as a
		// cache miss.
		try {
			radioButton = views.get(position).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (radioButton == null) {
			radioButton = (RadioButton) View.inflate(context,
					R.layout.view_group_name, null);
			// Appended rather than stored at the position, so the list index equals the position
			// only when positions are first requested in ascending order.
			views.add(new SoftReference<RadioButton>(radioButton));// 加入到列表中
			radioButton.setOnClickListener(listener);// 设置点击事件
			
			radioButton.setText(data.get(position));//动态添加数据
		}
		return radioButton;
	}

}
