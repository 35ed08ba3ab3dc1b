/*
 * Form for filing a complaint against one order. The order id comes from the "id" extra, the type
 * is picked on a separate list screen and written back into its field, and the detail is typed in.
 * The title-bar send action checks both fields and posts the complaint; on success it reports
 * RESULT_OK to the caller once the user dismisses the confirmation prompt.
 */
package cn.dorrivex.wst.activity.self.customer_service.complaints;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 投诉发布
 */
public class ComplaintIssueActivity extends BaseActivity {

    @ViewInject(R.id.text_complaint_id)
    private TextView text_complaint_id;

    @ViewInject(R.id.edit_complaint_type)
    private EditText edit_complaint_type;

    @ViewInject(R.id.text_complaint_content)
    private EditText text_complaint_content;

    private LoadingDialog dialog;

    /**
     * Taken from the launching intent's "id" extra and sent unchanged with the complaint; when the
     * extra is absent, String.valueOf shows the text "null" in the header field.
     */
    private String orderId;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        orderId = getIntent().getStringExtra("id");

        dialog = LoadingDialog.getInstance(this);
        setTitleText(R.string.titlebar_complaint_issue).showBackButton().showTextMenu(R.string.label_send, getSendListener());

        text_complaint_id.setText(String.valueOf(orderId));
    }

    @OnClick(R.id.edit_complaint_type)
    public void onClick(View view) {
        Intent intent = new Intent(this, ComplaintTypeActivity.class);
        // Request code 0 is the only one used, and the result handler below does not check it.
        startActivityForResult(intent, 0);
    }

    private View.OnClickListener getSendListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String uId = application.account.UserId;
                String complainType = edit_complaint_type.getText().toString();
                String detail = text_complaint_content.getText().toString();

                // Validation stops at the first empty field, so when both are empty only the type
                // toast appears and nothing is sent.
                if ("".equals(complainType)) {
                    Toast.makeText(getApplicationContext(), R.string.toast_complain_type_space, Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("".equals(detail)) {
                    Toast.makeText(getApplicationContext(), R.string.toast_complain_detail_space, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The loading dialog is cancelled in both callbacks before anything else is shown.
                dialog.show();

                HttpHelper.complainOnOrder(uId, orderId, complainType, detail, getRequestCallBack());
            }
        };
    }

    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {

        return new HttpHelper.CallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data, String msg) {
                dialog.cancel();

                DialogHelper.showPrompt(ComplaintIssueActivity.this, R.string.dialog_complaint_succes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK is set only when the user taps the success prompt, just before
                        // the screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String msg) {

                dialog.cancel();
                if (errCode == 1003) {
                    showNetworkFailureDialog();
                    return;
                }

                // Non-network failures leave the form filled in and show the server message in a
                // prompt with no action on dismissal.
                DialogHelper.showPrompt(ComplaintIssueActivity.this, msg, null);
            }
        };
    }

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_complaint_issue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result fills the type field with the chosen label from the "type" extra; a
        // cancelled pick leaves the field unchanged.
        if (resultCode == RESULT_OK) {
            edit_complaint_type.setText(data.getStringExtra("type"));
        }
    }

}
