/*
 * Lists the user's followed goods, shops or markets for one Type, lets rows be selected and
 * unfollowed, and opens a row's detail screen on tap. initialize reads the type from the
 * arguments, draws what DBHelper holds for it, then asks the server; the reply is saved to or
 * cleared from DBHelper and the view is redrawn. Two sets track which rows are selected; row
 * checkboxes, the select-all box and the cancel button read and update them. Unfollowing waits for
 * confirmation, and a successful cancel loads the list again.
 */
package cn.dorrivex.wst.activity.self.concern;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.CommodityDetailActivity;
import cn.dorrivex.wst.activity.home.MarketDetailsActivity;
import cn.dorrivex.wst.activity.home.ShopDetailActivity;
import cn.dorrivex.wst.adapter.ConcernAdapter;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.Concern;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 关注商品、店铺、市场
 */
public class ConcernFragment extends BaseFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.list_concern)
    private PullToRefreshListView list_concern;
    @ViewInject(R.id.checkbox_all_select)
    private CheckBox checkbox_all_select;
    @ViewInject(R.id.text_cancel_concern)
    private TextView text_cancel_concern;

    /**
     * pageIndex stays 0 and pageSize is 100, so each request asks for the first page of up to 100
     * entries.
     */
    private long pageIndex = 0;
    private final long pageSize = 100;
    private long total;

    private ConcernAdapter adapter;//列表适配器
    /**
     * selected and unSelected together hold every adapter row, each row in exactly one; select-all
     * is checked only when unSelected is empty.
     */
    private Set<Concern> selected;
    private Set<Concern> unSelected;
    private LoadingDialog dialog;
    private Type type;

    /**
     * Used by the system when it restores the fragment; the type comes back from the arguments.
     */
    public ConcernFragment() {
    }

    /**
     * The type goes into the arguments rather than a field so it is still there when the system
     * rebuilds the fragment with the no-argument constructor.
     */
    public ConcernFragment(Type type) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("type", type);
        setArguments(arguments);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_concern;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // Requires construction through the Type constructor; with the no-argument one and no
        // arguments set, getArguments returns null.
        type = (Type) getArguments().getSerializable("type");
        String userId = BaseApplication.account.UserId;
        dialog = LoadingDialog.getInstance(getActivity());
        unSelected = new HashSet<>();
        selected = new HashSet<>();

        list_concern.setMode(PullToRefreshBase.Mode.DISABLED);
        list_concern.setOnRefreshListener(this);

        dialog.show();

        refreshView();

        // Local rows are shown first, and the server reply replaces them through the callback.
        HttpHelper.getConcern(userId, pageIndex, pageSize, type, getRequestCallBack());
    }

    /**
     * Both outcomes end in refreshView; a failure clears the stored rows for this type, so the
     * list shows empty rather than stale entries.
     */
    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result, String message) {
                total = result.optLong("Total");
                DBHelper.saveConcern(result.optJSONArray("Goods"), type);
                refreshView();
            }

            @Override
            public void onFailure(int code, String msg) {
                DBHelper.clearConcern(type);
                refreshView();
            }
        };
    }

    /**
     * Cancels the loading dialog, puts every row from DBHelper into unSelected with selected
     * emptied, and replaces the adapter, so any earlier selection is dropped.
     */
    private void refreshView() {
        dialog.cancel();
        ArrayList<Concern> concern = DBHelper.getConcern(type);
        unSelected.clear();
        selected.clear();
        unSelected.addAll(concern);
        adapter = new ConcernAdapter(getActivity(), type, concern, cancelListener, selectListener);
        list_concern.setAdapter(adapter);
    }

    /**
     * Sets each row's isSelect and moves it into the selected or unSelected set, also for rows
     * not on screen, then redraws.
     */
    @OnClick(R.id.checkbox_all_select)
    public void onAllClick(View view) {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).isSelect = ((CheckBox) view).isChecked();
            if (adapter.getItem(i).isSelect) {
                selected.add(adapter.getItem(i));
                unSelected.remove(adapter.getItem(i));
            } else {
                selected.remove(adapter.getItem(i));
                unSelected.add(adapter.getItem(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @OnClick({R.id.text_cancel_concern})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.text_cancel_concern://点击删除已选中的项
                // Null means nothing is selected; otherwise the ids are comma-joined.
                String concernIds = getSelectIds();
                if (concernIds == null) {
                    String msg = null;
                    // The prompt names the category that matches the current type.
                    switch (type) {
                        case Commodity:
                            msg = getString(R.string.format_dialog_concern_space, "商品");
                            break;
                        case Shop:
                            msg = getString(R.string.format_dialog_concern_space, "店铺");
                            break;
                        case Market:
                            msg = getString(R.string.format_dialog_concern_space, "专业市场");
                            break;
                    }


                    DialogHelper.showPrompt(getActivity(), msg, null);
                    return;
                }
                cancelConcern(concernIds);
                break;
        }
    }

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unfollows just the row whose button was tapped, using the id stored in the view's
            // tag and ignoring the selection sets.
            cancelConcern(String.valueOf(view.getTag()));
        }
    };

    public CompoundButton.OnCheckedChangeListener selectListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Concern concern = (Concern) buttonView.getTag();
            concern.isSelect = isChecked;
            if (isChecked) {//选中加入选中列表
                selected.add(concern);
                unSelected.remove(concern);
            } else {
                selected.remove(concern);
                unSelected.add(concern);
            }
            // With three rows all checked, unSelected is empty and select-all turns on; unchecking
            // one puts it back and turns it off. setChecked does not click, so onAllClick is not
            // re-run here.
            checkbox_all_select.setChecked(unSelected.size() == 0);
        }
    };

    /**
     * Only the positive button sends the request; concernIds is either one id or a comma-joined
     * list.
     */
    public void cancelConcern(final String concernIds) {
        DialogHelper.showAsk(getActivity(), R.string.dialog_cancel_concern,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            HttpHelper.cancelConcern(BaseApplication.account.UserId,
                                    concernIds, type, cancelCallBack);
                        }
                    }
                });
    }

    private HttpHelper.CallBack<JSONObject> cancelCallBack = new HttpHelper.CallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject result, String message) {
            // Reloads the first page so removed rows disappear from both DBHelper and the list.
            HttpHelper.getConcern(BaseApplication.account.UserId, pageIndex, pageSize, type, getRequestCallBack());
        }

        @Override
        public void onFailure(int code, String msg) {
            // Only code 1003 shows the network dialog; other failures leave the list as it was.
            if (code == 1003) {
                showNetworkFailureDialog();
            }

        };
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Ids 7 and 9 give ",7,9", then "7,9"; the order follows HashSet iteration, not the list. With
     * nothing selected, substring(1) on the empty buffer throws, and the catch leads to null.
     */
    private String getSelectIds() {
        try {
            StringBuffer buffer = new StringBuffer();
            for (Concern concern : selected) {
                buffer.append("," + concern.Id);
            }
            return buffer.substring(1);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The detail screen is picked by type and receives the adapter's item id as the string extra
     * "id".
     */
    @OnItemClick(R.id.list_concern)
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent();
        switch (type) {
            case Commodity:
                intent.setClass(getActivity(), CommodityDetailActivity.class);
                break;
            case Shop:
                intent.setClass(getActivity(), ShopDetailActivity.class);
                break;
            case Market:
                intent.setClass(getActivity(), MarketDetailsActivity.class);
                break;
        }
        intent.putExtra("id", String.valueOf(id));
        startActivity(intent);
    }
}
