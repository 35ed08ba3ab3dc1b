/*
 * Shows goods reviews as list rows. Each row has the reviewer's round avatar, nickname, star
 * score, comment text and time, plus a follow-up comment block that is shown or hidden per review.
 * The list passed to the constructor is read in place by getCount, getItem and getView. Row views
 * are recycled through the Holder stored as each view's tag, so every bind sets the follow-up
 * block's visibility explicitly.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.GoodsEvaluate;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.widget.CircleImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * The Class GoodsEvaluateAdapter.
 */
public class GoodsEvaluateAdapter extends BaseAdapter {

	/** The context. */
	private Context context;

	/** The data. */
	private ArrayList<GoodsEvaluate> data;

	/**
	 * Instantiates a new goods evaluate adapter.
	 *
	 * @param context the context
	 * @param data the data
	 */
	public GoodsEvaluateAdapter(Context context, ArrayList<GoodsEvaluate> data) {
		this.context = context;
		// The list is stored as given, not copied, so later changes the caller makes to it appear
		// once notifyDataSetChanged is called.
		this.data = data;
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
	public GoodsEvaluate getItem(int position) {
		return data == null ? null : data.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		GoodsEvaluate goodsEvaluate = getItem(position);
		// The row id is the reviewer's UserId, not an id of the review, so two reviews by one user
		// get the same id. A missing item gives -1.
		return goodsEvaluate == null ? -1 : goodsEvaluate.UserId;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_goods_evaluate, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);

			convertView.setTag(holder);

			// The placeholder avatar is set only once, when the row is first inflated. Recycled
			// rows keep it, so it applies to every later bind of that view.
			holder.image_head.setDefaultImageResId(R.drawable.head_default);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GoodsEvaluate goodsEvaluate = getItem(position);
		if (goodsEvaluate != null) {
			holder.image_head.setImageUrl(goodsEvaluate.Image, ImageLoaderHelper.getInstance());
			holder.text_nickey_name.setText(goodsEvaluate.NickeyName);
			holder.rating_evaluate_score.setRating(goodsEvaluate.EvaluateScore);
			// Full-width commas in the comment are replaced by an ASCII comma and a space, so
			// "A，B" becomes "A, B".
			holder.text_comments.setText(goodsEvaluate.Comments.replaceAll("，", ", "));
			holder.text_evaluate_time.setText(goodsEvaluate.EvaluateTime);
			// The follow-up block is shown unless AddEvaluateTime is exactly the empty string, so
			// a null time also shows it. Both branches set visibility because a recycled row may
			// still have the previous review's state.
			if(!"".equals(goodsEvaluate.AddEvaluateTime)) {
				holder.layout_add_comments.setVisibility(View.VISIBLE);
				holder.text_add_evaluate.setText(goodsEvaluate.AddEvaluateDatails.replaceAll("，", ", "));
				holder.text_add_evaluate_time.setText(goodsEvaluate.AddEvaluateTime);
			} else {
				holder.layout_add_comments.setVisibility(View.GONE);
			}
		}

		return convertView;
	}


	/**
	 * The Class Holder.
	 */
	public static class Holder {

		/** The image_head. */
		@ViewInject(R.id.image_head)
		public CircleImageView image_head;

		/** The text_nickey_name. */
		@ViewInject(R.id.text_nickey_name)
		public TextView text_nickey_name;

		/** The rating_evaluate_score. */
		@ViewInject(R.id.rating_evaluate_score)
		public RatingBar rating_evaluate_score;

		/** The text_comments. */
		@ViewInject(R.id.text_comments)
		public TextView text_comments;

		/** The text_evaluate_time. */
		@ViewInject(R.id.text_evaluate_time)
		public TextView text_evaluate_time;

		/** The layout_add_comments. */
		@ViewInject(R.id.layout_add_comments)
		public LinearLayout layout_add_comments;

		/** The text_add_evaluate. */
		@ViewInject(R.id.text_add_evaluate)
		public TextView text_add_evaluate;

		/** The text_add_evaluate_time. */
		@ViewInject(R.id.text_add_evaluate_time)
		public TextView text_add_evaluate_time;
	}
}
