/*
 * Lets the user pay for one or more orders: it shows the total passed in the Intent, lets part of
 * it be deducted from a wallet balance and a WSB balance fetched from the server, and lets the
 * user pick an online channel for the rest. initialize reads the extras, installs input-capping
 * watchers, builds the two-row channel list and starts the balance request. The checkboxes and
 * change/ok buttons edit the deduction fields, and each save calls refreshRemainingAmount.
 * Submitting asks for a password only when a deduction is checked, then calls HttpHelper.pay. When
 * the server still wants money, the selected channel helper starts and its result comes back
 * through onActivityResult.
 */
package cn.dorrivex.wst.activity.self.customer_orders;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.APPayHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.NumberFormatHelper;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.helper.WXPayHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPayActivity extends BaseActivity {

	/**
	 * Passed unchanged to both HttpHelper.pay overloads; it is never parsed here.
	 */
	private String orderIdList;
	/**
	 * Defaults to 0 when the extra is absent, and is the upper bound both deduction fields are
	 * clamped to.
	 */
	private double totalPrice;
	/**
	 * Decides where the success handler navigates: MainActivity when true, CustomerOrdersActivity
	 * otherwise.
	 */
	private boolean isMain;

	@ViewInject(R.id.text_price)
	private TextView text_price;

	@ViewInject(R.id.checkbox_electronic_purse)
	private CheckBox checkbox_electronic_purse;

	@ViewInject(R.id.text_electronic_purse)
	private TextView text_electronic_purse;

	@ViewInject(R.id.layout_electronic_purse)
	private LinearLayout layout_electronic_purse;

	@ViewInject(R.id.edit_electronic_purse)
	private EditText edit_electronic_purse;

	@ViewInject(R.id.text_electronic_purse_change)
	private TextView text_electronic_purse_change;

	@ViewInject(R.id.text_electronic_purse_ok)
	private TextView text_electronic_purse_ok;

	@ViewInject(R.id.checkbox_money_wsb)
	private CheckBox checkbox_money_wsb;

	@ViewInject(R.id.text_money_wsb)
	private TextView text_money_wsb;

	@ViewInject(R.id.layout_money_wsb)
	private LinearLayout layout_money_wsb;

	@ViewInject(R.id.edit_money_wsb)
	private EditText edit_money_wsb;

	@ViewInject(R.id.text_money_wsb_change)
	private TextView text_money_wsb_change;

	@ViewInject(R.id.text_money_wsb_ok)
	private TextView text_money_wsb_ok;

	@ViewInject(R.id.list_pay)
	private ListView list_pay;

	@ViewInject(R.id.text_pay_money)
	private TextView text_pay_money;

	@ViewInject(R.id.text_submit_pay)
	private TextView text_submit_pay;

	/**
	 * Never negative; set only by refreshRemainingAmount and handed to the chosen channel helper
	 * as the amount to pay.
	 */
	private double remainingAmount; // 剩余的支付金额

	/**
	 * The wallet balance fetched from the server, used as the input cap.
	 */
	private double walletBalance = 0;
	/**
	 * wsbBalance is the raw server figure and only decides whether the WSB controls are enabled;
	 * the converted field is what caps input.
	 */
	private double wsbBalance = 0, wsbBalanceInYuan = 0;

	/**
	 * Shown before each network request and cancelled in both branches of every callback.
	 */
	private LoadingDialog dialog;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_select_pay;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		super.setTitleText(R.string.titlebar_select_pay).showBackButton();
		dialog = LoadingDialog.getInstance(this);

		orderIdList = getIntent().getStringExtra("orderIdList");
		totalPrice = getIntent().getDoubleExtra("totalPrice", 0);
		isMain = getIntent().getBooleanExtra("isMain", false);

		// The watchers are attached before any text is set, so the setText calls made later by the
		// checkboxes and save buttons also pass through the balance caps.
		edit_electronic_purse.addTextChangedListener(getElectronicTextWatcher());
		edit_money_wsb.addTextChangedListener(getWSBTextWatcher());

		text_price.setText(StringHelper.formatMoney(totalPrice));
		list_pay.setAdapter(makeAdapter());

		// The balance request is asynchronous, so refreshRemainingAmount runs at once with both
		// boxes unchecked and remainingAmount starts equal to totalPrice.
		initAccountBalance();
		refreshRemainingAmount();
	}

	/**
	 * 获取需要显示的用户账户余额
	 */
	private void initAccountBalance() {
		dialog.show();
		HttpHelper.getAccountBalance(BaseApplication.account.UserId,
				new HttpHelper.CallBack<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result, String message) {
						dialog.cancel();
						// 初始化数据
						walletBalance = result.optDouble("Wallet");
						checkbox_electronic_purse.setEnabled(walletBalance > 0);
						text_electronic_purse.setEnabled(walletBalance > 0);
						text_electronic_purse.setText(getString(
								R.string.format_balance_wallet,
								StringHelper.formatMoney(walletBalance)));
						wsbBalance = result.optDouble("WSB");
						// 保留两位小数
						DecimalFormat df = new DecimalFormat("#.00");
						// The WSB balance is converted at 100 WSB per currency unit and rounded to
						// two decimals, e.g. 1234 WSB becomes 12.34; this value, not wsbBalance,
						// caps the WSB input field.
						wsbBalanceInYuan = NumberFormatHelper.parseDouble(df
								.format(wsbBalance / 100));
						checkbox_money_wsb.setEnabled(wsbBalance > 0);
						text_money_wsb.setEnabled(wsbBalance > 0);
						text_money_wsb.setText(getString(
								R.string.format_balance, wsbBalance,
								StringHelper.formatMoney(wsbBalanceInYuan)));
					}

					@Override
					public void onFailure(int code, String msg) {
						// On any failure both deductions are disabled and shown as zero; only code
						// 1003 also gets the network failure dialog.
						dialog.cancel();
						if (code == 1003) {
							showNetworkFailureDialog();
						}
						checkbox_electronic_purse.setEnabled(false);
						text_electronic_purse.setEnabled(false);
						text_electronic_purse.setText(getString(
								R.string.format_balance_wallet, 0));
						checkbox_money_wsb.setEnabled(false);
						text_money_wsb.setEnabled(false);
						text_money_wsb.setText(getString(
								R.string.format_balance, 0, 0));
					}
				});

	}

	/** OnCheckedChange方式绑定响应函数 */
	@OnCompoundButtonCheckedChange({ R.id.checkbox_electronic_purse,
			R.id.checkbox_money_wsb })
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_electronic_purse: // 电子钱包抵用
			// Checking a box reveals its input and clears it, so a new deduction starts empty;
			// unchecking only hides it, and the refresh below ignores the fields of unchecked
			// boxes.
			layout_electronic_purse.setVisibility(isChecked ? View.VISIBLE
					: View.GONE);
			if (isChecked) {
				edit_electronic_purse.setText("");
			}
			break;

		case R.id.checkbox_money_wsb: // WSB抵用
			layout_money_wsb.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			if (isChecked) {
				edit_money_wsb.setText("");
			}
			break;
		}
		refreshRemainingAmount();
	}

	// 列表的标题数据
	private String[] title = { "通联支付", "微信" };
	// 显示数据的字段
	private String[] from = { "icon", "title", "caption", "select" };
	// 控件id
	private int[] to = { R.id.image_icon, R.id.text_title, R.id.text_caption,
			R.id.check_select };
	/**
	 * Index of the chosen channel row, 0 by default; -1 means none is chosen, which
	 * refreshRemainingAmount sets when nothing is left to pay.
	 */
	private int selectPosition = 0;
	// 列表显示的简介数据
	private String[] captions = { "万商台自连支付", "腾讯微信支付" };
	// 列表显示的图标
	private int[] icons = { R.drawable.logo_evvinia, R.drawable.share_weixin };

	private ListAdapter makeAdapter() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// title, captions and icons are parallel arrays, one row per icon; the boolean under
		// "select" drives the row's check_select view through SimpleAdapter.
		for (int i = 0; i < icons.length; i++) {
			HashMap<String, Object> leaf = new HashMap<String, Object>();
			leaf.put(from[0], icons[i]); // icon
			leaf.put(from[1], title[i]); // title
			leaf.put(from[2], captions[i]); // caption
			leaf.put(from[3], i == selectPosition);
			data.add(leaf);
		}
		return new SimpleAdapter(this, data, R.layout.view_select_pay, from, to);
	}

	@OnItemClick(R.id.list_pay)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The rows are the HashMaps built in makeAdapter, so rewriting "select" in each of them
		// leaves only the clicked row marked before the list is redrawn.
		BaseAdapter adpater = (BaseAdapter) parent.getAdapter();
		int count = adpater.getCount();
		for (int i = 0; i < count; i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getAdapter().getItem(i);
			item.put("select", i == position);
		}
		selectPosition = position;
		adpater.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 通联支付回调
		case 1356:
			// Only request code 1356 is handled; a null Intent is ignored. The "result" extra is a
			// JSON string, and a parse failure leaves payRes null, which shows the failure prompt.
			if (data != null) {
				String payRes = null;
				try {
					payRes = new JSONObject(data.getExtras().getString(
							"result"))
							.getString("evvinia_pay_res");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (payRes != null && payRes.equals("evvinia_pay_success")) {
					showSuccessDialog();
				} else {
					DialogHelper.showPrompt(this, "支付失败！", null);
				}
			}
			break;
		}
	}

	public void showSuccessDialog() {
		DialogHelper.showPrompt(this, "支付成功！", null);
		// The message content is ignored; the one-second delay lets the success prompt show before
		// the handler navigates away.
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			// CLEAR_TOP removes the activities above the target, so this screen is closed as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (isMain) {
				intent.setClass(getApplicationContext(), MainActivity.class);
				intent.putExtra("toPosition", 4);
			} else {
				intent.setClass(getApplicationContext(),
						CustomerOrdersActivity.class);
			}
			startActivity(intent);
		};
	};

	/**
	 * True while a deduction field is open for editing; the last line of onClick disables submit
	 * for that whole time.
	 */
	private boolean isChange = false;

	@OnClick({ R.id.text_electronic_purse_change,
			R.id.text_electronic_purse_ok, R.id.text_money_wsb_change,
			R.id.text_money_wsb_ok, R.id.text_submit_pay })
	public void onClick(View view) {
		double electronicPrice = 0, wsbPrice = 0;
		double tempPrice = 0;
		switch (view.getId()) {
		// 改变电子钱包抵扣金额
		case R.id.text_electronic_purse_change:
			// While one field is editable, the other field's change button is disabled, so only
			// one deduction is edited at a time.
			text_electronic_purse_change.setVisibility(View.INVISIBLE);
			text_electronic_purse_ok.setVisibility(View.VISIBLE);
			edit_electronic_purse.setEnabled(true);
			text_money_wsb_change.setEnabled(false);
			showSoftInput(edit_electronic_purse);
			isChange = true;
			break;
		// 保存电子钱包修改
		case R.id.text_electronic_purse_ok:
			text_electronic_purse_change.setVisibility(View.VISIBLE);
			text_electronic_purse_ok.setVisibility(View.INVISIBLE);
			edit_electronic_purse.setEnabled(false);
			text_money_wsb_change.setEnabled(true);
			electronicPrice = NumberFormatHelper.parseDouble(edit_electronic_purse
					.getText().toString());
			if (checkbox_money_wsb.isChecked())
				wsbPrice = NumberFormatHelper.parseDouble(edit_money_wsb
						.getText().toString());
			// The wallet amount is clamped to the total first, then WSB gets at most what is left.
			// Example: total 100, wallet 70, WSB 50 gives wallet 70 and WSB min(max(30,0),50) =
			// 30. With wallet 120, the wallet becomes 100 and WSB 0, and unchecking WSB hides its
			// field.
			tempPrice = Math.min(totalPrice, electronicPrice);
			edit_electronic_purse.setText(String.valueOf(tempPrice));
			tempPrice = Math.min(Math.max(
					NumberFormatHelper.subtract(totalPrice, tempPrice), 0),
					wsbPrice);
			edit_money_wsb.setText(String.valueOf(tempPrice));
			checkbox_money_wsb.setChecked(tempPrice != 0f);
			isChange = false;
			refreshRemainingAmount();
			break;
		// 改变WSB抵扣金额
		case R.id.text_money_wsb_change:
			text_money_wsb_change.setVisibility(View.INVISIBLE);
			text_money_wsb_ok.setVisibility(View.VISIBLE);
			edit_money_wsb.setEnabled(true);
			text_electronic_purse_change.setEnabled(false);
			showSoftInput(edit_money_wsb);
			isChange = true;
			break;
		// 保存WSB修改
		case R.id.text_money_wsb_ok:
			text_money_wsb_change.setVisibility(View.VISIBLE);
			text_money_wsb_ok.setVisibility(View.INVISIBLE);
			edit_money_wsb.setEnabled(false);
			text_electronic_purse_change.setEnabled(true);
			if(checkbox_electronic_purse.isChecked()){
				electronicPrice = NumberFormatHelper.parseDouble(edit_electronic_purse
						.getText().toString());
			}
			wsbPrice = NumberFormatHelper.parseDouble(edit_money_wsb.getText()
					.toString());
			// Mirror of the wallet save with the roles swapped: WSB is clamped to the total first,
			// then the wallet gets at most the rest, and it is unchecked when that comes to 0.
			tempPrice = Math.min(totalPrice, wsbPrice);
			edit_money_wsb.setText(String.valueOf(tempPrice));
			tempPrice = Math.min(Math.max(
					NumberFormatHelper.subtract(totalPrice, tempPrice), 0),
					electronicPrice);
			edit_electronic_purse.setText(String.valueOf(tempPrice));
			checkbox_electronic_purse.setChecked(tempPrice != 0f);
			isChange = false;
			refreshRemainingAmount();
			break;
		// 进行支付处理
		case R.id.text_submit_pay:
			// A prompt naming the remaining amount appears only when money is still owed and no
			// channel is chosen; when remainingAmount is 0, submitPay runs without a channel.
			boolean hasPrice = remainingAmount > 0;
			if (hasPrice && selectPosition == -1) {
				String message = getString(R.string.dialog_select_pay,
						remainingAmount);
				DialogHelper.showPrompt(this, message, null);
				break;
			}
			submitPay();
			break;
		}
		text_submit_pay.setEnabled(isChange?false:true);
	}

	/** 支付处理 */
	private void submitPay() {
		// A password dialog appears only when a deduction is checked; otherwise the overload
		// without a password is called directly.
		final String userId = BaseApplication.account.UserId;
		if (checkbox_money_wsb.isChecked()
				|| checkbox_electronic_purse.isChecked()) {
			showLoginPassword(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						final String password = mEditPassword.getText()
								.toString();
						// The prompt's button calls submitPay again, so an empty password reopens
						// the password dialog.
						if ("".equals(password)) {
							DialogHelper.showPrompt(SelectPayActivity.this,
									R.string.dialog_password_space,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int which) {
											submitPay();
										}
									});
							return;
						}
						dialog.show();
						// The amounts are re-read from the fields when the password is confirmed,
						// and an unchecked deduction is sent as 0.
						double wsbPrice = 0, electronicPrice = 0;
						if (checkbox_money_wsb.isChecked())
							wsbPrice = NumberFormatHelper
									.parseDouble(edit_money_wsb.getText()
											.toString());
						if (checkbox_electronic_purse.isChecked())
							electronicPrice = NumberFormatHelper
									.parseDouble(edit_electronic_purse
											.getText().toString());
						HttpHelper.pay(userId, password, orderIdList,
								electronicPrice, wsbPrice,
								getPayCallBack());
					}
				}
			});
		} else {
			HttpHelper.pay(userId, orderIdList, getPayCallBack());
		}
	}
	
	/**获取支付回调接口*/
	private HttpHelper.CallBack<JSONObject> getPayCallBack(){
		return new HttpHelper.CallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result, String message) {
				dialog.cancel();
				// When NeedPay is 0 the deductions covered the whole order. A missing NeedPay
				// gives NaN, which is not 0, so that case goes to online payment with the returned
				// PaymentId.
				if(result.optDouble("NeedPay")==0){
					showSuccessDialog();
				}else{
					payOnline(result.optString("PaymentId"));
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				dialog.cancel();
				if (code == 1003) {
					showNetworkFailureDialog();
				} else {
					DialogHelper.showPrompt(SelectPayActivity.this, msg, null);
				}
			}
		};
	}
	
	/** 在线支付处理 */
	private void payOnline(String paymentId) {
		// Only positions 0 and 1 start a helper; with selectPosition at -1 the switch does
		// nothing.
		switch (selectPosition) {
		// 通联支付
		case 0:
			new APPayHelper(paymentId, remainingAmount)
					.startPay(SelectPayActivity.this);
			break;
		// 微信支付
		case 1:
			new WXPayHelper(paymentId, remainingAmount)
					.startPay(SelectPayActivity.this);
			break;

		}
	}

	/** 密码输入框 */
	private EditText mEditPassword;

	@TargetApi(11)
	private void showLoginPassword(DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(R.string.dialog_title);

		View view = View.inflate(this, R.layout.view_login_password, null);
		mEditPassword = (EditText) view.findViewById(R.id.edit_password);
		// The prompt text is shown only the first time: the flag in the "info.xml" preferences is
		// cleared as soon as it is read as true.
		SharedPreferences sp = getSharedPreferences("info.xml", MODE_PRIVATE);
		boolean isFirstPay = sp.getBoolean("isFirstPay", true);
		if (isFirstPay) {
			view.findViewById(R.id.text_prompt).setVisibility(View.VISIBLE);
			sp.edit().putBoolean("isFirstPay", false).commit();
		}

		builder.setView(view);
		builder.setPositiveButton(R.string.determine, listener);
		builder.create().show();
	}

	public void showSoftInput(EditText editText) {
		// The field is passed to the input method service, then the keyboard is toggled, and focus
		// moves to the field last.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		editText.requestFocus();
	}

	/** 刷新需要在线支付的金额显示 */
	public void refreshRemainingAmount() {
		// Only checked deductions are subtracted. Example: total 100, WSB 30, wallet 80 gives 100
		// - 30 - 80 = -10, which is floored to 0.
		double wsbPrice = 0, electronicPrice = 0;
		if (checkbox_money_wsb.isChecked())
			wsbPrice = NumberFormatHelper.parseDouble(edit_money_wsb.getText()
					.toString());
		if (checkbox_electronic_purse.isChecked())
			electronicPrice = NumberFormatHelper
					.parseDouble(edit_electronic_purse.getText().toString());
		// 防止出现负数
		remainingAmount = Math.max(
				NumberFormatHelper.subtract(totalPrice, wsbPrice,
						electronicPrice), 0);
		text_pay_money.setText(getString(R.string.format_pay_money,
				remainingAmount));
		// When nothing is left to pay, the chosen channel row is unmarked and selectPosition
		// becomes -1; no channel is reselected if the amount later rises again.
		if (remainingAmount == 0 && selectPosition != -1) {
			SimpleAdapter adapter = (SimpleAdapter) list_pay.getAdapter();
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) adapter
					.getItem(selectPosition);
			item.put("select", false);
			adapter.notifyDataSetChanged();
			selectPosition = -1;
		}
	}

	private TextWatcher getElectronicTextWatcher() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text above the wallet balance is replaced by the balance; that setText re-enters
				// this method, but the new value is not greater, so the loop ends after one pass.
				double price = NumberFormatHelper.parseDouble(s.toString());
				if (price > walletBalance) {
					edit_electronic_purse.setText(String.valueOf(walletBalance));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	private TextWatcher getWSBTextWatcher() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same cap as the wallet watcher, but against the WSB balance converted to
				// currency units rather than the raw WSB figure.
				double price = NumberFormatHelper.parseDouble(s.toString());
				if (price > wsbBalanceInYuan) {
					edit_money_wsb.setText(String.valueOf(wsbBalanceInYuan));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

}
