/*
 * Search landing page that lists hot keywords. On start, and whenever the refresh text is tapped,
 * it fetches the keywords for the catalogue chosen by the "isOverseas" extra. Each keyword is laid
 * out as a radio button in a flow layout. Tapping one opens SearchActivity with the keyword's
 * catalogue id, the keyword as the title, and the same overseas flag.
 */
package cn.dorrivex.wst.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.classify.SearchActivity;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.FlowRadioGroup;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSearchActivity extends BaseActivity {

    private boolean isOverseas;

    @ViewInject(R.id.flow_radio_group)
    private FlowRadioGroup flow_radio_group;

    private LoadingDialog dialog;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_home_search;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The flag defaults to false, so a launch without the extra, such as the one from
        // HomeFragment's search field, uses the regular catalogue.
        isOverseas = getIntent().getBooleanExtra("isOverseas", false);
        showBackButton()
                .showSearchEdit(Type.Commodity, isOverseas);

        dialog = LoadingDialog.getInstance(this);
        refresh();
    }

    public void refresh() {
        dialog.show();
        // Both branches cancel the loading dialog. On failure the view is not rebuilt, so any
        // earlier keywords stay on screen.
        HttpHelper.getHotKeywords(isOverseas, new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                dialog.cancel();
                refresView(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }

                dialog.cancel();
            }
        });
    }

    @OnClick(R.id.text_refresh)
    public void onClick(View v){
        switch (v.getId()){
            case R.id.text_refresh:
                refresh();
                break;
        }
    }

    public void refresView(JSONArray result) {
        // Old buttons are removed first, so repeated refreshes do not pile up duplicate keywords.
        flow_radio_group.removeAllViews();
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            View view = View.inflate(getApplicationContext(), R.layout.view_hot_keyword, null);
            RadioButton keywork = (RadioButton) view.findViewById(R.id.radio_item);

            keywork.setText(object.optString("keyword"));
            // The loop index becomes the view id, giving ids 0 to n-1 within this group.
            keywork.setId(i);
            // The whole keyword object rides in the tag, and the shared listener reads catalogueId
            // and keyword back from it.
            keywork.setTag(object);
            keywork.setOnClickListener(linstener);

            flow_radio_group.addView(view);
        }
    }

    public View.OnClickListener linstener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JSONObject object = (JSONObject) v.getTag();

            // Views with no object in their tag are ignored.
            if (object != null) {
                gotoSearchActivity(object);
            }
        }
    };


    public void gotoSearchActivity(JSONObject object) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("id", object.optString("catalogueId"));
        intent.putExtra("title", object.optString("keyword"));
        intent.putExtra("isOverseas", isOverseas);
        startActivity(intent);
    }

}
