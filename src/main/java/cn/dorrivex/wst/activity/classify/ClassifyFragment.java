/*
 * Two-pane category browser: a left list of first-level catalogues and a right expandable list of
 * second-level groups with third-level children, under a header image for the chosen first-level
 * entry. onActivityCreated builds the header, then requests the first-level list. That callback
 * fills the left list, shows the first entry's image and requests the entry's second-level data.
 * Tapping another first-level row updates the header and repeats the second-level request, and
 * each second-level response replaces the right adapter. Tapping a third-level child opens
 * SearchActivity for it, and showing the fragment again resets the host's title bar to a search
 * box.
 */
package cn.dorrivex.wst.activity.classify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.CataloguesLevelOneAdapter;
import cn.dorrivex.wst.adapter.ClassifyContextAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.CataloguesLevelOne;
import cn.dorrivex.wst.dao.CataloguesLevelTwo;
import cn.dorrivex.wst.dao.LevelThree;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

import org.json.JSONArray;

public class ClassifyFragment extends BaseFragment {
    private LoadingDialog dialog;
    /**
     * Built in code and added as the expandable list's header, so it stays in place while the
     * adapter below is replaced on each selection.
     */
    private NetworkImageView headerImage;
    @ViewInject(R.id.list_classify)
    private ListView list_classify;
    @ViewInject(R.id.list_context)
    private ExpandableListView list_context;
    private ClassifyContextAdapter mAdapter;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_classify;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dialog = LoadingDialog.getInstance(getActivity());

        headerImage = new NetworkImageView(getActivity());
        headerImage.setBackgroundResource(R.drawable.head_default);
        headerImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // The height comes from a dimen resource and the width matches the list.
        // AbsListView.LayoutParams is needed because the view becomes a list header.
        int height = getResources().getDimensionPixelOffset(R.dimen.classify_header_height);
        headerImage.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

        // Added before any adapter is set on list_context, which older platform versions require
        // for header views.
        list_context.addHeaderView(headerImage);

        HttpHelper.getCataloguesLevelOne(getCataloguesCallback());
    }

    @OnItemClick(R.id.list_classify)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.list_classify:
                CataloguesLevelOneAdapter adapter = (CataloguesLevelOneAdapter) parent.getAdapter();
                // Tapping the row that is already selected does nothing, so no duplicate request
                // or dialog is started.
                if (adapter.getSelected() != position) {
                    dialog.show();
                    adapter.setSelected(position);

                    // The header shows the tapped entry's picture at once, before its second-level
                    // data arrives.
                    headerImage.setImageUrl(adapter.getItem(position).imageUrl, ImageLoaderHelper.getInstance());

                    // Passes the adapter row id as the first-level catalogue id. The dialog shown
                    // above is closed by the second-level callback on both success and failure.
                    HttpHelper.getCataloguesLevelTwo(id, false, getCataloguesTwoCallback());
                }
                break;
        }
    }

    public HttpHelper.CallBack<JSONArray> getCataloguesCallback() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                // DBHelper converts the JSON array into first-level entries for the left list.
                ArrayList<CataloguesLevelOne> cataloguesLevelOnes = DBHelper.getCataloguesLevelOne(result);

                CataloguesLevelOneAdapter adapter = new CataloguesLevelOneAdapter(getActivity(), cataloguesLevelOnes);
                list_classify.setAdapter(adapter);

                // The first entry's image and second-level data load without a tap, so this step
                // needs at least one entry in the result.
                CataloguesLevelOne item = adapter.getItem(0);
                headerImage.setImageUrl(item.imageUrl, ImageLoaderHelper.getInstance());

                // Passes the entry's own id field, whereas onItemClick passes the adapter row id.
                HttpHelper.getCataloguesLevelTwo(item.id, false, getCataloguesTwoCallback());
            }

            @Override
            public void onFailure(int code, String msg) {
                // 1003: network failure
                if (code == 1003) {
                    showNetworkFailureDialog();
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private HttpHelper.CallBack<JSONArray> getCataloguesTwoCallback() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                ArrayList<CataloguesLevelTwo> cataloguesLevelTwos = DBHelper.getCataloguesLevelTwo(result);

                // Each response gets a new adapter that replaces the previous groups. mAdapter
                // keeps a reference so onChildClick can look up the tapped child.
                list_context.setAdapter(mAdapter = new ClassifyContextAdapter(getActivity(), cataloguesLevelTwos));

                // Child clicks are wired through the adapter's setOnChildClickListener rather than
                // through list_context.
                mAdapter.setOnChildClickListener(getOnChildClickListener());

                dialog.cancel();
            }

            @Override
            public void onFailure(int code, String msg) {
                dialog.cancel();
                if (code == 1003) {
                    showNetworkFailureDialog();
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private ExpandableListView.OnChildClickListener getOnChildClickListener() {
        return new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Looks up the child in whichever adapter is current at tap time.
                LevelThree child = mAdapter.getChild(groupPosition, childPosition);

                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("id", String.valueOf(child.levelThreeId));
                intent.putExtra("title", child.levelThreeName);
                // isOverseas is always false for searches started from this screen.
                intent.putExtra("isOverseas", false);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }


        };
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Resets the host's title bar each time this fragment is shown, since other fragments
        // change it too; e.g. WSTCartFragment adds an edit menu.
        if (!hidden) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.hideAllView()
                    .goneBackButton()
                    .showSearchEdit(Type.Commodity);
        }
    }
}
