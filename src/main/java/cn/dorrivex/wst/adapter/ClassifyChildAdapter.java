/*
 * Supplies grid cells for third-level catalogue entries, each cell showing the entry's name and,
 * when a URL is present, a network image fetched through the shared image loader. The constructor
 * picks one of two cell layouts by the overseas flag. getView inflates that layout only when no
 * recycled view is offered, injects a Holder from it and keeps the holder in the view's tag for
 * later reuse. A null list yields zero cells, and setData swaps the list and redraws.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.LevelThree;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 分类grid Adapter
 *
 */
public class ClassifyChildAdapter extends BaseAdapter {
	
	private int convertViewResId;
	private Context mContext;
	private ArrayList<LevelThree> levelThrees;

	public ClassifyChildAdapter(Context context, ArrayList<LevelThree> levelThrees){
		this(context, levelThrees, false);
	}
	
	public ClassifyChildAdapter(Context context, ArrayList<LevelThree> levelThrees, boolean isOverseas) {
		this.mContext = context;
		this.levelThrees = levelThrees;
		// The layout is fixed here for the adapter's lifetime; a different flag needs a new
		// adapter.
		convertViewResId = isOverseas ? R.layout.view_overseas_item : R.layout.view_classify_item;
	}

	@Override
	public int getCount() {
		return levelThrees == null ? 0 : levelThrees.size();
	}

	@Override
	public LevelThree getItem(int position) {
		return levelThrees == null ? null : levelThrees.get(position);
	}

	@Override
	public long getItemId(int position) {
		LevelThree item = getItem(position);
		// The item id is the entry's own id, and 0 is returned when there is no list.
		return item == null ? 0 : item.levelThreeId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, convertViewResId, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		LevelThree levelThree = getItem(position);
		if (levelThree != null) {
			holder.text_view.setText(levelThree.levelThreeName);
			if (!TextUtils.isEmpty(levelThree.levelThreeImageUrl)) {
				holder.image_view.setImageUrl(levelThree.levelThreeImageUrl, ImageLoaderHelper.getInstance());
			}
		}
		return convertView;
	}

	/**
	 * Fields are filled by ViewUtils.inject from the annotated ids, so both layouts chosen in the
	 * constructor must contain both ids.
	 */
	public class Holder {
		@ViewInject(R.id.image_view)
		public NetworkImageView image_view;
		@ViewInject(R.id.text_view)
		public TextView text_view;
	}

	/**
	 * The reference is stored as given, and notifyDataSetChanged makes the grid query getCount and
	 * getView again.
	 */
	public void setData(ArrayList<LevelThree> levelThrees) {
		this.levelThrees = levelThrees;
		notifyDataSetChanged();
	}
}
