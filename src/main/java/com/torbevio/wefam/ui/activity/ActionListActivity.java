/*
 * Lists the user's actions in a pull-to-refresh RecyclerView. Each refresh sends a GET request,
 * and the JSON response is parsed into ActionBean items that replace the adapter's backing list.
 * The adapter and the response handler share actionList, so the handler edits it in place and then
 * calls notifyDataSetChanged. Tapping a row opens CommonWebActivity with that item's title and
 * link.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.zhy.CommonAdapter;
import com.torbevio.wefam.ui.adapter.zhy.base.ViewHolder;
import com.torbevio.wefam.ui.bean.ActionBean;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.view.DividerItemDecoration;

import app.net.http.HttpManager;
import app.net.builder.GetRequestBuilder;
import app.net.callback.JsonResponseCallback;

import java.util.ArrayList;

import org.json.JSONObject;

@Deprecated
public class ActionListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.btn_title_menu)
    ImageButton btnTitleMenu;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.srl_view)
    SwipeRefreshLayout srlView;

    /**
     * The adapter is given this same instance, so the list must be cleared and refilled rather
     * than replaced.
     */
    private ArrayList<ActionBean> actionList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_action;
    }

    @Override
    protected void initViews() {
        setTitleResource(R.string.title_my_action);

        srlView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        srlView.setOnRefreshListener(this);

        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(new DividerItemDecoration(this,R.drawable.divider_white_1dp));

        actionList = new ArrayList<>();
        CommonAdapter adapter = new CommonAdapter<ActionBean>(this, R.layout.item_action, actionList) {
            @Override
            protected void convert(ViewHolder holder, final ActionBean item, int position) {
                holder.setText(R.id.tv_id,getString(R.string.text_action_time, item.addTime));
                holder.setText(R.id.tv_title,item.title);
                holder.setText(R.id.tv_describe,item.description);
                CommonUtils.loadUrl((ImageView) holder.getView(R.id.iv_pic), item.picUrl);
                holder.setOnClickListener(R.id.rl_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonWebActivity.start(ActionListActivity.this, item.title, item.linkUrl);
                    }
                });
            }
        };
        rvList.setAdapter(adapter);
        // setRefreshing(true) does not call the refresh listener, so the first load is started by
        // calling onRefresh directly while the spinner shows.
        srlView.setRefreshing(true);
        onRefresh();
    }

    private void loadActionList() {
        GetRequestBuilder httpRequest = (GetRequestBuilder) HttpManager.newGetBuilder();
        httpRequest.url("http://service.example/api/index.php/user/get_my_gift");
        // The tag lets BaseActivity cancel this request when the screen finishes.
        httpRequest.tag(this);
        httpRequest.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int statusCode, String rawResponse) {
                // The bound view fields are nulled on unbind when the activity is destroyed, so a
                // response that arrives late is dropped here.
                if (srlView == null || rvList == null) {
                    return;
                }
                srlView.setRefreshing(false);

                // Only a status code of 0 replaces the list; any other code just stops the spinner
                // and keeps the previous items.
                if (statusCode == 0) {
                    ArrayList<ActionBean> actions = JsonBeanParser.parseActionList(response);
                    actionList.clear();
                    // A null or empty parse result leaves the list empty after the clear, so the
                    // screen shows no rows.
                    if (actions != null && !actions.isEmpty()) {
                        actionList.addAll(actions);
                    }
                    RecyclerView.Adapter adapter = rvList.getAdapter();
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadActionList();
    }
}
