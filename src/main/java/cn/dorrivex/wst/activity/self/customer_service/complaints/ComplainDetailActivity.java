/*
 * Shows one complaint's details. It reads the complaint id from the "id" extra, requests that
 * record for the current user, and fills six text views from the JSON reply while a loading dialog
 * covers the wait. A failure closes the dialog and shows either the network-failure dialog or the
 * server's message.
 */
package cn.dorrivex.wst.activity.self.customer_service.complaints;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 投诉详情
 */
public class ComplainDetailActivity extends BaseActivity {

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

    /**
     * Labels from the complaint_type array, indexed directly by the numeric ComplainType in the
     * reply, so type 0 shows the first label.
     */
    private String[] complainTypes;

    private LoadingDialog dialog;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        setTitleText(R.string.titlebar_complain_detail).showBackButton();

        dialog = LoadingDialog.getInstance(this);

        complainTypes = getResources().getStringArray(R.array.complaint_type);

        String uId = application.account.UserId;
        String complainId = getIntent().getStringExtra("id");

        // The dialog is cancelled in both callbacks, so every request ends with it closed.
        dialog.show();

        HttpHelper.getComplainDetail(uId, complainId, getRequestCallBack());
    }

    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {

        return new HttpHelper.CallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data, String msg) {
                dialog.cancel();

                text_order_id.setText(getString(R.string.format_complaint_id, data.optString("OrderId")));
                text_complaint_time.setText(getString(R.string.format_complaint_time, StringHelper.timestampFormatDateTime(data.optString("CreateTime"))));

                // optInt returns 0 when the field is missing, which selects the first label; the
                // value must stay below the array's length to index it.
                text_complaint_type.setText(getString(R.string.format_complaint_type, complainTypes[data.optInt("ComplainType")]));

                String status;
                // Status codes map as 10 to awaiting reply and 20 to replied; any other value,
                // including a missing field read as 0, shows as closed.
                switch (data.optInt("Status")) {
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

                text_complaint_status.setText(getString(R.string.format_complaint_status, status));
                text_complaint_comments.setText(data.optString("Detail"));

                // Full-width commas in the handling result become " , " before the text is parsed
                // as HTML, so markup in it is rendered rather than shown as tags.
                text_handle_result.setText(Html.fromHtml(data.optString("HandleResult").replaceAll("，", " , ")));
            }

            @Override
            public void onFailure(int errCode, String msg) {
                dialog.cancel();

                // Error code 1003 gets the shared network-failure dialog instead of a toast; every
                // other code shows the server's message.
                if (errCode == 1003) {
                    showNetworkFailureDialog();
                    return;
                }

                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_complain_detail;
    }

}
