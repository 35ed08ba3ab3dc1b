/*
 * Lists ReturnedGoods records with id, order id, goods name, a status label and two action buttons
 * whose text and handler depend on the status. The status code is reduced modulo 10 both to index
 * the label array passed at construction and to choose the buttons. Each button is tagged with its
 * whole record, so the listeners supplied through the five setters can tell which record was
 * tapped; a listener left unset hides the button it would drive. getView reads the listeners at
 * bind time, so they take effect only on rows bound after they are set. Rows reuse a Holder stored
 * in the row's tag.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.ReturnedGoods;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 退换货申请记录列表
 * 
 * 
 */
public class RecordAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ReturnedGoods> data;
	/**
	 * Labels indexed by Status % 10; it needs an entry for every status digit that occurs.
	 */
	private String[] status;
	private OnClickListener reapplyListener;
	private OnClickListener complaintsListener;
	private OnClickListener editingApplyListener;
	private OnClickListener editingLogisticeListener;
	private OnClickListener revocationApplyListener;

	public RecordAdapter(Context context, ArrayList<ReturnedGoods> data,
			String[] status) {
		this.context = context;
		this.status = status;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public ReturnedGoods getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		ReturnedGoods item = getItem(position);
		return item == null ? -1 : item.Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.view_exchange_record, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ReturnedGoods item = getItem(position);
		if (item != null) {
			holder.text_records_id.setText(String.valueOf(item.Id));
			holder.text_goods_id.setText(String.valueOf(item.OrderId));
			holder.text_goods_name.setText(item.GoodsName);
			try {
				// Example: Status 13 shows status[3]. A digit beyond the array's length throws, is
				// logged, and leaves a recycled row's earlier label in place.
				holder.text_record_status.setText(status[item.Status % 10]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both buttons carry the whole record, and both are made visible first so a row hidden
			// in an earlier bind can show them again.
			holder.text_submit_top.setTag(item);
			holder.text_submit_bottom.setTag(item);
			holder.text_submit_top.setVisibility(View.VISIBLE);
			holder.text_submit_bottom.setVisibility(View.VISIBLE);

			// Same digit as the label; each case decides which of the two buttons stays visible
			// and what it does.
			switch (item.Status % 10) {
			// Digit 0: the top button revokes and the bottom button edits the application, each
			// only if its listener is set.
			case 0:
				// 修改申请
				if (revocationApplyListener != null) {
					holder.text_submit_top
							.setText(R.string.label_revocation_apply);
					holder.text_submit_top
							.setOnClickListener(revocationApplyListener);
				} else {
					holder.text_submit_top.setVisibility(View.GONE);
				}
				if (editingApplyListener != null) {
					holder.text_submit_bottom
							.setText(R.string.label_editing_apply);
					holder.text_submit_bottom
							.setOnClickListener(editingApplyListener);
				} else {
					holder.text_submit_bottom.setVisibility(View.GONE);
				}
				break;
			// Digit 1: the bottom button edits logistics only when HadReceived is set; otherwise
			// both buttons are hidden.
			case 1:
				if (item.HadReceived) {
					holder.text_submit_top.setVisibility(View.GONE);
					if (editingLogisticeListener != null) {
						holder.text_submit_bottom
								.setText(R.string.label_editing_logistics);
						holder.text_submit_bottom
								.setOnClickListener(editingLogisticeListener);
					} else {
						holder.text_submit_bottom.setVisibility(View.GONE);
					}
				} else {
					holder.text_submit_top.setVisibility(View.GONE);
					holder.text_submit_bottom.setVisibility(View.GONE);
				}
				break;
			// Digits 2, 4 and 5 offer no action.
			case 2:
			case 4:
			case 5:
				holder.text_submit_top.setVisibility(View.GONE);
				holder.text_submit_bottom.setVisibility(View.GONE);
				break;
			// Digit 3: only the bottom button shows, leading to complaints when IsSecond is set
			// and to a new application otherwise.
			case 3:
				holder.text_submit_top.setVisibility(View.GONE);
				if (item.IsSecond) {
					if (complaintsListener != null) {
						holder.text_submit_bottom
								.setText(R.string.label_goto_complaints);
						holder.text_submit_bottom
								.setOnClickListener(complaintsListener);
					} else {
						holder.text_submit_bottom.setVisibility(View.GONE);
					}
				} else {
					if (reapplyListener != null) {
						holder.text_submit_bottom
								.setText(R.string.label_reapply);
						holder.text_submit_bottom
								.setOnClickListener(reapplyListener);
					} else {
						holder.text_submit_bottom.setVisibility(View.GONE);
					}
				}
				break;
			// Any other digit leaves both buttons visible, with no text or listener set in this
			// bind.
			default:
				break;
			}
		}

		return convertView;
	}

	public void setData(ArrayList<ReturnedGoods> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<ReturnedGoods> data) {
		if (this.data == null)
			this.data = new ArrayList<ReturnedGoods>();
		// The passed list must be non-null; it is appended to the existing list, which is created
		// empty on first use.
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public void setRevocationApplyListener(OnClickListener revocationApplyListener) {
		// Read in getView, so rows already on screen keep their old buttons until rebound.
		this.revocationApplyListener = revocationApplyListener;
	}

	public void setEditingApplyListener(OnClickListener editingApplyListener) {
		this.editingApplyListener = editingApplyListener;
	}

	public void setEditingLogisticeListener(
			OnClickListener editingLogisticeListener) {
		this.editingLogisticeListener = editingLogisticeListener;
	}

	public void setComplaintsListener(OnClickListener complaintsListener) {
		this.complaintsListener = complaintsListener;
	}

	public void setReapplyListener(OnClickListener reapplyListener) {
		this.reapplyListener = reapplyListener;
	}

	public static class Holder {

		@ViewInject(R.id.text_records_id)
		public TextView text_records_id;

		@ViewInject(R.id.text_goods_id)
		public TextView text_goods_id;

		@ViewInject(R.id.text_goods_name)
		public TextView text_goods_name;

		@ViewInject(R.id.text_record_status)
		public TextView text_record_status;

		@ViewInject(R.id.text_submit_top)
		public TextView text_submit_top;

		@ViewInject(R.id.text_submit_bottom)
		public TextView text_submit_bottom;
	}
}
