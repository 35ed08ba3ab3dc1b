/*
 * Binds Activities records to rows with a round image and a title. The Type given to the
 * constructor decides which fields are read. Commodity uses Title and an id parsed from
 * Description1, Shop uses ShopName and ShopId, and any other type uses MarketName and MarketId.
 * getItemId and getView switch on the same type, so a row's id and title always come from the same
 * kind of entity.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.Activities;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.NumberFormatHelper;
import cn.dorrivex.wst.widget.CircleImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 列表适配器
 * 
 */
public class HotAdapter extends BaseAdapter {
	
	/** The context. */
	private Context context;
	
	/** The activities. */
	private List<Activities> activities;
	
	/** The type. */
	private Type type;

	/**
	 * Instantiates a new hot adapter.
	 *
	 * @param context the context
	 * @param activities the activities
	 * @param type the type
	 */
	public HotAdapter(Context context, List<Activities> activities, Type type){
		this.context = context;
		this.activities = activities;
		this.type = type;
	}
	
	/**
	 * Instantiates a new hot adapter.
	 *
	 * @param context the context
	 */
	public HotAdapter(Context context){
		// This constructor leaves both activities and type null, so getCount returns 0 and no row
		// is ever bound.
		this.context = context;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return activities == null ? 0 : activities.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Activities getItem(int position) {
		return activities == null ? null : activities.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Stays -1 when there is no item at the position.
		long id = -1;
		Activities activity = getItem(position);
		if(activity != null){
			switch (type) {
			case Commodity:
				// For goods, the id arrives as text in Description1 and is turned into a long by
				// NumberFormatHelper.
				id = NumberFormatHelper.parseLong(activity.Description1);
				break;
	
			case Shop:
				id = activity.ShopId;
				break;
	
			default:
				id = activity.MarketId;
				break;
			}
		}
		return id;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.view_hot, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);

			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		Activities activity = getItem(position);
		// The image is set the same way for every type; only the field used for the title changes.
		if(activity != null){
			holder.image.setImageUrl(activity.Image, ImageLoaderHelper.getInstance());
			switch (type) {
			case Commodity:
				holder.title.setText(activity.Title);
				break;
	
			case Shop:
				holder.title.setText(activity.ShopName);
				break;
	
			default:
				holder.title.setText(activity.MarketName);
				break;
			}
		}
		return convertView;
	}

	/**
	 * The Class Holder.
	 */
	public static class Holder {
		
		/** The image. */
		@ViewInject(R.id.image)
		public CircleImageView image;
		
		/** The title. */
		@ViewInject(R.id.title)
		public TextView title;
	}

}
