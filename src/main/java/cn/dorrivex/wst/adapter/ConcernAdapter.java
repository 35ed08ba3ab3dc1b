/*
 * Shows followed commodities, shops or markets, chosen by the Type given at construction, with a
 * name, description, image, cancel button and selection check box for each. The caller's click and
 * check listeners are attached once when a row is inflated. Each bind then stores the current item
 * in those views' tags so the shared listeners can tell which row fired. The type also fixes how
 * the description is styled and formatted in every row.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.Concern;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.NumberFormatHelper;
import cn.dorrivex.wst.helper.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 关注
 *
 */
public class ConcernAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Concern> data;
	private View.OnClickListener listener;
	/**
	 * Selects both the description styling at inflation and its formatting at each bind.
	 */
	private Type type;
	private CompoundButton.OnCheckedChangeListener selectListener;

	public ConcernAdapter(Context context, Type type, ArrayList<Concern> data, View.OnClickListener listener, CompoundButton.OnCheckedChangeListener selectListener) {
		this.context = context;
		this.type = type;
		this.data = data;
		this.listener = listener;
		this.selectListener = selectListener;
	}

	public static class Holder {
		@ViewInject(R.id.text_cancel_concern)
		public TextView text_cancel_concern;

		@ViewInject(R.id.text_description)
		public TextView text_description;

		@ViewInject(R.id.image_concern)
		public NetworkImageView image_concern;

		@ViewInject(R.id.text_name)
		public TextView text_name;

		@ViewInject(R.id.check_select)
		public CheckBox check_select;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Concern getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		Concern item = getItem(position);
		return item == null ? -1 : item.Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_concern, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			// Styling is applied only at inflation; this holds because the type never changes, so
			// every recycled row already carries it.
			if (type == Type.Commodity) {
				holder.text_description.setGravity(Gravity.RIGHT);
				holder.text_description.setTextColor(0xFFE54C3C);
				holder.text_description.setTextSize(20);
			}
			holder.text_cancel_concern.setOnClickListener(listener);
			holder.check_select.setOnCheckedChangeListener(selectListener);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Concern concern = getItem(position);
		if (concern != null) {
			// The concern id in the tag tells the cancel listener which item to act on.
			holder.text_cancel_concern.setTag(concern.Id);

			// The check box tag holds the whole Concern, so the select listener receives the item
			// itself.
			holder.check_select.setTag(concern);
			// The listener is already attached, so when a recycled box's state differs from
			// isSelect, setChecked calls selectListener during binding.
			holder.check_select.setChecked(concern.isSelect);

			holder.text_name.setText(concern.Name);
			switch (type) {
				case Commodity:
					// For commodities the description is parsed as a number and shown as a money
					// amount.
					holder.text_description.setText(StringHelper.formatMoney(NumberFormatHelper.parseDouble(concern.Description)));
					break;
				case Shop:
					// For shops the description is placed into the shopkeeper format string.
					holder.text_description.setText(context.getString(R.string.format_shopkeeper, concern.Description));
					break;
				case Market:
					holder.text_description.setText(concern.Description);
					break;
			}

			if (concern.Image.startsWith("http://"))
				holder.image_concern.setImageUrl(concern.Image, ImageLoaderHelper.getInstance());
			else // a recycled row must not keep the previous concern's picture
				holder.image_concern.setImageUrl(null, ImageLoaderHelper.getInstance());
		}
		return convertView;
	}
}
