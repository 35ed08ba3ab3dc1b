/*
 * Shows one goods item. It requests the details for the intent's "id" extra, stores the response
 * through DBHelper and fills every view from that stored copy in refreshView, which then puts in a
 * series or simple specification fragment and asks for one evaluation. A cart add goes either
 * through that drawer fragment or through GoodsNumberActivity and onActivityResult; both use
 * addRequestCallBack, whose success refetches the cart, and the cart callback plays a fly-to-cart
 * animation when isAddCart is set. One LoadingDialog is shared by these requests and the
 * fragments. The evaluate and cart callbacks cancel it; the details callback does not. The menu
 * popup leads to a share popup that reports back through handler.
 */
package cn.dorrivex.wst.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.ImagePagerAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.GoodsDetails;
import cn.dorrivex.wst.dao.GoodsEvaluate;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.FragmentHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.HttpHelper.CallBack;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.widget.BannersLayout;
import cn.dorrivex.wst.widget.CircleImageView;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.MorePopupWindow;
import cn.dorrivex.wst.widget.SharePopupWindow;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommodityDetailActivity extends BaseActivity {

	@ViewInject(R.id.viewpager_commodity)
	private BannersLayout viewpager_commodity;
	@ViewInject(R.id.text_goods_name)
	private TextView text_goods_name;
	@ViewInject(R.id.text_collection_volume)
	private TextView text_collection_volume;
	@ViewInject(R.id.image_shop_photo)
	private NetworkImageView image_shop_photo;
	@ViewInject(R.id.text_shop_name)
	private TextView text_shop_name;
	@ViewInject(R.id.text_lastest_price)
	private TextView text_lastest_price;
	@ViewInject(R.id.rating_total_evaluate_number)
	private RatingBar rating_total_evaluate_number;
	@ViewInject(R.id.text_total_evaluate_number)
	private TextView text_total_evaluate_number;
	@ViewInject(R.id.text_stock_number)
	private TextView text_stock_number;
	@ViewInject(R.id.text_price)
	private TextView text_price;
	@ViewInject(R.id.text_total_evaluate_volume)
	private TextView text_total_evaluate_volume;
	@ViewInject(R.id.layout_cash_on_delivery)
	private LinearLayout layout_cash_on_delivery;
	@ViewInject(R.id.image_goods)
	public NetworkImageView image_goods;
	@ViewInject(R.id.drawer_layout)
	private DrawerLayout drawer_layout;
	@ViewInject(R.id.text_goto_store)
	private LinearLayout text_goto_store;
	@ViewInject(R.id.text_cart_number)
	private TextView text_cart_number;
	@ViewInject(R.id.layout_review)
	private LinearLayout layout_review;
	@ViewInject(R.id.image_head)
	public CircleImageView image_head;
	@ViewInject(R.id.text_nickey_name)
	private TextView text_nickey_name;
	@ViewInject(R.id.rating_evaluate_score)
	public RatingBar rating_evaluate_score;
	@ViewInject(R.id.text_comments)
	private TextView text_comments;
	@ViewInject(R.id.text_not_evaluate)
	private TextView text_not_evaluate;
	@ViewInject(R.id.image_goto_cart)
	public ImageView image_goto_cart;
	@ViewInject(R.id.text_evaluate_time)
	private TextView text_evaluate_time;
	/** 加载对话框 */
	private LoadingDialog dialog;

	/** 是否刚加入购物车，用于播放加入购物车动画 */
	private boolean isAddCart;

	/** 购物车动画 */
	private AnimationSet animation;

	/**
	 * Smallest quantity for one cart add; stays 1 until refreshView reads it from
	 * DBHelper.getStartNumber. It is compared with StockNumber before an add and sent to
	 * GoodsNumberActivity as "startNumber".
	 */
	private int startNumber = 1;

	/**
	 * Share controller handed to SharePopupWindow; onActivityResult also passes request code 5668
	 * to its SSO handler.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Goods id from the launching intent; key for every DBHelper lookup and request here, and
	 * passed on to the fragments and child activities.
	 */
	private String id;
	private SharePopupWindow sharePopupWindow;

	/**
	 * Built on the first menu tap and reused, so repeated taps toggle the same popup between shown
	 * and dismissed.
	 */
	private PopupWindow morePopupWindow;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_commodity_detail;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		// 初始化布局
		setTitleText(R.string.title_commoity_detail).showImageMenu(
				R.drawable.more, getMoreListener()).showBackButton();

		id = getIntent().getStringExtra("id");
		dialog = LoadingDialog.getInstance(this);
		// The details callback does not cancel this dialog; it stays up until the evaluate request
		// started in refreshView, or a cart request, finishes.
		dialog.show();
		// 获取商品详情
		HttpHelper.getGoodsDetails(id, getRequestCallBack());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The cart is only fetched for a signed-in account; its callback refreshes the count badge
		// each time the screen resumes.
		if (BaseApplication.account != null) {
			HttpHelper.getShoppingCart(BaseApplication.account.UserId,
					getShoppingCartCallBack());
		}
	}

	/**
	 * Each call builds a new callback, which reads isAddCart only when the response arrives.
	 */
	private CallBack<JSONArray> getShoppingCartCallBack() {

		return new CallBack<JSONArray>() {

			@Override
			public void onSuccess(JSONArray result, String message) {
				dialog.cancel();
				// The response replaces the stored cart, and refreshCartNumber then reads the
				// count back from that store.
				DBHelper.saveShoppingCart(result);

				// Only addRequestCallBack sets isAddCart, so the animation plays after a
				// successful add and not on ordinary resumes; clearing the flag first keeps a
				// later fetch from replaying it.
				if (isAddCart) {

					isAddCart = false;
					initAnimation();
					image_goods.startAnimation(animation);
				}

				refreshCartNumber();
			}

			@Override
			public void onFailure(int code, String msg) {
				dialog.cancel();
				// On failure the stored cart is emptied and the badge set to 0 to match it.
				DBHelper.clearShoppingCart();
				text_cart_number.setText("0");
			}
		};
	}

	private CallBack<JSONObject> getEvaluateRequestCallBack() {
		return new CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				dialog.cancel();
				// Stored under filter 0, the slot refreshEvaluateView reads; the request in
				// refreshView asks for filter 0, page 0 with size 1, so one evaluation is fetched.
				DBHelper.saveGoodsEvaluates(id, 0,
						result.optJSONArray("Evaluates"));
				DBHelper.saveGoodsEvaluateTotal(id, 0,
						result.optLong("Total"));

				refreshEvaluateView();
			}

			@Override
			public void onFailure(int code, String msg) {
				dialog.cancel();
				// Only error code 1003 shows the network failure dialog; every failure hides the
				// review block.
				if (code == 1003) {
					showNetworkFailureDialog();
				}

				layout_review.setVisibility(View.INVISIBLE);
			}
		};
	}

	private void refreshEvaluateView() {

		// A null model means nothing is stored for this id, so the "not evaluated" label is shown
		// in place of the review block.
		GoodsEvaluate model = DBHelper.getGoodsEvaluate(id);

		if (model != null) {
			layout_review.setVisibility(View.VISIBLE);
			text_not_evaluate.setVisibility(View.INVISIBLE);

			image_head.setDefaultImageResId(R.drawable.head_default);
			image_head.setImageUrl(model.Image,
					ImageLoaderHelper.getInstance());
			text_nickey_name.setText(model.NickeyName);

			rating_evaluate_score.setRating(model.EvaluateScore);
			text_comments.setText(model.Comments);
			text_evaluate_time.setText(model.EvaluateTime);

		} else {
			layout_review.setVisibility(View.INVISIBLE);
			text_not_evaluate.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the screen from DBHelper's stored details rather than from a response, so it also runs
	 * after a failed request and shows whatever was stored before. All view updates sit in one
	 * try: if getGoodsDetails yields null the first field access throws, the remaining views keep
	 * their old content, and the evaluate request after the catch still runs.
	 */
	public void refreshView() {

		try {
			goodsDetails = DBHelper.getGoodsDetails(id);

			int height = getResources().getDimensionPixelOffset(
					R.dimen.commodity_height);
			viewpager_commodity.setAdapter(new ImagePagerAdapter(this,
					goodsDetails.OverviewImages, height));

			text_goods_name.setText(goodsDetails.GoodsName);
			text_collection_volume
					.setText(String.valueOf(goodsDetails.CollectionVolume));
			// setOnClickListener replaces any listener set earlier on this view, so after a load a
			// tap sends the concern request.
			text_collection_volume.setOnClickListener(collectionListener);

			image_shop_photo.setDefaultImageResId(R.drawable.image_logo);
			image_shop_photo.setImageUrl(goodsDetails.ShopLogo,
					ImageLoaderHelper.getInstance());
			text_shop_name.setText(goodsDetails.ShopName);

			// With series pricing the latest price comes from the last entry; for example, entries
			// priced 10, 9 and 8 display 8. Without a list, LastestPrice is shown.
			if (goodsDetails.SeriesPrices != null) {
				int size = goodsDetails.SeriesPrices.size();

				// 最后一个规格才是最后的价格
				text_lastest_price.setText(StringHelper
						.formatMoney(goodsDetails.SeriesPrices.get(size - 1).Price));

			} else {

				text_lastest_price.setText(StringHelper
						.formatMoney(goodsDetails.LastestPrice));
			}

			// The rating bar gets the total evaluation number cast to int, which drops any
			// fraction, while the text beside it shows the full value.
			rating_total_evaluate_number.setRating((int) goodsDetails.TotalEvaluateNumber);
			text_total_evaluate_number
					.setText(String.valueOf(goodsDetails.TotalEvaluateNumber));
			text_stock_number.setText(String
					.valueOf(goodsDetails.StockNumber));
			text_price.setText(StringHelper.formatMoney(goodsDetails.Price));
			// The plain Price is drawn with a strike-through line.
			text_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			text_price.getPaint().setAntiAlias(true);//抗锯齿
			text_total_evaluate_volume.setText(getString(
					R.string.format_reviews_number,
					goodsDetails.TotalEvaluateVolume));

			// The shop id is kept as the view tag; the store click reads it back as the "id" extra
			// for ShopDetailActivity.
			text_goto_store.setTag(goodsDetails.ShopId);

			startNumber = DBHelper.getStartNumber(String.valueOf(id));

			layout_cash_on_delivery
					.setVisibility(goodsDetails.IsSupportPostPay ? View.VISIBLE
							: View.GONE);

			refreshCartNumber();

			Fragment fragment;
			// Series goods get SeriesFragment and the rest get SimpleSeriesFragment. Both receive
			// the shared dialog, collectionListener and addRequestCallBack, so their cart adds end
			// in the same refetch and animation. commitAllowingStateLoss lets the transaction run
			// even if the response arrives after state was saved.
			if (goodsDetails.IsSeries) {
				fragment = new SeriesFragment(this.id, this.dialog,
						collectionListener, addRequestCallBack);
			} else {
				fragment = new SimpleSeriesFragment(this.id, this.dialog,
						collectionListener, addRequestCallBack);
			}

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.layout_specification, fragment);
			transaction.commitAllowingStateLoss();

			// image_goods is the view that flies to the cart; it takes the first overview image
			// when there is one.
			if (goodsDetails.OverviewImages != null
					&& goodsDetails.OverviewImages.size() > 0) {
				image_goods.setImageUrl(goodsDetails.OverviewImages.get(0),
						ImageLoaderHelper.getInstance());
			}

			// 模拟点击宝贝详情
			this.findViewById(R.id.text_product_details).performClick();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获取商品评价
		HttpHelper.getGoodsEvaluates(id, 0, 0, 1,
				getEvaluateRequestCallBack());

	}

	private OnClickListener getMoreListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup's single item callback opens the share popup.
				if (morePopupWindow == null) {

					morePopupWindow = new MorePopupWindow(
							CommodityDetailActivity.this, new OnClickListener() {

								@Override
								public void onClick(View v) {
									showSharePopupWindow();
								}
							});
				}

				if (morePopupWindow.isShowing()) {
					morePopupWindow.dismiss();
				} else {
					morePopupWindow.showAsDropDown(v);
				}
			}
		};
	}

	private void showSharePopupWindow() {
		// Built once with the goodsDetails present at that moment; later reloads do not rebuild
		// it.
		if (sharePopupWindow == null) {
			sharePopupWindow = new SharePopupWindow(
					CommodityDetailActivity.this, goodsDetails, mController,
					handler);
		}

		sharePopupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	private GoodsDetails goodsDetails;

	/**
	 * Treats msg.what as a string resource id for a short toast; zero or negative values show
	 * nothing.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				Toast.makeText(CommodityDetailActivity.this, msg.what,
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * On success the response is stored under id before refreshView reads it back. On failure the
	 * error is reported and refreshView still runs, falling back on whatever is already stored.
	 */
	public CallBack<JSONObject> getRequestCallBack() {

		return new CallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result, String notice) {
				DBHelper.saveGoodsDetailses(id, result);

				refreshView();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				if (errorCode == 1003) {
					showNetworkFailureDialog();
				} else {
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				}

				refreshView();
			}
		};
	}

	@OnClick({ R.id.text_total_evaluate_volume, R.id.text_product_details,
			R.id.text_specifications, R.id.text_label_packing_list,
			R.id.image_goto_cart, R.id.text_specification,
			R.id.text_add_cart, R.id.text_goto_store, R.id.text_collection_volume })
	public void onClick(View v) {
		// Every branch that reaches startActivity carries the goods id as "id", except the store
		// branch, which overwrites it with the shop id from the view tag.
		Intent intent = new Intent();
		intent.putExtra("id", id);

		switch (v.getId()) {
		case R.id.text_specification:// 选择商品规格
			drawer_layout.openDrawer(Gravity.RIGHT);

			return;
		case R.id.text_goto_store:// 商铺详情
			intent.setClass(getApplicationContext(), ShopDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("id", String.valueOf(v.getTag()));
			break;

		case R.id.text_total_evaluate_volume:// 评论（查看全部）
			String title = text_total_evaluate_volume.getText().toString();
			// The full list opens only when the label does not start with "0", which skips it when
			// the formatted count is 0 and leads the string.
			if (!title.startsWith("0")) {
				intent.setClass(getApplicationContext(),
						EvaluatesActivity.class);
			} else {
				return;
			}
			break;

		// The detail tabs swap fragments inside layout_detail without starting an activity;
		// refreshView clicks the first tab once details load.
		case R.id.text_product_details:
			setDetailFragment(ProductDetailsFragment.class);
			return;

		case R.id.text_specifications:
			setDetailFragment(SpecificationsFragment.class);
			return;

		case R.id.text_label_packing_list:
			setDetailFragment(PackingListFragment.class);
			return;

		case R.id.text_add_cart:// 加入购物车

			// checkAccount gates the add, and a tap before details load does nothing. For example,
			// StockNumber 2 with startNumber 5 shows the stock prompt and adds nothing.
			if (BaseApplication.checkAccount(this)) {

				if (goodsDetails != null) {
					if (goodsDetails.StockNumber < startNumber) {
						DialogHelper.showPrompt(this,
								R.string.dialog_stock_space, null);
						return;
					}

					// 有规格数据
					if (goodsDetails.IsSeries) {

						drawer_layout.openDrawer(Gravity.RIGHT);

					} else {// 没有没有规格数据，直接弹出选择数量的的弹窗
						showNumberDialog();
					}
				}
			}
			return;

		case R.id.image_goto_cart:
			if (BaseApplication.checkAccount(this)) {
				intent.setClass(getApplicationContext(),
						ShoppingCartActivity.class);
			} else {
				return;
			}
			break;

		}

		startActivity(intent);
	}

	/**
	 * Each tab fragment is looked up by its class name used as the tag, so it is created and added
	 * only once, with the goods id as its argument, and then reused. Every fragment in
	 * layout_detail is hidden before the chosen one is shown and committed.
	 */
	private void setDetailFragment(Class<? extends BaseFragment> cls) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentByTag(cls
				.getName());
		FragmentTransaction transaction = manager.beginTransaction();
		if (fragment == null) {
			try {
				fragment = cls.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				fragment.setArguments(bundle);

				transaction.add(R.id.layout_detail, fragment, cls.getName());
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		FragmentHelper.hiddentAll(manager, R.id.layout_detail);
		transaction.show(fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 更新购买数量的dialog
	 */
	private void showNumberDialog() {

		Intent intent = new Intent(this, GoodsNumberActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("startNumber", startNumber);
		// The result returns to onActivityResult with request code 1 and a "number" extra.
		startActivityForResult(intent, 1);
	}

	/** 关注 */
	public OnClickListener collectionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The concern request runs only for a signed-in account; its success prompt reloads
			// the details when dismissed, so the page refills from the server's current data.
			if (BaseApplication.checkAccount(CommodityDetailActivity.this)) {

				HttpHelper.concernGoods(BaseApplication.account.UserId, id,
						getConcernRequestCallBack());
			}
		}
	};

	private CallBack<JSONObject> getConcernRequestCallBack() {

		return new CallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result, String message) {

				DialogHelper.showPrompt(CommodityDetailActivity.this, message,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Showing the dialog again covers the reload; refreshView's
								// evaluate request is what cancels it.
								CommodityDetailActivity.this.dialog.show();
								HttpHelper.getGoodsDetails(id,
										getRequestCallBack());
							}
						});
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				if (errorCode == 1003) {
					showNetworkFailureDialog();
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:// UPDATE NUMBER
			// Request 1 comes from GoodsNumberActivity. The quantity defaults to 1 if the extra is
			// absent, and the add uses addRequestCallBack so the refetch and animation follow.
			if (resultCode == RESULT_OK) {
				dialog.show();
				long number = data.getLongExtra("number", 1);

				String userId = BaseApplication.account.UserId;

				HttpHelper.addGoodsToCart(userId, id, number,
						addRequestCallBack);
			}
			break;

		case 5668:
			if (resultCode == RESULT_OK) {
				// Results for 5668 go to the share controller's SSO handler when one is registered
				// for that code.
				UMSsoHandler ssoHandler = mController.getConfig()
						.getSsoHandler(requestCode);
				if (ssoHandler != null) {
					ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
			break;
		}

	}

	/**
	 * Shared with the specification fragments. Success does not cancel the dialog: it sets
	 * isAddCart, closes the drawer and refetches the cart, and that callback cancels the dialog
	 * and plays the animation.
	 */
	private CallBack<Integer> addRequestCallBack = new CallBack<Integer>() {

		@Override
		public void onSuccess(Integer result, String message) {
			isAddCart = true;
			drawer_layout.closeDrawer(Gravity.RIGHT);

			HttpHelper.getShoppingCart(BaseApplication.account.UserId,
					getShoppingCartCallBack());
		}

		@Override
		public void onFailure(int errorCode, String msg) {
			dialog.cancel();

			if (errorCode == 1003) {
				showNetworkFailureDialog();
			} else {
				// Errors other than 1003 show the server message as a toast.
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * 更新购物车数量
	 */
	public void refreshCartNumber() {
		text_cart_number.setText(String.valueOf(DBHelper.getCartNumber()));
	}

	/**
	 * Built once and cached, so the screen positions of image_goods and image_goto_cart are
	 * measured only on the first add. X moves by toX - fromX over 800 ms. Y first rises by fromY/2
	 * in 400 ms, then a second Y animation starting at 400 ms adds toY - fromY/2. For example,
	 * goods at (100, 600) and cart at (40, 1200) give an X shift of -60, a rise of 300 and a drop
	 * delta of 900.
	 */
	private void initAnimation() {
		if (animation == null) {
			animation = new AnimationSet(false);

			int[] location = new int[2];

			image_goods.getLocationOnScreen(location);

			int[] targetLocation = new int[2];

			image_goto_cart.getLocationOnScreen(targetLocation);

			float fromX = location[0];
			float fromY = location[1];

			float toX = targetLocation[0];
			float toY = targetLocation[1];

			Animation translateAnimationX = new TranslateAnimation(0, toX
					- fromX, 0, 0);

			translateAnimationX.setStartOffset(0);
			translateAnimationX.setDuration(800);

			Animation translateAnimationY = new TranslateAnimation(0, 0, 0,
					-fromY / 2);
			translateAnimationY
					.setInterpolator(new AccelerateDecelerateInterpolator());

			translateAnimationX.setStartOffset(0);
			translateAnimationY.setDuration(400);

			TranslateAnimation translateAnimationDown = new TranslateAnimation(0, 0, 0,
					toY - fromY / 2);
			translateAnimationDown.setInterpolator(new AccelerateInterpolator());
			translateAnimationDown.setStartOffset(translateAnimationY.getDuration());
			translateAnimationDown.setDuration(400);

			animation.addAnimation(translateAnimationX);
			animation.addAnimation(translateAnimationY);
			animation.addAnimation(translateAnimationDown);

			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The goods image is visible only while it flies.
					image_goods.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// When the flight ends the image is hidden again and the badge is recounted
					// from the stored cart.
					image_goods.setVisibility(View.INVISIBLE);
					refreshCartNumber();
				}
			});
		}
	}
}
