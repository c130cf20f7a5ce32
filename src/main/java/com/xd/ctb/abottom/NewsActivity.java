/*
 * Shows announcements in a paged pull-to-refresh list. The first page is requested on start. Pull
 * to refresh sets page_index back to 0 and load more advances it before each request. The single
 * response handler replaces rows for page 0 and appends them for any other page.
 */
package com.xd.ctb.abottom;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.R;
import com.xd.ctb.abottom.adapter.NewsListAdapter;
import com.xd.ctb.base.BaseListActivity;
import com.xd.ctb.net.MHttpClient;
import com.xd.ctb.net.NetHandler;
import com.xd.ctb.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxmal.view.XListView;

/**
 * 资讯
 */
public class NewsActivity extends BaseListActivity implements XListView.IXListViewListener {

    private XListView xListView;
    private NewsListAdapter adapter;
    /**
     * As an int field it starts at 0, so the first getNews call from init asks for page 0.
     */
    private int page_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        init();
    }

    private void init() {
        xListView = (XListView) getListView();
        adapter = new NewsListAdapter(this);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);

        getNews();
    }

    @Override
    public void onRefresh() {
        page_index = 0;
        getNews();
    }

    @Override
    public void onLoadMore() {
        page_index++;
        getNews();
    }

    /**
     * 获取消息公告列表
     */
    private void getNews() {
        HashMap<String, Object> params = JsonUtils.getStatusMap(1009);

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("page_index", page_index);
        data.put("page_size", 12);

        params.put("data", data);

        MHttpClient.getInstance().post(this, "/services/mobile/gainProclamation", params, netHandler);
    }

    private final NetHandler netHandler = new NetHandler() {

        @Override
        public void onResult(int req_type, String data) {
            // Stops the spinner of whichever gesture started the request before the rows change.
            xListView.stopRefreshOrLoadMore();

            ArrayList<HashMap<String, Object>> newsMaps = JsonUtils.fromJson(data, new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType());

            // page_index is read at reply time, so it picks replace or append for the page that
            // was just requested.
            if (page_index == 0) {
                adapter.refreshData(newsMaps);
            } else {
                adapter.addData(newsMaps);
            }
        }
    };
}
