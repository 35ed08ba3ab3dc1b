/*
 * Lists catalogue rows, each showing an image and a name. The level of the catalogue decides the
 * row's look: up to level 2 it shows the image from the network, and deeper levels hide the image
 * and show a gray link arrow instead. Rows are recycled through a Holder kept in the view tag, so
 * every branch resets what the other branch changed.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.Catalogue;
import cn.dorrivex.wst.helper.ImageLoaderHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 右侧分类Adapter
 * 
 */
public class CatalogueAdapter extends BaseAdapter {
	private Context context;
	private List<Catalogue> catalogues;

	public CatalogueAdapter(Context context, List<Catalogue> catalogues) {
		this.context = context;
		this.catalogues = catalogues;
	}

	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row then.
		return catalogues == null ? 0 : catalogues.size();
	}

	public Catalogue getItem(int position) {
		// Returns null only when there is no list; a position outside the list still throws from
		// List.get.
		return catalogues == null ? null : catalogues.get(position);
	}

	public long getItemId(int position) {
		// The row id is the catalogue's Id, which callers can read back in item-click callbacks.
		Catalogue item = getItem(position);
		// -1 stands for "no item" when there is no list.
		return item == null ? -1 : item.Id;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		Holder holder;
		if (contentView == null) {
			// Inflated once per row view and then recycled; the Holder is injected from the same
			// layout.
			contentView = View.inflate(context, R.layout.layout_catalogues, null);
			holder = new Holder();
			ViewUtils.inject(holder, contentView);
			contentView.setTag(holder);
		} else {
			holder = (Holder) contentView.getTag();
		}
		Catalogue catalogue = getItem(position);
		if (catalogue != null) {
			/**
			 * 当分类等级超过2级时，不显示图片
			 */
			if (catalogue.Level>2) {
				// Example: a level-3 catalogue hides the image and shows the link_gray arrow on
				// the right of the name, while a level-2 one takes the else branch.
				holder.image.setVisibility(View.GONE);
				holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.link_gray), null);
			} else {
				// A recycled row may come from a level-3 catalogue.
				holder.image.setVisibility(View.VISIBLE);
				// Removes an arrow left by a deeper row whose view is being reused.
				holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				// A failed image load is logged so one row cannot break the whole list.
				try {
					holder.image.setImageUrl(catalogue.Image, ImageLoaderHelper.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The name is set on both branches.
			holder.name.setText(catalogue.Name);
		}
		return contentView;
	}

	public static class Holder {
		@ViewInject(R.id.image)
		public NetworkImageView image;
		@ViewInject(R.id.name)
		public TextView name;
	}
}
