/*
 * Shows one suggestion's details. Initialization reads the id extra and the logged-in user id,
 * shows the loading dialog and requests the detail, and the callback fills the text views from the
 * returned JSON. The dialog is cancelled on both success and failure, so each request path closes
 * it.
 */
package cn.dorrivex.wst.activity.self.customer_service.recommend;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class RecommendDetailActivity extends BaseActivity {

	private LoadingDialog dialog;

	/**
	 * Labels indexed by the SuggestionType number in the response, loaded from a string-array
	 * resource before the request is sent.
	 */
	private String[] complainTypes;
	@ViewInject(R.id.text_order_id)
	private TextView text_order_id;
	@ViewInject(R.id.text_complaint_time)
	private TextView text_complaint_time;
	@ViewInject(R.id.text_complaint_type)
	private TextView text_complaint_type;
	@ViewInject(R.id.text_complaint_status)
	private TextView text_complaint_status;
	@ViewInject(R.id.text_complaint_comments)
	private TextView text_complaint_comments;
	@ViewInject(R.id.text_handle_result)
	private TextView text_handle_result;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_recommend_detail;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.titlebar_recommend_detail).showBackButton();

		dialog = LoadingDialog.getInstance(this);
		complainTypes = getResources().getStringArray(R.array.complaint_type);
		String userId = BaseApplication.account.UserId;
		String id = getIntent().getStringExtra("id");
		dialog.show();
		HttpHelper.getSuggestionDetail(userId, id, getRequestCallBack());
	}

	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			public void onSuccess(JSONObject result, String msg) {
				dialog.cancel();
				text_order_id.setText(getString(R.string.format_complaint_id, result.optString("OrderId")));
				text_complaint_time.setText(getString(R.string.format_complaint_time,
						StringHelper.timestampFormatDateTime(result.optString("CreateTime"))));
				// The type code is used directly as an array index, so SuggestionType 2 shows
				// complainTypes[2].
				text_complaint_type.setText(getString(R.string.format_recommend_type,
						complainTypes[result.optInt("SuggestionType")]));
				String status;
				// Status codes 10 and 20 each get their own label; any other value, including a
				// missing field that optInt turns into 0, falls to the default label.
				switch (result.optInt("Status")) {
				case 10:
					status = "待回复";
					break;
				case 20:
					status = "已回复";
					break;
				default:
					status = "已关闭";
					break;
				}
				text_complaint_status.setText(getString(R.string.format_recommend_status, status));
				text_complaint_comments.setText(result.optString("Detail"));
				// Full-width commas in the handle result are widened to " , " before the text is
				// parsed as HTML for display.
				text_handle_result.setText(Html.fromHtml(result.optString("HandleResult").replaceAll("，", " , ")));
			}
			public void onFailure(int errorNo, String strMsg) {
				dialog.cancel();
				// Only error number 1003 opens the network-failure dialog; any other failure shows
				// the server message as a short toast.
				if (errorNo == 1003) {
					showNetworkFailureDialog();
				} else {
					Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
