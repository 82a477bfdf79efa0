/*
 * Shows a paged list of tasks from "task/listV3", sending the stored location and optionally a
 * task type taken from the "type" extra. The "flag" extra only chooses the title. Pulling down
 * reloads page 1 and pulling up requests the next page. pageNum is shared by both pull listeners
 * and the error handler: it is raised before a footer request and lowered again if that request
 * fails. The success handler replaces or appends rows based on the page number the server reports,
 * and marks the end once the last page has arrived. Tapping a row opens TaskAcceptedActivity for
 * that task.
 */
package com.bm.yz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.TaskBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.helpother.TaskAcceptedActivity;
import com.bm.yz.helpother.TaskAdapter_6;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskListActivity extends BaseActivity {

    private Context context;
    private ImageView tasklist_back;
    private TextView tasklist_title;
    /**
     * Both flag and type are -1 when the extras are missing.
     */
    private int flag;
    private ListView taskList;
    private List<TaskBean> tasklist = new ArrayList<TaskBean>();
    private TaskAdapter_6 taskAdapter;
    private PullToRefreshView taskpull;
    /**
     * Pages are 1-based and always hold 10 tasks.
     */
    private int pageNum = 1, pageSize = 10;
    /**
     * A type of -1 leaves task_type out of the request.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_tasklist);
        YzApplication.getInstance().activityList.add(this);
        context = this;
        initView();
        initTitle();
        // The loading dialog is opened only for the first load. The success handler dismisses it.
        ScheduleUtils.getInstance().initDialog(context, "正在加载...");
        getData();
    }

    private void initView() {
        flag = getIntent().getIntExtra("flag", -1);
        type = getIntent().getIntExtra("type", -1);

        tasklist_back = (ImageView) findViewById(R.id.ibt_top_back);
        tasklist_title = (TextView) findViewById(R.id.tv_center);
        taskList = (ListView) findViewById(R.id.tasklist_list);
        taskpull = (PullToRefreshView) findViewById(R.id.task_list_refresh);
        taskAdapter = new TaskAdapter_6(this, tasklist);
        taskList.setAdapter(taskAdapter);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's poster id goes under "id" and its task id under "task_id".
                startActivity(new Intent(TaskListActivity.this, TaskAcceptedActivity.class).putExtra("id",
                        tasklist.get(position).release_user_id).putExtra("task_id", tasklist.get(position).task_id));
            }
        });
        tasklist_back.setVisibility(View.VISIBLE);
        tasklist_back.setImageResource(R.mipmap.ic_back);
        tasklist_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        taskpull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Resets to page 1 so the success handler clears the list before adding rows.
                pageNum = 1;
                getData();
            }
        });
        taskpull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Raised before the request so that the request asks for the following page. The
                // error handler undoes this on failure.
                pageNum++;
                getData();
            }
        });
    }

    private void initTitle() {
        // Flags 1212 and 2121 select the two fixed titles. Any other value, including the -1
        // default, gets the search title.
        switch (flag) {
            case 1212:
                tasklist_title.setText("我发起的任务");
                break;
            case 2121:
                tasklist_title.setText("我接受的任务");
                break;
            default:
                tasklist_title.setText("查找");
                break;
        }
    }

    private void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (type != -1) {
            params.put("task_type", String.valueOf(type));
        }
        String lon = SharedPreferencesUtils.getInstance().getInfo("currlon");
        String lat = SharedPreferencesUtils.getInstance().getInfo("currlat");
        // The stored coordinates are sent exactly as read, with no fallback value.
        params.put("task_lat", lat);
        params.put("task_lon", lon);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(Urls.HOST + "task/listV3", params, BaseData.class,
                TaskBean.class, successListener(), new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After a failed page-3 request, for example, pageNum drops back to 2, so
                        // the next pull-up asks for page 3 again. A failure on page 1 only ends
                        // the header refresh.
                        if (pageNum > 1) {
                            pageNum--;
                            taskpull.onFooterRefreshComplete();
                        } else {
                            taskpull.onHeaderRefreshComplete();
                        }
                    }
                });

    }

    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                if (response.data.list != null) {
                    // Whether to replace or append is decided by the server's currentPage, not by
                    // the local pageNum.
                    if (response.data.page.currentPage == 1) {
                        tasklist.clear();
                        taskpull.onHeaderRefreshComplete();
                    } else {
                        taskpull.onFooterRefreshComplete();
                    }
                    tasklist.addAll(response.data.list);
                    taskAdapter.notifyDataSetChanged();
                    // For example, currentPage 3 with totalPage 3 marks the end and hides the
                    // footer tips.
                    if (response.data.page.currentPage >= response.data.page.totalPage) {
                        taskpull.isEnd();
                        taskpull.setFooterTipsVisible(false);
                    }
                }
                // The dialog is dismissed even when the list in the response is null.
                ScheduleUtils.getInstance().dismiss();
            }
        };
    }
}
