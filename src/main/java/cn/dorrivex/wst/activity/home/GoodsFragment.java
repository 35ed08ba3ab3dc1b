/*
 * Shows one shop's goods in a staggered grid. The shop id and sort order travel in the fragment
 * arguments, and initialize reads them back before the first request. refreshData asks the server
 * for one page, and the callback stores the returned goods in the local database. The grid is then
 * rebuilt from that database. On failure the shop's stored goods are cleared before the grid is
 * redrawn.
 */
package cn.dorrivex.wst.activity.home;

import android.os.Bundle;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.GoodsAdapter;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.constant.OrderBy;
import cn.dorrivex.wst.dao.Goods;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.StaggeredGridView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONObject;

public class GoodsFragment extends BaseFragment {

    /**
     * Nothing here changes pageIndex, so every request asks for the first page of up to 100 goods.
     */
    private int pageIndex = 0;
    private int pageSize = 100;
    private String shopId;
    private OrderBy orderBy;
    @ViewInject(R.id.staggred_gridview)
    private StaggeredGridView staggred_gridview;
    private LoadingDialog dialog;

    /**
     * Used by the system when it restores the fragment; shopId and orderBy come back from the
     * arguments.
     */
    public GoodsFragment() {
    }

    /**
     * The values go into the arguments rather than fields, because fields set here would be lost
     * when the system recreates the fragment through the empty constructor.
     */
    public GoodsFragment(String shopId, OrderBy orderBy) {
        Bundle arguments = new Bundle();
        arguments.putString("shopId", shopId);
        arguments.putSerializable("orderBy", orderBy);
        setArguments(arguments);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_goods;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // Requires the arguments written by the two-argument constructor, including after a system
        // restore.
        shopId = getArguments().getString("shopId");
        orderBy = (OrderBy) getArguments().getSerializable("orderBy");
        dialog = LoadingDialog.getInstance(getActivity());
        refreshData();
    }

    private void refreshData() {
        dialog.show();
        HttpHelper.searchGoods(shopId, orderBy, pageIndex, pageSize, getRequestCallBack());
    }

    /**
     * Both branches end in refreshView, so the loading dialog opened by refreshData is cancelled
     * whether the request succeeds or fails. The grid is filled from DBHelper, never straight from
     * the response.
     */
    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                DBHelper.saveGoods(result.optJSONArray("Goods"), shopId);
                refreshView();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only this failure code shows the network failure dialog. Any other failure just
                // empties the stored goods without a message.
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                DBHelper.clearGoods(shopId);
                refreshView();
            }
        };
    }

    private void refreshView() {
        dialog.cancel();
        ArrayList<Goods> goodses = DBHelper.getGoodses(shopId, orderBy);
        System.out.println("goodses = " + goodses.size());
        // Each refresh builds a new adapter, which replaces the whole list. requestLayout then
        // makes the grid measure itself again for the new items.
        staggred_gridview.setAdapter(new GoodsAdapter(getActivity(), goodses));
        staggred_gridview.requestLayout();
    }
}
