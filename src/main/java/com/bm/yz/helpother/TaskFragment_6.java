/*
 * Shows one paged list of tasks chosen by the public flag field, with pull-down to reload from
 * page one and pull-up to fetch the next page. getData builds the request from flag, the stored
 * user id, the saved location and the paging values, and posts it to the task list endpoint. The
 * success listener either replaces the shared list or appends to it, notifies the adapter and
 * marks the end on the last page; the error listener rolls pageNum back. Every resume reloads page
 * one, and rows open the task acceptance screen.
 */
package com.bm.yz.helpother;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.TaskBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskFragment_6 extends Fragment {
    private View rootView;
    private PullToRefreshView refresh;
    private ListView listview;
    private MyTaskAdapter_6 adapter;
    private List<TaskBean> list = new ArrayList<>();
    /**
     * Selects which list getData requests; it must be set before onResume triggers the first load.
     */
    public int flag;
    /**
     * One-based page index: advanced by pull-up, reset to 1 by pull-down and resume, and stepped
     * back when a later page fails.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; on reuse it is detached from its old
        // parent, since a view with a parent cannot be added to a new container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fg_task_6, container, false);
            }
            // Runs only on first inflation, so the adapter and listeners are created once per
            // fragment instance.
            initView();
        }
        return rootView;
    }

    private void initView() {
        refresh = (PullToRefreshView) rootView.findViewById(R.id.refresh);
        listview = (ListView) rootView.findViewById(R.id.listview);
        adapter = new MyTaskAdapter_6(getActivity(), list);
        listview.setAdapter(adapter);

        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pageNum = 1;
                getData();

            }
        });

        // 上拉加载更多
        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                pageNum++;
                getData();

            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   // Passes the tapped row's publisher id and task id; the list is the one the
                   // adapter shows, so positions match.
                   startActivity(new Intent(getActivity(), TaskAcceptedActivity.class).putExtra("id", list.get(position).release_user_id).putExtra("task_id", list.get(position).task_id));
            }
        });
    }

    private void getData() {
        HashMap<String, String> param = new HashMap<>();
        // 请求参数取决于 flag 对应的列表
        switch (flag) {
            case 1:
                param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
                param.put("user_type", "0");
                break;
            case 2:
                param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
                param.put("user_type", "1");
                break;
            case 3:
                param.put("accept_id", SharedPreferencesUtils.getInstance().getUserId());
                break;
            case 4:
                param.put("accept_id", SharedPreferencesUtils.getInstance().getUserId());
                param.put("accept_type", "1");
                break;
            case 5:
                param.put("accept_id", SharedPreferencesUtils.getInstance().getUserId());
                param.put("accept_type", "2");
                break;
        }
        String lon = SharedPreferencesUtils.getInstance().getInfo("currlon");
        String lat = SharedPreferencesUtils.getInstance().getInfo("currlat");
        param.put("task_lat", lat);
        param.put("task_lon", lon);
        param.put("pageNum", String.valueOf(pageNum));
        param.put("pageSize", String.valueOf(pageSize));

        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(getActivity());
        request.HttpVolleyRequestPost(Urls.HOST + "task/listV3", param, BaseData.class, TaskBean.class,
                successListener(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Undoes the pull-up increment so the same page is asked for again: a
                        // failed request for page 3 leaves pageNum at 2, and the next pull asks
                        // for 3. A page-1 failure only closes the header spinner.
                        if (pageNum > 1) {
                            pageNum--;
                            refresh.onFooterRefreshComplete();
                        } else {
                            refresh.onHeaderRefreshComplete();
                        }
                    }
                });
    }

    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                if (null != response.data.list) {
                    // The server's currentPage, not pageNum, decides between replacing and
                    // appending, so a page-1 response drops earlier rows before adding.
                    if (1 == response.data.page.currentPage) {
                        list.clear();
                        refresh.onHeaderRefreshComplete();
                    } else {
                        refresh.onFooterRefreshComplete();
                    }
                    list.addAll(response.data.list);
                    adapter.notifyDataSetChanged();
                    // Reaching or passing totalPage, e.g. page 4 of 4, marks the end and hides the
                    // footer tip.
                    if (response.data.page.currentPage >= response.data.page.totalPage) {
                        refresh.isEnd();
                        refresh.setFooterTipsVisible(false);
                    }

                }

            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading page 1 on every resume, the first included, replaces the list with fresh data
        // after returning from another screen.
        pageNum = 1;
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
