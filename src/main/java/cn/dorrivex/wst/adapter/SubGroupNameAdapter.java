/*
 * Lists sub-goods rows, each with an optional value label, a stock count and a quantity editor
 * with minus and plus buttons. Quantities are kept outside the adapter through
 * OnNumberChangeLisetner: getView reads each one with getNumber, and both typing and button taps
 * report changes with onChange. Each button's tag points to its row's EditText, and the EditText's
 * tag points to the currently bound GroupItems. Because of this, one shared click listener and one
 * watcher per inflated row always act on the item the row shows now.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.GroupItems;
import cn.dorrivex.wst.helper.NumberFormatHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class SubGroupNameAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GroupItems> data;
	/**
	 * getView calls getNumber without a null check, so this must be non-null before any row is
	 * drawn. The other callbacks check for null.
	 */
	private OnNumberChangeLisetner lisetner;

	public SubGroupNameAdapter(Context context, ArrayList<GroupItems> data, OnNumberChangeLisetner lisetner) {
		this.context = context;
		this.data = data;
		this.lisetner = lisetner;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public GroupItems getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		GroupItems item = getItem(position);
		// A missing item yields id -1.
		return item == null ? -1 : item.SubGoodsId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_sub_group_name, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);

			// The watcher is attached only when the view is inflated. It looks up the item through
			// the EditText's tag each time it fires, so it follows the row through recycling.
			holder.edit_goods_number.addTextChangedListener(new NumberTextWatcher(holder.edit_goods_number));
			holder.image_minus.setOnClickListener(numberListener);
			holder.image_plus.setOnClickListener(numberListener);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GroupItems item = getItem(position);
		if (item != null) {
			// Only an exact empty string hides the label. A null value goes to the visible branch.
			if ("".equals(item.SubGroupValue)) {
				holder.text_sub_group_value.setVisibility(View.GONE);
			} else {
				holder.text_sub_group_value.setVisibility(View.VISIBLE);
				holder.text_sub_group_value.setText(item.SubGroupValue);
			}
			holder.text_stock_number.setText(String.valueOf(item.StockNumber));

			holder.image_minus.setTag(holder.edit_goods_number);
			holder.image_plus.setTag(holder.edit_goods_number);
			// This tag must be set before the setText below. That setText fires NumberTextWatcher,
			// which reads the tag to decide which SubGoodsId to report.
			holder.edit_goods_number.setTag(item);
			
			String goodsNumber = String.valueOf(lisetner.getNumber(item.SubGoodsId));
			holder.edit_goods_number.setText(goodsNumber);
		}
		return convertView;
	}

	public View.OnClickListener numberListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EditText edit_goods_number = (EditText) v.getTag();
			GroupItems groupItems = (GroupItems) edit_goods_number.getTag();
			// Minus stops at 0 and plus stops at StockNumber. For example, with stock 3 and a
			// shown value of 3, plus leaves it at 3.
			long number = NumberFormatHelper.parseLong(edit_goods_number.getText().toString());
			switch (v.getId()) {
			case R.id.image_minus:
				if (number > 0) {
					--number;
				}
				break;
			case R.id.image_plus:
				if (number < groupItems.StockNumber) {
					++number;
				}
				break;
			}
			// setText also runs NumberTextWatcher, which reports this number through onChange
			// before the explicit call below runs.
			edit_goods_number.setText(String.valueOf(number));
			if (lisetner != null) {
				lisetner.onChange(groupItems.SubGoodsId, number);
			}
		}
	};

	public static class Holder {
		@ViewInject(R.id.text_sub_group_value)
		public TextView text_sub_group_value;
		@ViewInject(R.id.text_stock_number)
		public TextView text_stock_number;
		@ViewInject(R.id.image_minus)
		public ImageView image_minus;
		@ViewInject(R.id.edit_goods_number)
		public EditText edit_goods_number;
		@ViewInject(R.id.image_plus)
		public ImageView image_plus;
	}


	/**
	 * The implementer owns the quantity per subGoodsId: onChange stores it and getNumber returns
	 * it for display.
	 */
	public interface OnNumberChangeLisetner {
		public void onChange(long subGoodsId, long number);
		
		public long getNumber(long subGoodsId);
	}
	
	private class NumberTextWatcher implements TextWatcher {

		private EditText editText;

		public NumberTextWatcher(EditText editText) {
			this.editText = editText;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			GroupItems groupItems = (GroupItems) editText.getTag();
			long number = NumberFormatHelper.parseLong(s.toString());
			// Clamp the entered amount to the available stock
			if (number > groupItems.StockNumber) {
				// Replacing the text re-enters onTextChanged with the clamped value, which passes
				// the check and is reported. For example, typing 12 with stock 5 turns the text
				// into 5. Only the upper bound is enforced here; the floor of 0 comes only from
				// the minus button.
				editText.setText(String.valueOf(groupItems.StockNumber));
				number = groupItems.StockNumber;
			}
			if (lisetner != null) {
				lisetner.onChange(groupItems.SubGoodsId, number);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
