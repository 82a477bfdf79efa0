/*
 * Shows one post bar's posts as a paged list with pull-down refresh and pull-up loading, in an
 * order the user can toggle. Every reload sets pageNum to 1 and calls getData, whether it comes
 * from a resume, a header pull or a sort change. getData posts the bar id, the order flag and the
 * page number; a footer pull advances pageNum before calling it. The success listener appends the
 * page to the list shared with ShowAdapter_6, clearing it first when the server reports page 1,
 * and ends footer loading on the last page. The error listener undoes a failed page advance.
 */
package com.bm.yz.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.ShowBarPostBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Constant;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowListActivity_6 extends BaseActivity implements View.OnClickListener {
    private TextView tv_search, tv_create_campaign;
    private PullToRefreshView pullToRefreshView;
    private ListView lv_activity;
    private TextView info_center_tv;
    /**
     * Shared with the adapter by reference; rows change only after notifyDataSetChanged.
     */
    private List<ShowBarPostBean> list = new ArrayList<>();
    private ShowAdapter_6 adapter;
    private ImageView iv_back;
    /**
     * The page to request, starting at 1. It goes up only on a footer pull and comes back down
     * only when that request fails.
     */
    private int pageNum = 1;
    private String orderBy = "0";
    private String postBarId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_list_6);
        // Both extras are read before initView, which puts title into the header.
        postBarId = getIntent().getStringExtra("postBarId");
        title = getIntent().getStringExtra("title");
        initView();
        // The loading dialog set up here is dismissed in the success listener.
        ScheduleUtils.getInstance().initDialog(this, "正在加载...");
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up posts created in CreateShow_6, from page 1.
        super.onResume();
        pageNum = 1;
        getData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        info_center_tv = (TextView) findViewById(R.id.info_center_tv);
        info_center_tv.setText(title);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        tv_create_campaign = (TextView) findViewById(R.id.tv_create_campaign);
        tv_create_campaign.setOnClickListener(this);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        lv_activity = (ListView) findViewById(R.id.lv_activity);
        adapter = new ShowAdapter_6(list, this);
        lv_activity.setAdapter(adapter);
        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pageNum = 1;
                getData();
            }
        });
        pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Advanced before the request so that getData sends the next page; the error
                // listener rolls it back if the request fails.
                pageNum++;
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                // The order flag toggles between "0" and "1" and is sent as "type"; the list
                // restarts at page 1, whose reply replaces it.
                if (orderBy.equals("0")) {
                    orderBy = "1";
                    tv_search.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.search_hot), null, getResources().getDrawable(R.mipmap.down_arrow), null);
                } else {
                    orderBy = "0";
                    tv_search.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.search_time), null, getResources().getDrawable(R.mipmap.down_arrow), null);
                }
                pageNum = 1;
                getData();
                break;
            case R.id.tv_create_campaign:
                // Creating a post needs a logged-in user; otherwise the login screen opens
                // instead, and this bar's id is not passed on.
                if (YzApplication.isLogin)
                    startActivity(new Intent(this, CreateShow_6.class).putExtra("postBarId", postBarId));
                else startActivity(new Intent(this, LoginRegistActivty.class));
                break;
        }
    }

    private void getData() {
        HashMap<String, String> param = new HashMap<>();
        // A guest's request is sent without userId.
        if (YzApplication.isLogin) {
            param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        }
        param.put("postBarId", postBarId);
        param.put("type", orderBy);
        param.put("pageNum", pageNum + "");
        param.put("pageSize", Constant.PAGE_SIZE);
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost(Urls.SHOWPOSTLIST, param, BaseData.class, ShowBarPostBean.class, successListenen(), errorListener());
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page 1 only closes the header. A failed later page also steps pageNum
                // back, for example from 3 to 2, so the next footer pull asks for page 3 again.
                if (pageNum == 1) {
                    pullToRefreshView.onHeaderRefreshComplete();
                } else {
                    pageNum--;
                    pullToRefreshView.onFooterRefreshComplete();
                }
            }
        };
    }

    private Response.Listener<BaseData> successListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                // A reply with a null list changes nothing: neither the rows nor the refresh
                // indicators.
                if (response.data.list != null) {
                    // The decision to clear follows the page number the server echoes, not the
                    // local pageNum.
                    if (response.data.page.currentPage == 1) {
                        list.clear();
                        pullToRefreshView.onHeaderRefreshComplete();
                    } else {
                        pullToRefreshView.onFooterRefreshComplete();
                    }
                    list.addAll(response.data.list);
                    adapter.notifyDataSetChanged();
                    // On the last page, for example currentPage 3 of totalPage 3, footer loading
                    // is ended and its hint is hidden.
                    if (response.data.page.currentPage >= response.data.page.totalPage) {
                        pullToRefreshView.isEnd();
                        pullToRefreshView.setFooterTipsVisible(false);
                    }
                }
            }
        };

    }


}
