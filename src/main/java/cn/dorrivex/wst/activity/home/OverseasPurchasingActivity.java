/*
 * Builds the overseas-shopping home screen from three server module lists fetched one after
 * another: banners, a hot list and then a goods grid. getModules starts the chain at type 1, and
 * each request's callback moves on to the next type whether it succeeded or failed. Each refresh
 * method turns the JSON array into model objects and binds an adapter to a view. It also sets a
 * click handler that opens a detail or search screen with the item's id. The loading dialog is
 * shown again at every step and closed when the type 3 step ends.
 */
package cn.dorrivex.wst.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.classify.SearchActivity;
import cn.dorrivex.wst.adapter.BannersPagerAdapter;
import cn.dorrivex.wst.adapter.OverseasGoodsAdapter;
import cn.dorrivex.wst.adapter.OverseasHotAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.Banner;
import cn.dorrivex.wst.dao.OverseasGoods;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.BannersLayout;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverseasPurchasingActivity extends BaseActivity {

	@ViewInject(R.id.banners_layout)
	private BannersLayout banners_layout;

	@ViewInject(R.id.list_goods)
	private ListView list_goods;

	@ViewInject(R.id.grid_goods)
	private GridView grid_goods;

	private LoadingDialog dialog;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_overseas_purchasing;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		showBackButton()
				.showImageMenu(R.drawable.hwfilter, getFilterListener())
				.setTitleText(R.string.title_overseas_purchasing);

		dialog = LoadingDialog.getInstance(this);
		getModules(1);
	}

	// Loads the module types 1 (banners), 2 (hot) and 3 (goods) one after another
	public void getModules(final int type) {
		// The dialog is not closed between successful steps, so it stays up across the whole chain
		// until loadNext reaches type 3.
		dialog.show();
		HttpHelper.getModules(type, new HttpHelper.CallBack<JSONArray>() {

			@Override
			public void onSuccess(JSONArray result, String message) {
				// A type outside 1 to 3 matches no case and refreshes nothing, but loadNext still
				// runs.
				switch (type) {
				case 1:
					refreshBanner(result);
					break;
				case 2:
					refreshHot(result);
					break;
				case 3:
					refreshGoods(result);
					break;
				}

				loadNext();
			}

			@Override
			public void onFailure(int code, String msg) {
				// A failed step still moves on to the next type, so one failing module does not
				// stop the others from loading; the next step shows the dialog again.
				dialog.cancel();
				loadNext();
			}

			public void loadNext() {
				// Worked chain: getModules(1) calls getModules(2), which calls getModules(3); at
				// type 3 the dialog is cancelled and no further request is made.
				if (type < 3) {
					getModules(type + 1);
				} else {
					dialog.cancel();
				}
			}
		});
	}

	private void refreshBanner(JSONArray result) {
		// The click listener reads each banner back from the clicked page view's tag, so it
		// expects that tag to hold the Banner object.
		final ArrayList<Banner> banners = DBHelper.getOverseasBanners(result);
		BannersPagerAdapter adapter = new BannersPagerAdapter(this, banners,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Banner banner = (Banner) v.getTag();
						Intent intent = new Intent(getActivity(),
								OverseasGoodsDetailActivity.class);
						// Banners, hot goods and plain grid goods all pass their id under the same
						// "id" extra to the detail screen.
						intent.putExtra("id", banner.Id);
						startActivity(intent);
					}
				});
		banners_layout.setAdapter(adapter);
	}

	private void refreshHot(JSONArray result) {
		// The list is final so the item click handler can index it. Its order matches the
		// adapter's rows because the adapter is built from this same list.
		final ArrayList<OverseasGoods> data = new ArrayList<OverseasGoods>();
		for (int i = 0; i < result.length(); i++) {
			OverseasGoods goods = new OverseasGoods();
			JSONObject object = result.optJSONObject(i);
			// optString gives an empty string for a missing key, so an entry without a field still
			// shows, with that field blank.
			goods.goodsId = object.optString("goodsId");
			goods.goodsName = object.optString("goodsName");
			goods.goodsPrice = object.optString("goodsPrice");
			goods.imageUrl = object.optString("imageUrl");
			data.add(goods);
		}
		OverseasHotAdapter adapter = new OverseasHotAdapter(this, data);
		
		
		list_goods.setAdapter(adapter);
		// Each call replaces the previous item click listener, so clicks always index the latest
		// list.
		list_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OverseasGoods goods = data.get(position);
				Intent intent = new Intent(getActivity(),
						OverseasGoodsDetailActivity.class);
				intent.putExtra("id", goods.goodsId);
				startActivity(intent);
			}
		});
	}

	private void refreshGoods(JSONArray result) {
		final ArrayList<OverseasGoods> overseasGoodses = new ArrayList<OverseasGoods>();
		for (int i = 0; i < result.length(); i++) {
			JSONObject object = result.optJSONObject(i);
			OverseasGoods overseasGoods = new OverseasGoods();
			overseasGoods.goodsId = object.optString("goodsId");
			overseasGoods.goodsName = object.optString("goodsName");
			overseasGoods.imageUrl = object.optString("imageUrl");

			// Only a modelType string equal to "true", in any letter case, marks a category. A
			// missing or other value gives false, and that item opens the goods detail screen.
			overseasGoods.modelType = "true".equalsIgnoreCase(object
					.optString("modelType"));
			overseasGoodses.add(overseasGoods);
		}

		grid_goods.setAdapter(new OverseasGoodsAdapter(this, overseasGoodses));
		grid_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OverseasGoods overseasGoods = overseasGoodses.get(position);
				Intent intent = new Intent();
				// Category items open SearchActivity with the id, the name as title and an
				// isOverseas flag instead of a detail page.
				if (overseasGoods.modelType) {// 分类页面
					intent.setClass(getActivity(), SearchActivity.class);
					intent.putExtra("id", overseasGoods.goodsId);
					intent.putExtra("title", overseasGoods.goodsName);
					intent.putExtra("isOverseas", true);
				} else {// 海淘商品详情
					intent.setClass(getActivity(),
							OverseasGoodsDetailActivity.class);
					intent.putExtra("id", overseasGoods.goodsId);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * The filter icon in the title bar uses this listener to open OverseasFilterActivity.
	 */
	private View.OnClickListener getFilterListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						OverseasFilterActivity.class));
			}
		};
	}
}
