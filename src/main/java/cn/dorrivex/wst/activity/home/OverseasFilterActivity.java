/*
 * Lists overseas product categories in two panes. The left pane is a level-one list; beside it is
 * an expandable list of level-two groups whose children are level-three items. Level one is
 * requested at startup, and level two for the first entry follows at once. Picking another
 * level-one row loads its level two, and tapping a level-three child opens the search screen. One
 * loading dialog is shown before these requests. It is cancelled when a level-two load finishes or
 * a request fails.
 */
package cn.dorrivex.wst.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.classify.SearchActivity;
import cn.dorrivex.wst.adapter.CataloguesLevelOneAdapter;
import cn.dorrivex.wst.adapter.ClassifyContextAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.CataloguesLevelOne;
import cn.dorrivex.wst.dao.CataloguesLevelTwo;
import cn.dorrivex.wst.dao.LevelThree;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.SearchEditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

import org.json.JSONArray;

public class OverseasFilterActivity extends BaseActivity {

    @ViewInject(R.id.list_classify)
    private ListView list_classify;

    @ViewInject(R.id.list_context)
    private ExpandableListView list_context;

    /**
     * Replaced on every level-two load. The child-click listener reads from this field, so a click
     * resolves against the data currently shown.
     */
    private ClassifyContextAdapter mAdapter;
    private LoadingDialog dialog;

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        showBackButton().showSearchEdit(Type.Commodity, true);
        dialog = LoadingDialog.getInstance(getActivity());
        dialog.show();
        HttpHelper.getOverseasCataloguesLevelOne(getCataloguesCallback());

        SearchEditText searchEdit = getSearchEdit();
        // The box cannot take focus, so it cannot be typed in, and a tap goes to the click
        // listener, which opens the home search screen.
        searchEdit.setFocusable(false);

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeSearchActivity.class);
                intent.putExtra("isOverseas", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getReslayoutResID() {
        return R.layout.fragment_classify;
    }

    @OnItemClick(R.id.list_classify)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.list_classify:
                CataloguesLevelOneAdapter adapter = (CataloguesLevelOneAdapter) parent.getAdapter();
                // Tapping the row that is already selected does nothing, so the same level two is
                // not fetched again. The selection changes before the reply arrives.
                if (adapter.getSelected() != position) {
                    dialog.show();
                    adapter.setSelected(position);
                    // The list's row id is sent as the level-one catalogue id, so it is whatever
                    // the adapter reports as the item id.
                    HttpHelper.getCataloguesLevelTwo(id, true, getCataloguesTwoCallback());
                }
                break;

            default:
                break;
        }
    }

    public HttpHelper.CallBack<JSONArray> getCataloguesCallback() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                System.out.println("getCataloguesCallback.result = " + result);

                ArrayList<CataloguesLevelOne> categoryList = DBHelper.getCataloguesLevelOne(result);
                CataloguesLevelOneAdapter adapter = new CataloguesLevelOneAdapter(getActivity(), categoryList, true);
                list_classify.setAdapter(adapter);
                // The first catalogue's level two is fetched right away, so the right pane fills
                // without a tap. The dialog stays up until that second request ends.
                CataloguesLevelOne one = adapter.getItem(0);

                HttpHelper.getCataloguesLevelTwo(one.id, true, getCataloguesTwoCallback());
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure no level-two request follows, so the dialog has to be closed here.
                dialog.cancel();
                if (code == 1003) {
                    showNetworkFailureDialog();
                } else {
                    // Code 1003 gets the network-failure dialog; any other failure shows the
                    // server's message as a short toast.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private HttpHelper.CallBack<JSONArray> getCataloguesTwoCallback() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                System.out.println("getCataloguesTwoCallback.result = " + result);

                ArrayList<CataloguesLevelTwo> contextList = DBHelper.getCataloguesLevelTwo(result);
                // A new adapter is built for each load and the child listener is attached to it,
                // so old groups never stay behind.
                list_context.setAdapter(
                        mAdapter = new ClassifyContextAdapter(getActivity(), contextList, true));

                mAdapter.setOnChildClickListener(getOnChildClickListener());
                // This closes the dialog for the first load and for each later row selection,
                // after the new groups are in place.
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
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                LevelThree levelThree = mAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // The level-three id is sent as a string under "id", with its name as the title
                // and the overseas flag set.
                intent.putExtra("id", String.valueOf(levelThree.levelThreeId));
                intent.putExtra("title", levelThree.levelThreeName);
                intent.putExtra("isOverseas", true);
                startActivity(intent);
                // Returning true marks the click as handled, so the list does no further handling
                // of it.
                return true;
            }
        };
    }
}
