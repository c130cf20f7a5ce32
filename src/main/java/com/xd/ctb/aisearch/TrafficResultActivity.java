/*
 * Takes the query map built by TrafficActivity, shows its plate in the title, adds paging fields
 * and sends it to the violation endpoint. The entries under "lists" in the response are passed to
 * TrafficResultAdapter. The list stays hidden until a non-empty result arrives; errors and empty
 * results are shown only as toasts.
 */
package com.xd.ctb.aisearch;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xd.ctb.R;
import com.xd.ctb.base.BaseNetActivity;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxmal.net.NetService;
import me.maxmal.net.Task;

/**
 * 查询违章的结果界面
 */
public class TrafficResultActivity extends BaseNetActivity {

    // 接口地址
    private final String url = "/services/car/violation";

    private ListView listView;
    private ProgressBar progressBar;
    private TrafficResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAction(new String[]{url});
        setContentView(R.layout.activity_traffic_result);
        init();
    }

    @SuppressWarnings("unchecked")
    private void init(){
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listView);

        // This is the HashMap put under "data" by TrafficActivity; queryTraffic adds the paging
        // keys to this same map before sending it.
        HashMap<String, Object> data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");

        TextView titleView = (TextView) findViewById(R.id.title);
        String title = "查询："+data.get("license_plate");
        titleView.setText(title);

        adapter = new TrafficResultAdapter(this);
        listView.setAdapter(adapter);

        // 提交查询服务端
        queryTraffic(data);
    }

    /**
     * 向服务端提交违章查询请求
     */
    private void queryTraffic(HashMap<String, Object> data){
        HashMap<String, Object> params = JsonUtils.getStatusMap(1015);
        // Only page 0 with 12 rows is requested; nothing in this class requests a later page.
        data.put("page_index", 0);
        data.put("page_size", 12);
        params.put("data", data);
        NetService.addTask(new Task(url, params));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refreshUI(int req_type, int res_code, String res_msg, String data) {
        progressBar.setVisibility(View.GONE);
        if(res_code!=0){
            ToastUtils.showToast(res_msg);
        }else{
            Map<String, Object> dataMap = JsonUtils.fromJson(data, new TypeToken<Map<String, Object>>(){}.getType());
            final List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get("lists");
            // A missing or empty "lists" leaves the list hidden and shows a toast instead of an
            // empty list.
            if(list==null || list.isEmpty()){
                ToastUtils.showToast("未查询到违章信息");
                return;
            }
            listView.setVisibility(View.VISIBLE);
            adapter.refreshData(list);
        }
    }
}
