/*
 * Shows the user's recharge history as a paged list with pull-down refresh and pull-up loading.
 * The field pageNum is the shared state: a header pull resets it to 1, a footer pull increments
 * it, and every request sends it with the stored user id and the constant page size. The success
 * callback replaces or appends rows depending on the page the server reports and marks the end
 * once the last page is reached. The error callback rolls pageNum back.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.adapter.RecharageHistoryAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.RecharageHistoryBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Constant;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeHistoryActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_center;
    private ListView lv_recharge_history;
    private ImageView ibt_top_back;
    private PullToRefreshView lv_comment_campaign_list_refresh;//上下拉刷新组件

    /**
     * The list is created at field initialisation so that initView can hand the same instance to
     * the adapter.
     */
    private List<RecharageHistoryBean> recharageHistoryBeans = new ArrayList<>();
    private RecharageHistoryAdapter adapter;
    /**
     * This value is read only when a request is built, so it must be set before
     * RecharageHistoryRequest is called.
     */
    private int pageNum = 1;//页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.activity_recharge_history);
        initView();
        // initView runs first because both callbacks touch the refresh view and the adapter it
        // creates.
        RecharageHistoryRequest();
    }

    /**
     * 请求充值记录列表
     */
    private void RecharageHistoryRequest() {

        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        // The page number is sent as text, for example "2" after one footer pull from the first
        // page.
        param.put("pageNum", "" + pageNum);
        param.put("pageSize", Constant.PAGE_SIZE);
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(RechargeHistoryActivity.this);
        request.HttpVolleyRequestPost(Urls.GET_RECHARAGE_HISTORY_LIST, param, BaseData.class, RecharageHistoryBean.class, successListener(), errorListener());

    }

    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                // A response without data or without a list changes nothing, and neither
                // refresh-complete method is called.
                if (response.data != null && response.data.list != null) {
                    // The choice between replace and append follows the server's currentPage, not
                    // the local pageNum. For example, after a header pull page 1 clears and
                    // refills the list; after a footer pull page 2 is appended.
                    if (response.data.page.currentPage == 1) {
                        recharageHistoryBeans.clear();
                        recharageHistoryBeans.addAll(response.data.list);
                        lv_comment_campaign_list_refresh.onHeaderRefreshComplete();
                        adapter.notifyDataSetChanged();
                    } else {
                        recharageHistoryBeans.addAll(response.data.list);
                        adapter.notifyDataSetChanged();
                        lv_comment_campaign_list_refresh.onFooterRefreshComplete();
                    }
                    // For example, with currentPage 3 and totalPage 3 the view is marked as ended
                    // and the footer tip is hidden. The >= test also covers a totalPage of 0.
                    if (response.data.page.currentPage >= response.data.page.totalPage) {
                        lv_comment_campaign_list_refresh.isEnd();
                        lv_comment_campaign_list_refresh.setFooterTipsVisible(false);
                    }
                }
            }
        };


    }

    private Response.ErrorListener errorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Undoing the increment from the footer listener means the next pull-up retries
                // the same page. For example, a failed page 3 resets pageNum to 2, so the next
                // pull asks for 3 again.
                if (pageNum > 1) {
                    pageNum--;
                    lv_comment_campaign_list_refresh.onFooterRefreshComplete();
                } else {
                    lv_comment_campaign_list_refresh.onHeaderRefreshComplete();
                }
            }
        };
    }

    private void initView() {
        ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
        ibt_top_back.setVisibility(View.VISIBLE);
        ibt_top_back.setImageDrawable(getResources().getDrawable(R.mipmap.ic_back));
        ibt_top_back.setOnClickListener(this);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("充值记录");
        lv_recharge_history = (ListView) findViewById(R.id.lv_recharge_history);
        adapter = new RecharageHistoryAdapter(this, recharageHistoryBeans);
        lv_recharge_history.setAdapter(adapter);

        lv_comment_campaign_list_refresh = (PullToRefreshView) findViewById(R.id.lv_comment_campaign_list_refresh);

        lv_comment_campaign_list_refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Resetting to 1 makes the success callback take the replace branch, provided the
                // server echoes page 1.
                pageNum = 1;
                RecharageHistoryRequest();
            }
        });
        lv_comment_campaign_list_refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The increment happens before the request. The error listener decrements it again
                // if the request fails.
                pageNum++;
                RecharageHistoryRequest();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click here closes the screen.
        finish();
    }
}
