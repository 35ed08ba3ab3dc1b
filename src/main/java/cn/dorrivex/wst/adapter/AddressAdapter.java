/*
 * List adapter for the receiving-address list, with one inflated row per address and its child
 * views reused through a view holder. getView fills the text fields and marks the default row.
 * setSelectedAddress stores an address id that takes precedence over the stored default flag, then
 * redraws the list. Tapping a row's edit icon reads the Address kept in that icon's tag and opens
 * the edit screen for a result.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.cart.AddressEditActivity;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.Address;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 我的收货地址Adapter
 * 
 */
public class AddressAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<Address> addresses;

	public AddressAdapter(Context context, ArrayList<Address> addresses) {
		this.context = context;
		this.addresses = addresses;
	}

	public int getCount() {
		return addresses == null ? 0 : addresses.size();
	}

	public Address getItem(int position) {
		return addresses == null ? null : addresses.get(position);
	}

	public long getItemId(int position) {
		Address address = getItem(position);
		// -1 stands for no item, which happens only when the list itself is null.
		return address == null ? -1 : address.Id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_address, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Address address = getItem(position);
		// Joins province, city, county and detail with hyphens, so the parts A, B, C and D show as
		// A-B-C-D.
		holder.text_address.setText(String.format("%s-%s-%s-%s", address.Province,
				address.City, address.County, address.DetailedAddress));
		holder.text_receiver_name.setText(context.getString(R.string.format_receiver_name, address.ReceiverName));
		holder.text_mobile.setText(context.getString(R.string.format_mobile, address.Mobile));
		holder.text_address_alias_name.setText(address.AddressAliasName);
		holder.image_address_edit.setTag(address);
		holder.image_address_edit.setOnClickListener(this);

		// -1 means no address was chosen through setSelectedAddress, so each row's IsDefault flag
		// decides the marker. Otherwise only the row whose Id equals the chosen id shows it.
		if (deliveryAddressId != -1) {
			holder.image_is_default.setVisibility(address.Id == deliveryAddressId ? View.VISIBLE : View.GONE);
		} else {
			holder.image_is_default.setVisibility(address.IsDefault ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	/**
	 * Id of the chosen delivery address; it stays -1 until setSelectedAddress is called.
	 */
	private long deliveryAddressId = -1;

	public void setSelectedAddress(long deliveryAddressId) {
		this.deliveryAddressId = deliveryAddressId;
		notifyDataSetChanged();
	}

	public class Holder {
		@ViewInject(R.id.text_receiver_name)
		public TextView text_receiver_name;
		@ViewInject(R.id.text_mobile)
		public TextView text_mobile;
		@ViewInject(R.id.text_address_alias_name)
		public TextView text_address_alias_name;
		@ViewInject(R.id.text_address)
		public TextView text_address;

		@ViewInject(R.id.image_address_edit)
		public ImageView image_address_edit;
		@ViewInject(R.id.image_is_default)
		public ImageView image_is_default;
	}

	public void onClick(View v) {
		// The context must be a BaseActivity, because the edit screen is started through it with
		// request code 0.
		Address address = (Address) v.getTag();
		Intent intent = new Intent(context, AddressEditActivity.class);
		intent.putExtra("address", address);
		((BaseActivity) context).startActivityForResult(intent, 0);
	}
}
