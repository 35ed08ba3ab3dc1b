/*
 * Shows the personal tab: an avatar and name header when an account is loaded, otherwise a login
 * prompt, plus a menu grid that opens account screens. BaseApplication.account is reloaded from
 * DBHelper by refreshView. refreshView runs on start and after every account request, whether it
 * succeeds or fails. Showing the tab again, or returning from another screen with RESULT_OK,
 * fetches the account from the server, saves it and then redraws. Logout drops the in-memory
 * account, turns off auto-login, clears the local tables and resets the host's cart display.
 */
package cn.dorrivex.wst.activity.self;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.self.account_center.AccountCenterActivity;
import cn.dorrivex.wst.activity.self.community_center.CommunityCenterActivity;
import cn.dorrivex.wst.activity.self.concern.ConcernActivity;
import cn.dorrivex.wst.activity.self.customer_orders.CustomerOrdersActivity;
import cn.dorrivex.wst.activity.self.customer_service.CustomerServiceActivity;
import cn.dorrivex.wst.activity.self.setting.SettingActivity;
import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.adapter.SelfMenuAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.Account;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.widget.CircleImageView;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import org.json.JSONObject;

public class SelfFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code for AvatarActivity, which sets it apart from the other launched screens, which
	 * all use 0.
	 */
	public static final int AVATAR_CHANGE = 15;

	@ViewInject(R.id.image_head)
	private CircleImageView image_head;
	@ViewInject(R.id.text_account_name)
	private TextView text_account_name;

	@ViewInject(R.id.layout_head)
	private LinearLayout layout_head;
	@ViewInject(R.id.layout_login)
	private LinearLayout layout_login;

	@ViewInject(R.id.grid_menu)
	private GridView grid_menu;

	private LoadingDialog dialog;

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_self;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		dialog = LoadingDialog.getInstance(getActivity());

		grid_menu.setAdapter(new SelfMenuAdapter(getActivity()));
		image_head.setDefaultImageResId(R.drawable.head_default);

		refreshView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Each time the tab becomes visible, the title bar is reset, and a logged-in account is
		// fetched again so the header matches the server.
		if (hidden == false && isAdded()) {
			System.out.println("SelfFragment.onHiddenChanged");
			BaseActivity activityBase = (BaseActivity) getActivity();
			activityBase.hideAllView().setTitleText(R.string.titlebar_self);

			Account account = BaseApplication.account;
			if (account != null) {
				HttpHelper.getAccount(account.UserId, account.UserType, getRequestCallBack());
				activityBase.showTextMenu(R.string.label_logout, getLogoutListener());
			}
		}
	}

	private void refreshView() {
		// Cancelling here closes the loading dialog opened before an account request, because both
		// request callbacks end in this method.
		dialog.cancel();
		// The static account is replaced with whatever the database holds, so a logout elsewhere
		// or a fresh save shows up here.
		BaseApplication.account = DBHelper.getAccount();
		if (BaseApplication.account != null) {
			((BaseActivity) getActivity()).showTextMenu(R.string.label_logout, getLogoutListener());

			text_account_name.setText(BaseApplication.account.UserName);

			layout_head.setVisibility(View.VISIBLE);
			layout_login.setVisibility(View.INVISIBLE);

			if (!TextUtils.isEmpty(BaseApplication.account.Avatar)) {
				image_head.setImageUrl(BaseApplication.account.Avatar, ImageLoaderHelper.getInstance());
			}
		} else {
			layout_head.setVisibility(View.INVISIBLE);
			layout_login.setVisibility(View.VISIBLE);

			((BaseActivity) getActivity()).hideTextMenu();
		}
	}

	private View.OnClickListener getLogoutListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseApplication.account = null;
				layout_head.setVisibility(View.INVISIBLE);
				layout_login.setVisibility(View.VISIBLE);
				((BaseActivity) getActivity()).hideTextMenu();

				// Auto-login is turned off in the "info.xml" preferences, so the next start does
				// not sign the user back in.
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("info.xml", BaseActivity.MODE_PRIVATE);
				sharedPreferences.edit().putBoolean("isAutoLogin", false).commit();

				// 清除本地用户信息
				DBHelper.clearAccount();
				DBHelper.clearOrder();
				DBHelper.clearAddresses();
				DBHelper.clearShoppingCart();
				DBHelper.clearOrder();

				// 重置购物车显示
				((MainActivity) getActivity()).refreshShoppingCart();
			}
		};
	}

	@Override
	@OnClick({ R.id.text_login, R.id.layout_head_image })
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.text_login:
			intent.setClass(getActivity(), LoginActivity.class);
			// Login returns through onActivityResult with request code 0; if an account then
			// exists, it is fetched and shown.
			startActivityForResult(intent, 0);
			break;

		case R.id.layout_head_image:
			intent.setClass(getActivity(), AvatarActivity.class);
			startActivityForResult(intent, AVATAR_CHANGE);
			break;

		default:
			break;
		}
	}

	@OnItemClick(R.id.grid_menu)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent();
		// Positions follow the grid's item order. Positions 0 to 4 need an account and stop when
		// checkAccount fails; position 5, settings, opens without one.
		switch (position) {
		case 0:
			if (BaseApplication.checkAccount(getActivity()) == false) {
				return;
			}
			intent.setClass(getActivity(), CustomerOrdersActivity.class);
			break;
		case 1:
			if (BaseApplication.checkAccount(getActivity()) == false) {
				return;
			}
			intent.setClass(getActivity(), ConcernActivity.class);
			break;
		case 2:
			if (BaseApplication.checkAccount(getActivity()) == false) {
				return;
			}
			intent.setClass(getActivity(), AccountCenterActivity.class);
			break;
		case 3:
			if (BaseApplication.checkAccount(getActivity()) == false) {
				return;
			}
			intent.setClass(getActivity(), CommunityCenterActivity.class);
			break;
		case 4:
			if (BaseApplication.checkAccount(getActivity()) == false) {
				return;
			}
			intent.setClass(getActivity(), CustomerServiceActivity.class);
			break;
		case 5:
			intent.setClass(getActivity(), SettingActivity.class);
			break;
		default:
			break;
		}

		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing happens unless the screen returned OK and an account is loaded.
		if (resultCode == BaseActivity.RESULT_OK && BaseApplication.account != null) {
			if (requestCode == AVATAR_CHANGE) {
				String imageFile = data.getStringExtra("Avatar");
				// The avatar is decoded from the local file path that AvatarActivity returns, so
				// no network reload is needed.
				image_head.setImageBitmap(BitmapFactory.decodeFile(imageFile));

			} else {
				// Any other OK return re-fetches the account; the dialog shown here is cancelled
				// by refreshView in the callback.
				dialog.show();
				HttpHelper.getAccount(BaseApplication.account.UserId, BaseApplication.account.UserType, getRequestCallBack());

			}
		}
	}

	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				try {
					if (BaseApplication.account != null) {
						// UserType from the current account is written into the response before
						// saving, so the stored record carries it along with the server fields.
						result.put("UserType", BaseApplication.account.UserType);
						DBHelper.saveAccount(BaseApplication.account.UserId, BaseApplication.account.UserName, result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				refreshView();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// Error code 1003 opens the network-failure dialog. refreshView still runs,
				// showing the last saved account and closing the loading dialog.
				if (errorNo == 1003) {
					showNetworkFailureDialog();
				}

				refreshView();
			}
		};
	}
}
