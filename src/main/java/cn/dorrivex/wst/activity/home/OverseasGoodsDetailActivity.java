/*
 * Shows the details of one overseas product, identified by the "id" intent extra. initialize opens
 * a loading dialog and requests the details. On success the raw JSON is saved through DBHelper,
 * converted into goodsDetails and bound to the views. The success path also places a series or
 * non-series specification fragment and then requests the first review. Adding to the cart, either
 * through the quantity screen's result or through the specification fragments, ends in
 * addRequestCallBack, which refetches the cart, plays a fly-to-cart animation and updates the cart
 * count. goodsDetails stays null until the first successful load, so add-to-cart does nothing
 * before then.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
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
import cn.dorrivex.wst.dao.GoodsEvaluate;
import cn.dorrivex.wst.dao.OverseasGoodsDetails;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.FragmentHelper;
import cn.dorrivex.wst.helper.HttpHelper;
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

public class OverseasGoodsDetailActivity extends BaseActivity {
    @ViewInject(R.id.viewpager_commodity)
    private BannersLayout viewpager_commodity;
    @ViewInject(R.id.text_goods_name)
    private TextView text_goods_name;
    @ViewInject(R.id.text_total_evaluate_number)
    private TextView text_total_evaluate_number;
    @ViewInject(R.id.image_shop_photo)
    private NetworkImageView image_shop_photo;
    @ViewInject(R.id.text_shop_name)
    private TextView text_shop_name;
    @ViewInject(R.id.text_price)
    private TextView text_price;
    @ViewInject(R.id.text_lastest_price)
    private TextView text_lastest_price;
    @ViewInject(R.id.text_provenance)
    private TextView text_provenance;
    @ViewInject(R.id.image_provenance)
    private NetworkImageView image_provenance;
    @ViewInject(R.id.text_stock_number)
    private TextView text_stock_number;
    @ViewInject(R.id.text_dispatch_place)
    private TextView text_dispatch_place;
    @ViewInject(R.id.text_goods_id)
    private TextView text_goods_id;
    @ViewInject(R.id.rating_total_evaluate_number)
    private RatingBar rating_total_evaluate_number;
    @ViewInject(R.id.text_total_evaluate_volume)
    private TextView text_total_evaluate_volume;
    @ViewInject(R.id.layout_detail)
    private FrameLayout layout_detail;
    @ViewInject(R.id.text_cart_number)
    private TextView text_cart_number;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout drawer_layout;
    @ViewInject(R.id.text_goto_store)
    private LinearLayout text_goto_store;
    @ViewInject(R.id.layout_review)
    private LinearLayout layout_review;
    @ViewInject(R.id.text_not_evaluate)
    private TextView text_not_evaluate;
    @ViewInject(R.id.image_head)
    public CircleImageView image_head;
    @ViewInject(R.id.text_nickey_name)
    private TextView text_nickey_name;
    @ViewInject(R.id.text_comments)
    private TextView text_comments;
    @ViewInject(R.id.rating_evaluate_score)
    public RatingBar rating_evaluate_score;
    @ViewInject(R.id.image_goto_cart)
    public ImageView image_goto_cart;
    @ViewInject(R.id.image_goods)
    public NetworkImageView image_goods;
    @ViewInject(R.id.text_collection_volume)
    private TextView text_collection_volume;
    @ViewInject(R.id.text_evaluate_time)
    private TextView text_evaluate_time;
    @ViewInject(R.id.text_single_goods_tax)
    private TextView text_single_goods_tax;
    @ViewInject(R.id.text_freight)
    private TextView text_freight;
    @ViewInject(R.id.text_dispatch_time)
    private TextView text_dispatch_time;
    @ViewInject(R.id.layout_cash_on_delivery)
    private LinearLayout layout_cash_on_delivery;
    @ViewInject(R.id.text_taxrate)
    private TextView text_taxrate;
    @ViewInject(R.id.text_prompt)
    private TextView text_prompt;

    /**
     * Null until refreshView converts the first successful response, and replaced on every later
     * reload, such as the reload after a concern request.
     */
    private OverseasGoodsDetails goodsDetails;
    /**
     * Read once from the "id" extra in initialize, then used as the key for every request, for the
     * DBHelper save and as the "id" argument of each detail fragment.
     */
    private String goodsId;

    /**
     * Built once, on the first successful add, and reused afterwards, so the screen positions
     * measured at that moment apply to every later run.
     */
    private AnimationSet animation;
    private LoadingDialog dialog;

    /**
     * Set only by addRequestCallBack's success and cleared by the cart callback, so the animation
     * plays once per successful add and not on other cart refreshes.
     */
    private boolean isAddCart;
    /**
     * Minimum purchase quantity; nothing in this class changes it. Stock below it blocks adding,
     * and it is passed to GoodsNumberActivity.
     */
    private int startNumber = 1;
    private PopupWindow morePopupWindow;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_overseas_goods;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The setters return the activity, so they chain; the menu icon's listener toggles the
        // "more" popup.
        setTitleText(R.string.title_commoity_detail).showImageMenu(R.drawable.more, getMoreListener()).showBackButton();

        goodsId = getIntent().getStringExtra("id");
        System.out.println("goodsId = " + goodsId);

        dialog = LoadingDialog.getInstance(this);
        // Strikes through the Price text so it reads as the crossed-out price beside
        // text_lastest_price; refreshView sets the flag again after filling the text.
        text_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        text_price.getPaint().setAntiAlias(true);
        // The same listener is handed to both specification fragments, so collecting from the
        // drawer runs the same concern request.
        text_collection_volume.setOnClickListener(collectionListener);

        loadData();
    }

    /**
     * Does nothing unless checkAccount returns true; the concern callback then reloads the details
     * so the shown collection count changes.
     */
    public View.OnClickListener collectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (BaseApplication.checkAccount(OverseasGoodsDetailActivity.this)) {
                HttpHelper.concernGoods(application.account.UserId, goodsId, getConcernRequestCallBack());
            }
        }
    };

    private void loadData() {
        // Every outcome of the callback cancels this dialog.
        dialog.show();
        HttpHelper.getOverseasGoodsDetails(goodsId, getRequestCallBack());
    }

    /**
     * A new callback is made for each request. On success the raw JSON is stored under goodsId
     * before the views are bound. On failure, code 1003 shows the network-failure dialog and any
     * other code shows the server message as a toast.
     */
    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                dialog.cancel();
                DBHelper.saveGoodsDetailses(goodsId, result);//保存数据
                refreshView(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                dialog.cancel();
                if (code == 1003) {
                    showNetworkFailureDialog();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void refreshView(JSONObject result) {
        // All binding sits in one try: an exception on any field stops the remaining views from
        // being bound and is only printed. The review request below sits outside the try, so it is
        // still sent.
        try {
            goodsDetails = DBHelper.getOverseasGoodsDetails(result);

            // Pixel height handed to the pager adapter for sizing the banner images.
            int height = getResources().getDimensionPixelOffset(R.dimen.commodity_height);

            viewpager_commodity.setAdapter(new ImagePagerAdapter(this, goodsDetails.OverviewImages, height));

            text_goods_name.setText(goodsDetails.GoodsName);
            text_introduction.setText(goodsDetails.Introduction);
            text_collection_volume.setText(String.valueOf(goodsDetails.CollectionVolume));


            image_shop_photo.setDefaultImageResId(R.drawable.image_logo);
            image_shop_photo.setImageUrl(goodsDetails.ShopLogo, ImageLoaderHelper.getInstance());

            text_goods_name.setText(goodsDetails.GoodsName);
            text_shop_name.setText(goodsDetails.ShopName);
            text_price.setText(String.valueOf(goodsDetails.Price));

            // Series goods show the price of the last series entry; with three entries, size 3
            // gives index 2.
            if (goodsDetails.SeriesPrices != null) {
                int size = goodsDetails.SeriesPrices.size();
                text_lastest_price.setText(StringHelper.formatMoney(goodsDetails.SeriesPrices.get(size - 1).Price));
            } else {//非系列商品
                text_lastest_price.setText(StringHelper.formatMoney(goodsDetails.LastestPrice));
            }

            text_provenance.setText(goodsDetails.Country);

            // A missing flag URL hides the flag image instead of leaving an empty slot.
            if (TextUtils.isEmpty(goodsDetails.CountryFlagUrl)) {
                image_provenance.setVisibility(View.GONE);
            }
            image_provenance.setImageUrl(goodsDetails.CountryFlagUrl, ImageLoaderHelper.getInstance());

            text_stock_number.setText(String.valueOf(goodsDetails.StockNumber));
            text_goods_id.setText(getString(R.string.format_goods_id, goodsId));
            // The cast drops any fraction, so a value of 4.7 shows four stars while the text
            // beside it shows 4.7.
            rating_total_evaluate_number.setRating((int) goodsDetails.TotalEvaluateNumber);
            text_total_evaluate_number.setText(String.valueOf(goodsDetails.TotalEvaluateNumber));
            // Replaces the raw value set a few lines above with the money-formatted text.
            text_price.setText(StringHelper.formatMoney(goodsDetails.Price));
            text_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            text_price.getPaint().setAntiAlias(true);
            text_total_evaluate_volume.setText(getString(R.string.format_reviews_number,
                    goodsDetails.TotalEvaluateVolume));

            // The shop id travels as the view tag; onClick reads it back as the "id" extra for
            // ShopDetailActivity.
            text_goto_store.setTag(goodsDetails.ShopId);

            layout_cash_on_delivery.setVisibility(
                    goodsDetails.IsSupportPostPay ? View.VISIBLE : View.GONE);

            text_dispatch_time.setText(goodsDetails.DispatchTime);

            text_single_goods_tax.setText(StringHelper.formatMoney(goodsDetails.SingleGoodsTax));
            text_freight.setText(StringHelper.formatMoney(goodsDetails.Freight));

            text_dispatch_place.setText(goodsDetails.DispatchPlace);

            text_taxrate.setText(goodsDetails.TaxRateComments);

            text_prompt.setText(goodsDetails.BuyHint);

            // The count comes from the local cart data, not from this response.
            refreshCartNumber();

            Fragment fragment;
            // IsSeries picks the fragment. Both kinds get the same dialog, collection listener and
            // add callback, so an add from either one runs the same cart flow.
            if (goodsDetails.IsSeries) {
                fragment = new SeriesFragment(goodsId, dialog, collectionListener, addRequestCallBack);
            } else {//非系列商品
                fragment = new SimpleSeriesFragment(goodsId, dialog, collectionListener, addRequestCallBack);
            }



            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.layout_specification, fragment);
            // commitAllowingStateLoss lets the commit go ahead even if the response arrives after
            // the activity saved its state, instead of throwing IllegalStateException; such a
            // commit can be lost if the activity is restored.
            transaction.commitAllowingStateLoss();

            // image_goods is the view that flies to the cart icon, so it takes the first overview
            // image.
            if (goodsDetails.OverviewImages.size() > 0) {
                image_goods.setImageUrl(goodsDetails.OverviewImages.get(0), ImageLoaderHelper.getInstance());
            }

            // Simulates a tap on the product-details tab, so onClick shows ProductDetailsFragment
            // as the default tab.
            findViewById(R.id.text_product_details).performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Only the first returned evaluate is ever displayed.
        HttpHelper.getGoodsEvaluates(goodsId, 0, 0, 1, getEvaluateRequestCallBack());
    }

    /**
     * On success an empty Evaluates array leaves the review block as it is; otherwise its first
     * element is bound. On failure the block is made INVISIBLE, which keeps its space in the
     * layout, and code 1003 also shows the network-failure dialog.
     */
    private HttpHelper.CallBack<JSONObject> getEvaluateRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                dialog.cancel();
                JSONArray evaluates = result.optJSONArray("Evaluates");
                if (evaluates.length() > 0) {
                    refreshEvaluateView(evaluates.optJSONObject(0));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dialog.cancel();
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                layout_review.setVisibility(View.INVISIBLE);//去掉评论的那块
            }
        };
    }

    private void refreshEvaluateView(JSONObject result) {
        // DBHelper converts the JSON; a null result hides the review block and shows the "no
        // evaluate" text instead.
        GoodsEvaluate item = DBHelper.getGoodsEvaluate(result);
        if (item != null) {
            layout_review.setVisibility(View.VISIBLE);
            text_not_evaluate.setVisibility(View.INVISIBLE);
            image_head.setDefaultImageResId(R.drawable.head_default);
            image_head.setImageUrl(item.Image, ImageLoaderHelper.getInstance());
            text_nickey_name.setText(item.NickeyName);
            rating_evaluate_score.setRating(item.EvaluateScore);
            text_comments.setText(item.Comments);
            text_evaluate_time.setText(item.EvaluateTime);
        } else {//去掉评论的那块
            layout_review.setVisibility(View.INVISIBLE);
            text_not_evaluate.setVisibility(View.VISIBLE);
        }
    }

    @ViewInject(R.id.text_introduction)
    private TextView text_introduction;


    /**
     * On success the server message is shown in a prompt, and the details are fetched again only
     * when its button is pressed. On failure only code 1003 gives feedback; other codes pass
     * silently.
     */
    private HttpHelper.CallBack<JSONObject> getConcernRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                DialogHelper.showPrompt(OverseasGoodsDetailActivity.this, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.show();
                        HttpHelper.getOverseasGoodsDetails(goodsId, getRequestCallBack());
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
            }
        };
    }

    /**
     * Every handled id shares one Intent that already carries goodsId as "id". Branches that
     * return start nothing; branches that break reach startActivity at the end.
     */
    @OnClick({R.id.text_total_evaluate_volume, R.id.text_product_details, R.id.text_specifications,
            R.id.text_label_packing_list, R.id.image_goto_cart, R.id.text_specification, R.id.text_add_cart,
            R.id.text_goto_store, R.id.text_collection_volume})
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("id", goodsId);
        switch (view.getId()) {
            case R.id.text_specification://不加intent.setClass（），只开放Drawer
                drawer_layout.openDrawer(Gravity.RIGHT);
                return;
            case R.id.text_goto_store:
                intent.setClass(getApplicationContext(), ShopDetailActivity.class);
                // CLEAR_TOP is set, and the "id" extra is overwritten with the shop id stored in
                // the tag by refreshView.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("id", String.valueOf(view.getTag()));
                break;
            case R.id.text_total_evaluate_volume:
                // A text starting with "0" is taken as no reviews, so nothing opens; a count such
                // as 10 passes because it starts with 1.
                if (text_total_evaluate_volume.getText().toString().startsWith("0"))
                    return;
                intent.setClass(getApplicationContext(), EvaluatesActivity.class);
                break;
            case R.id.text_product_details:
                setDetailFragment(ProductDetailsFragment.class);
                return;
            case R.id.text_specifications:
                setDetailFragment(SpecificationsFragment.class);
                return;
            case R.id.text_label_packing_list:
                setDetailFragment(PackingListFragment.class);
                return;
            case R.id.text_add_cart:
                // Checks run in order: logged in; UserType 2 gets a prompt and stops; details
                // loaded; stock not below startNumber (stock 0 against 1 stops); series goods open
                // the drawer to choose; only then does the quantity screen open.
                if (BaseApplication.checkAccount(this)) {
                    if (application.account.UserType == 2) {
                        DialogHelper.showPrompt(OverseasGoodsDetailActivity.this, R.string.dialog_not_add_cart, null);
                        return;
                    }
                    if (goodsDetails != null) {
                        if (goodsDetails.StockNumber < startNumber) {
                            DialogHelper.showPrompt(OverseasGoodsDetailActivity.this, R.string.dialog_stock_space, null);
                            return;
                        }
                        if (goodsDetails.IsSeries)//系列商品
                        {
                            drawer_layout.openDrawer(Gravity.RIGHT);
                            return;
                        }
                        showNumberDialog();
                    }
                }
                return;
            case R.id.image_goto_cart:
                // The cart screen opens only for a logged-in account; otherwise checkAccount's own
                // handling applies and nothing starts here.
                if (BaseApplication.checkAccount(this)) {
                    intent.setClass(getApplicationContext(), ShoppingCartActivity.class);
                } else {
                    return;
                }
                break;
        }
        startActivity(intent);
    }

    /**
     * Creates the detail fragment for clazz with goodsId as its "id" argument and adds it to
     * layout_detail under its class name; the other tabs are hidden and this one shown.
     */
    private void setDetailFragment(Class<? extends BaseFragment> clazz) {
        FragmentManager fm = getSupportFragmentManager();
        // Tabs are tagged with their class name, so each one is created once and reused on later
        // taps, keeping its state.
        Fragment fragment = fm.findFragmentByTag(clazz.getName());
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragment == null) {
            try {
                // newInstance needs an accessible no-argument constructor; if it fails, the error
                // is only printed and fragment stays null.
                fragment = clazz.newInstance();

                Bundle bundle = new Bundle();
                bundle.putString("id", goodsId);
                fragment.setArguments(bundle);

                transaction.add(R.id.layout_detail, fragment, clazz.getName());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        FragmentHelper.hiddentAll(fm, R.id.layout_detail);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Public and read from the local cart data, so it shows whatever cart was last saved.
     */
    public void refreshCartNumber() {
        text_cart_number.setText(String.valueOf(DBHelper.getCartNumber()));
    }

    private void showNumberDialog() {
        Intent intent = new Intent(this, GoodsNumberActivity.class);
        intent.putExtra("id", goodsId);
        intent.putExtra("startNumber", startNumber);
        // Request code 1 is matched in onActivityResult to send the add-to-cart request.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The dialog stays up until addRequestCallBack fails or the cart fetch that
                    // follows a success finishes.
                    dialog.show();
                    // The chosen quantity comes from the "number" long extra, or 1 when it is
                    // absent.
                    long number = data.getLongExtra("number", 1);
                    String userId = application.account.UserId;
                    HttpHelper.addGoodsToCart(userId, goodsId, number, addRequestCallBack);
                    break;
                case 5668:
                    // Request code 5668 is passed to the share controller's SSO handler when one
                    // is registered for it.
                    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
                    if (ssoHandler != null) {
                        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    /**
     * A single shared instance, also given to both specification fragments. Success closes the
     * drawer and keeps the dialog showing while the cart is fetched; failure cancels the dialog.
     */
    private HttpHelper.CallBack<Integer> addRequestCallBack = new HttpHelper.CallBack<Integer>() {
        @Override
        public void onSuccess(Integer result, String message) {
            isAddCart = true;
            drawer_layout.closeDrawer(Gravity.RIGHT);
            HttpHelper.getShoppingCart(application.account.UserId, getShoppingCartCallBack());//到这里证明添加成功
        }

        @Override
        public void onFailure(int code, String msg) {
            dialog.cancel();
            if (code == 1003) {
                showNetworkFailureDialog();
            } else {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * On success the fetched cart is saved locally before the count is refreshed, and the
     * animation plays only after an add. On failure the local cart is cleared and the count shows
     * 0.
     */
    private HttpHelper.CallBack<JSONArray> getShoppingCartCallBack() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                dialog.cancel();
                DBHelper.saveShoppingCart(result);//保存到数据库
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
                DBHelper.clearShoppingCart();
                text_cart_number.setText("0");
            }
        };
    }

    /**
     * Suppose the goods image starts at (100, 800) and the cart icon sits at (600, 1500). Then x
     * moves 500 over 800 ms, y first rises 400 (half of 800) over 400 ms, and then falls 1100 from
     * 400 ms to 800 ms. The net y change is 700, which ends on the cart's y position.
     */
    private void initAnimation() {
        if (animation == null) {//初始化图片移动动画
            // false lets each child keep its own interpolator, so the rise eases in and out while
            // the fall accelerates.
            animation = new AnimationSet(false);

            int[] location_start = new int[2];
            image_goods.getLocationOnScreen(location_start);
            int[] location_end = new int[2];
            image_goto_cart.getLocationOnScreen(location_end);

            float fromXValue = location_start[0];
            float fromYValue = location_start[1];
            float toXValue = location_end[0];
            float toYValue = location_end[1];

            Animation translateAnimation = new TranslateAnimation(0, toXValue - fromXValue, 0, 0);
            translateAnimation.setStartOffset(0);
            translateAnimation.setDuration(800);

            // The rise lifts the image by half of its starting y, giving the upward arc.
            Animation translateAnimationTop = new TranslateAnimation(0, 0, 0, -fromYValue / 2);
            translateAnimationTop.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnimation.setStartOffset(0);
            translateAnimationTop.setDuration(400);

            // Division binds first, so this is toY − fromY/2, which cancels the rise and adds the
            // full distance to the cart.
            Animation translateAnimationBottom = new TranslateAnimation(0, 0, 0, toYValue - fromYValue / 2);
            translateAnimationBottom.setInterpolator(new AccelerateInterpolator());
            // Starting after the rise's duration makes the fall follow the rise instead of
            // overlapping it.
            translateAnimationBottom.setStartOffset(translateAnimationTop.getDuration());
            translateAnimationBottom.setDuration(400);
            animation.addAnimation(translateAnimation);
            animation.addAnimation(translateAnimationTop);
            animation.addAnimation(translateAnimationBottom);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The image is visible only during flight and hidden again at the end, when
                    // the count is refreshed a second time.
                    image_goods.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    image_goods.setVisibility(View.INVISIBLE);
                    refreshCartNumber();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private View.OnClickListener getMoreListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created on the first tap and reused afterwards; each tap toggles
                // it, and its share item opens the share popup.
                if (morePopupWindow == null) {
                    morePopupWindow = new MorePopupWindow(OverseasGoodsDetailActivity.this, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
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
        // Created on first use with the details, controller and handler held at that moment, then
        // shown along the bottom of the window.
        if (sharePopupWindow == null) {
            sharePopupWindow = new SharePopupWindow(this, goodsDetails, mController, handler);
        }
        sharePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private SharePopupWindow sharePopupWindow;
    /**
     * The same controller serves the share popup and the SSO result forwarding in
     * onActivityResult.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A positive what is used as a string resource id for the toast; zero or negative
            // values show nothing.
            if (msg.what > 0) {
                Toast.makeText(OverseasGoodsDetailActivity.this, msg.what, Toast.LENGTH_SHORT).show();
            }
        }
    };//分享解决回调的handler
}
