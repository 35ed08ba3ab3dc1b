/*
 * Submits a suggestion for one order. The order id arrives as the id extra, the type is chosen in
 * ComplaintTypeActivity and returned through onActivityResult, and the text is typed in. The send
 * menu button checks that type and text are non-empty before posting them with the user id. A
 * success prompt closes the activity when dismissed.
 */
package cn.dorrivex.wst.activity.self.customer_service.recommend;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.self.customer_service.complaints.ComplaintTypeActivity;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class RecommendIssueActivity extends BaseActivity {

	private LoadingDialog dialog;

	/**
	 * Order id from the launching intent; String.valueOf shows "null" in the header if the extra
	 * is missing.
	 */
	private String orderId;

	@ViewInject(R.id.text_complaint_id)
	private TextView text_complaint_id;
	@ViewInject(R.id.edit_complaint_type)
	private EditText edit_complaint_type;
	@ViewInject(R.id.text_complaint_content)
	private EditText text_complaint_content;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_recommend_issue;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		orderId = getIntent().getStringExtra("id");

		dialog = LoadingDialog.getInstance(this);
		setTitleText(R.string.titlebar_recommend_issue).showBackButton().showTextMenu(R.string.label_send, getSendListener());

		text_complaint_id.setText(String.valueOf(orderId));
	}

	@OnClick(R.id.edit_complaint_type)
	public void onClick(View v) {
		Intent intent = new Intent(this, ComplaintTypeActivity.class);
		// Request code 0 is not checked on return; onActivityResult reacts to any OK result.
		startActivityForResult(intent, 0);
	}

	private View.OnClickListener getSendListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				String userId = BaseApplication.account.UserId;
				String type = edit_complaint_type.getText().toString();
				String comments = text_complaint_content.getText().toString();
				// The type is checked before the text, so only the toast for the first empty field
				// appears.
				if ("".equals(type)) {
					Toast.makeText(getApplicationContext(), R.string.toast_recommend_type_space, Toast.LENGTH_SHORT).show();
				} else if ("".equals(comments)) {
					Toast.makeText(getApplicationContext(), R.string.toast_recommend_detail_space, Toast.LENGTH_SHORT).show();
				} else {
					dialog.show();
					HttpHelper.suggestOnOrder(userId, orderId, type, comments, getRequestCallBack());
				}
			}
		};
	}

	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			public void onSuccess(JSONObject result, String msg) {
				dialog.cancel();
				// The activity finishes only from the prompt's button, so the user sees the
				// confirmation before leaving.
				DialogHelper.showPrompt(RecommendIssueActivity.this, R.string.dialog_complaint_succes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RecommendIssueActivity.this.finish();
					}
				});
			}

			public void onFailure(int errorNo, String strMsg) {
				dialog.cancel();
				if (errorNo == 1003) {
					showNetworkFailureDialog();
				} else {
					// Failures other than 1003 show the server message in a prompt with no click
					// action, leaving the form filled for another try.
					DialogHelper.showPrompt(RecommendIssueActivity.this, strMsg, null);
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the field unchanged; on OK the "type" extra is shown and later
		// sent as the suggestion type.
		if (resultCode == RESULT_OK) {
			edit_complaint_type.setText(data.getStringExtra("type"));
		}
	}
}
