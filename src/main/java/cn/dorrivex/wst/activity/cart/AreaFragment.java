/*
 * One level of the region picker: it fetches the child areas of areaCode from the server, lists
 * them, and hands a tapped area to the OnAreaClickListener, which decides whether to open the next
 * level or finish. The loading dialog stays up from initialize until the request ends either way.
 */
package cn.dorrivex.wst.activity.cart;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.AreaAdapter;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.other.OnAreaClickListener;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import org.json.JSONArray;

/**
 * 选择区域
 *
 * @ClassName: AreaFragment
 */
public class AreaFragment extends BaseFragment {

    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;
    /**
     * Parent code whose children are listed; AreaSelectActivity passes "0" for the top level.
     */
    private String areaCode;
    private OnAreaClickListener listener;
    private AreaAdapter adapter;
    private LoadingDialog dialog;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_select_listview;
    }

    /**
     * Only for the system, which restores a shown fragment through it; AreaSelectActivity drops
     * such fragments and starts the pick again.
     */
    public AreaFragment() {
    }

    public AreaFragment(String areaCode, OnAreaClickListener listener) {
        this.areaCode = areaCode;
        this.listener = listener;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        dialog = LoadingDialog.getInstance(getActivity());
        dialog.show();
        // Pulling is switched off: each fragment loads its list once and has no refresh.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Starts with no data, so the list is empty until the response arrives.
        adapter = new AreaAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        HttpHelper.getAreas(areaCode, getRequestCallBack());
    }

    private HttpHelper.CallBack<JSONArray> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONArray>() {

            @Override
            public void onSuccess(JSONArray response, String content) {
                dialog.cancel();
                // DBHelper.getAreas turns the JSON array into the Area items the adapter shows.
                adapter.setData(DBHelper.getAreas(response));
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                dialog.cancel();
                // The list stays empty and nothing is picked: back returns to the level above.
                if (errorNo == 1003) showNetworkFailureDialog();
                else Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @OnItemClick(R.id.listview)
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The clicked position is reduced by one before indexing the adapter, so position 1 reads
        // item 0; the listener also receives this fragment.
        listener.next(this, adapter.getItem(position - 1));
    }
}
