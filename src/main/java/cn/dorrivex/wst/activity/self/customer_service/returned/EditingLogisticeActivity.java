/*
 * Shows where a return is sent and lets the user enter or correct the shipping company and
 * tracking number. initialize reads the return id and the return/exchange flag from the Intent.
 * refreshData then makes two separate requests: one for the return details, which give the
 * address, and one for the saved logistics data, which prefill the two fields. The send menu
 * checks that both fields are non-empty and posts them with setReutrnGoodsLogistics. On success, a
 * prompt's button sets RESULT_OK and finishes.
 */
package cn.dorrivex.wst.activity.self.customer_service.returned;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class EditingLogisticeActivity extends BaseActivity {
	@ViewInject(R.id.text_return_type)
	private TextView text_return_type;
	@ViewInject(R.id.text_return_id)
	private TextView text_return_id;
	@ViewInject(R.id.text_return_address)
	private TextView text_return_address;
	@ViewInject(R.id.text_logistics_company)
	private EditText text_logistics_company;
	@ViewInject(R.id.text_logistics_number)
	private EditText text_logistics_number;
	/**
	 * Shown before loading and before sending. It is closed by the details callbacks and by the
	 * send callbacks.
	 */
	private LoadingDialog dialog;
	private String returnId;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_editing_logistice;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		int title = getIntent().getIntExtra("title", -1);
		setTitleText(title).showBackButton().showTextMenu(R.string.label_send, getSendListener());
		dialog = LoadingDialog.getInstance(this);
		returnId = getIntent().getStringExtra("returnId");
		boolean isReturn = getIntent().getBooleanExtra("isReturn", false);
		// String.valueOf turns a null id into the text "null" instead of throwing.
		text_return_id.setText(String.valueOf(returnId));
		// True shows the return-goods label; false shows the exchange label.
		text_return_type.setText(isReturn ? R.string.label_return_goods : R.string.label_exchanges_goods);
		dialog.show();
		refreshData();
	}

	/**
	 * 从服务器获取数据.
	 */
	public void refreshData() {
		String userId = application.account.UserId;
		// The two requests run independently and may finish in either order. Only this one closes
		// the loading dialog, so the dialog can close while logistics data is still loading.
		HttpHelper.getReturnGoodsDetails(userId, returnId, new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				// Without a default, org.json's optString gives "" for a missing key.
				text_return_address.setText(result.optString("Address"));
				dialog.cancel();
			}
			@Override
			public void onFailure(int code, String msg) {
				dialog.cancel();
				if (code == 1003) {
					showNetworkFailureDialog();
				} else
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
		// Fills fields the user may then change before sending. On failure the fields stay empty,
		// and closing the loading dialog is left to the details request.
		HttpHelper.GetReutrnGoodsLogistics(userId, returnId, new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				text_logistics_company.setText(result.optString("logisticsCompany"));
				text_logistics_number.setText(result.optString("logisticsNumber"));
			}
			@Override
			public void onFailure(int code, String msg) {
				if (code == 1003) {
					showNetworkFailureDialog();
				} else
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private View.OnClickListener getSendListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = application.account.UserId;
				String logisticsCompany = text_logistics_company.getText().toString();
				String logisticsNumber = text_logistics_number.getText().toString();

				// The company is checked before the number. Only exactly empty text is rejected,
				// so whitespace passes.
				if ("".equals(logisticsCompany)) {
					Toast.makeText(getApplicationContext(), R.string.toast_logistics_company_space, Toast.LENGTH_SHORT).show();
				} else if ("".equals(logisticsNumber)) {
					Toast.makeText(getApplicationContext(), R.string.toast_logistics_nameber_space, Toast.LENGTH_SHORT).show();
				} else {
					dialog.show();
					// The callback closes the loading dialog whether the request succeeds or
					// fails.
					HttpHelper.setReutrnGoodsLogistics(userId, returnId, logisticsCompany, logisticsNumber, getRequestCallBack());
				}
			}
		};
	}

	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				dialog.cancel();
				DialogHelper.showPrompt(EditingLogisticeActivity.this, R.string.dialog_editing_logistice_success, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				});
			}

			@Override
			public void onFailure(int code, String msg) {
				// Unlike the loading failures, any code other than 1003 shows the server message
				// in a prompt rather than a toast.
				dialog.cancel();
				if (code == 1003) {
					showNetworkFailureDialog();
				} else
					DialogHelper.showPrompt(EditingLogisticeActivity.this, msg, null);
			}
		};
	}

}
