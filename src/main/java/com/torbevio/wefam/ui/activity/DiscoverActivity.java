/*
 * Lists discover items fetched by page from the user/find endpoint in a pull-to-refresh
 * RecyclerView, and opens an item's details URL in CommonWebActivity when it is tapped. initViews
 * sets things up in order: title and spinner colours, the RecyclerView with an adapter over
 * discoverList, the listeners, and then the spinner and a call to onRefresh. onRefresh resets page
 * to 1, and loadDiscoverList posts the request. Its callback fills discoverList in place, and
 * finishRefresh stops the spinner and redraws. The adapter holds the same list object, so the list
 * is changed in place and never replaced.
 */
package com.torbevio.wefam.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.DiscoverAdapter;
import com.torbevio.wefam.ui.bean.DiscoverBean;
import com.torbevio.wefam.ui.interfaces.ItemEditListener;
import com.torbevio.wefam.ui.util.JsonBeanParser;

import app.net.http.HttpManager;
import app.net.builder.BodyRequest;
import app.net.callback.JsonResponseCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发现页面列表activity
 */
public class DiscoverActivity extends BaseActivity implements ItemEditListener<DiscoverBean>,
        SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.tv_title_txt)
    TextView tvTitleText;
    @BindView(R.id.rvList)
    RecyclerView rvList;
    @BindView(R.id.srlView)
    SwipeRefreshLayout srlView;

    private DiscoverAdapter adapter;

    /**
     * Set to this activity in initViews; used for the layout manager, adapter, request tag and web
     * page launch.
     */
    private Context context;
    //分页加载数据的页码
    private int page;
    //查询到的发现列表
    private ArrayList<DiscoverBean> discoverList;

    /**
     * Sends the current page and a fixed agent value; every path through onResponse ends with
     * finishRefresh.
     */
    private void loadDiscoverList() {
        BodyRequest request = (BodyRequest) HttpManager.newPostBuilder();
        request.url("http://api.example/api/index.php/user/find");
        request.addParam("page", "" + page);
        request.addParam("agent", "WeFAM_Partner_PL");
        request.tag(context);
        request.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int code, String msg) {
                if (code == 0) {
                    ArrayList<DiscoverBean> bean = JsonBeanParser.parseDiscoverList(response);
                    // Page 1 replaces the list, so old items stay visible until the response
                    // arrives; any other page appends.
                    if (page == 1) {
                        discoverList.clear();
                    }
                    // A null parse result on page 1 still clears the list, leaving it empty.
                    if (bean != null) {
                        discoverList.addAll(bean);
                    }
                } else if (!TextUtils.isEmpty(msg)) {
                    showToast(msg);
                }
                finishRefresh();
            }
        });
    }

    private void initRecyclerView() {
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(context));
        discoverList = new ArrayList<>();
        adapter = new DiscoverAdapter(context, rvList, discoverList);
        rvList.setAdapter(adapter);
    }

    private void bindListeners() {
        adapter.setItemListener(this);
        srlView.setOnRefreshListener(this);
    }

    private void initSwipeRefresh() {
        setTitleResource(2131689765);
        srlView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Called after each response so the spinner stops and the adapter shows the changed
     * discoverList.
     */
    private void finishRefresh() {
        srlView.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(DiscoverBean data, int position) {
        // Items without a details URL ignore taps.
        if (TextUtils.isEmpty(data.detailsUrl)) {
            return;
        }
        CommonWebActivity.start(context, data.title, data.detailsUrl);
    }

    @Override
    public void onItemLongClick(DiscoverBean data, int position) {

    }

    @Override
    public void onRefresh() {
        page = 1;
        loadDiscoverList();
    }

    @Override
    protected int getLayoutId() {
        return 2131492907;
    }

    @Override
    protected void initViews() {
        context = this;
        initSwipeRefresh();
        initRecyclerView();
        bindListeners();
        // The spinner is set here because calling onRefresh directly does not change the layout's
        // indicator.
        srlView.setRefreshing(true);
        onRefresh();
    }

}
