/*
 * Shows home-page modules, one row per module, with a layout chosen by the module's TypeId. Type 1
 * puts all of its goods into a grid run by the inner ModuleItemAdapter, whose cells open
 * CommodityDetailActivity. Other types show the first three goods as images tagged with their ids
 * and send clicks to the listener passed in. Modules that are missing or have fewer than three
 * goods get an empty view.
 */
package cn.dorrivex.wst.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.CommodityDetailActivity;
import cn.dorrivex.wst.dao.Module;
import cn.dorrivex.wst.dao.ModuleGoods;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.StringHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 有模块商品列表适配器
 * 
 */
public class ModuleAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Module> data;
	/**
	 * This listener receives clicks on the three images of non-grid modules; the clicked view's
	 * tag holds the goods id.
	 */
	private View.OnClickListener listener;

	/**
	 * 有模块商品列表适配器
	 * 
	 * @param context
	 * @param data
	 */
	public ModuleAdapter(Context context, ArrayList<Module> data,
			View.OnClickListener listener) {
		this.context = context;
		this.data = data;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Module getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		Module module = getItem(position);
		// Modules with fewer than three goods are not rendered: an empty view takes their row.
		if (module == null || module.Goods.size() < 3)
			return new View(context);
		// Each call makes a new Holder and inflates a new layout; the passed convertView is
		// overwritten, and the holder is never stored as a tag. The layout id is offset by TypeId,
		// so TypeId 3 gives view_module_1 + 2.
		holder = new Holder();
		// module layouts have consecutive ids, one per module type
		convertView = View.inflate(context, R.layout.view_module_1
				+ module.TypeId - 1, null);
		ViewUtils.inject(holder, convertView);

		holder.text_title.setText(module.Title);
		// Type 1 lists every goods item in the grid. Other types read only indices 0 to 2, which
		// the size check above makes valid; further goods are not shown.
		if (module.TypeId == 1) {
			holder.grid_module.setAdapter(new ModuleItemAdapter(
					module.Goods));
		} else {
			ModuleGoods goods1 = module.Goods.get(0);
			ModuleGoods goods2 = module.Goods.get(1);
			ModuleGoods goods3 = module.Goods.get(2);
			holder.image1.setImageUrl(goods1.Image,
					ImageLoaderHelper.getInstance());
			holder.image2.setImageUrl(goods2.Image,
					ImageLoaderHelper.getInstance());
			holder.image3.setImageUrl(goods3.Image,
					ImageLoaderHelper.getInstance());

			// The goods id is kept in the view's tag so the shared listener can tell which image
			// was clicked.
			holder.image1.setTag(goods1.Id);
			holder.image2.setTag(goods2.Id);
			holder.image3.setTag(goods3.Id);

			holder.image1.setOnClickListener(listener);
			holder.image2.setOnClickListener(listener);
			holder.image3.setOnClickListener(listener);

		}
		return convertView;
	}

	/**
	 * 商品Item适配器
	 * 
	 */
	private class ModuleItemAdapter extends BaseAdapter {

		/**
		 * The goods of one type-1 module, shown as grid cells with image, name and price.
		 */
		private ArrayList<ModuleGoods> goods;

		public ModuleItemAdapter(ArrayList<ModuleGoods> goods) {
			this.goods = goods;
		}

		@Override
		public int getCount() {
			return goods == null ? 0 : goods.size();
		}

		@Override
		public ModuleGoods getItem(int position) {
			return goods == null ? null : goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			ModuleGoods goods = getItem(position);
			// A missing item gives 0 here.
			return goods == null ? 0 : goods.Id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ModuleGoods item = getItem(position);
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.view_module_item,
						null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Set on every bind, so a recycled cell opens the goods it shows now.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CommodityDetailActivity.class);
					// The detail screen receives the goods id as a String extra named "id".
					intent.putExtra("id", String.valueOf(item.Id));
					context.startActivity(intent);
				}
			});
			if (item != null) {
				holder.image.setImageUrl(item.Image,
						ImageLoaderHelper.getInstance());
				holder.text_name.setText(item.Name);
				holder.text_price.setText(StringHelper
						.formatMoney(item.Price));
			}
			return convertView;
		}

		public class Holder {
			@ViewInject(R.id.image)
			public NetworkImageView image;

			@ViewInject(R.id.text_name)
			public TextView text_name;

			@ViewInject(R.id.text_price)
			public TextView text_price;
		}
	}

	public static class Holder {

		@ViewInject(R.id.text_title)
		private TextView text_title;

		@ViewInject(R.id.image1)
		private NetworkImageView image1;
		@ViewInject(R.id.image2)
		private NetworkImageView image2;
		@ViewInject(R.id.image3)
		private NetworkImageView image3;

		@ViewInject(R.id.grid_module)
		private GridView grid_module;

	}

}
