/*
 * Searches tasks by the typed keyword and the device's stored coordinates, ten per page, and shows
 * them in a pull-to-refresh list. The search button and pull-down both reset to page 1 before
 * requesting, while pull-up raises the page first. On success the list is replaced when the server
 * reports page 1 and appended to otherwise. On error the page number is rolled back. Tapping a row
 * opens TaskAcceptedActivity with that task's publisher id and task id.
 */
package com.bm.yz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

/**
 * 任务搜索界面
 * 
 */
public class TaskSelectActivity extends BaseActivity implements View.OnClickListener {

	private ImageView taskselect_back;
	private Context context;
	private EditText taskselect_content;
	private TextView taskselect_search;
	private PullToRefreshView taskselect_pull;
	private ListView taskselect_list;
	private TaskAdapter_6 taskAdapter;

	/**
	 * The adapter is built on this same list, so changing it and then calling notifyDataSetChanged
	 * is how the rows get updated.
	 */
	private List<TaskBean> tasklist = new ArrayList<TaskBean>();

	/**
	 * One-based page index that goes into every request. Footer loads raise it before sending, and
	 * the error listener lowers it again.
	 */
	private int pageNum = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		context = this;
		setContentView(R.layout.ac_taskselect);

		initView();
	}

	// 初始化View
	private void initView() {

		// 搜索界面
		taskselect_back = (ImageView) findViewById(R.id.task_select_back);
		taskselect_content = (EditText) findViewById(R.id.task_select_content);
		taskselect_search = (TextView) findViewById(R.id.task_select_search);
		taskselect_pull = (PullToRefreshView) findViewById(R.id.task_select_refresh);
		taskselect_list = (ListView) findViewById(R.id.task_select_list);

		taskselect_back.setOnClickListener(this);
		taskselect_search.setOnClickListener(this);

		// 任务列表
		taskAdapter = new TaskAdapter_6(this, tasklist);
		taskselect_list.setAdapter(taskAdapter);

		// item点击事件
		taskselect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TaskSelectActivity.this, TaskAcceptedActivity.class);
				// The position indexes tasklist directly, which works because the adapter shows
				// this same list in the same order.
				intent.putExtra("id", tasklist.get(position).release_user_id);
				intent.putExtra("task_id", tasklist.get(position).task_id);
				startActivity(intent);
			}
		});

		// 刷新
		taskselect_pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A pull-down reloads the current keyword from the first page, and the success
				// listener then clears the old rows.
				pageNum = 1;
				getData(taskselect_content.getText().toString());
			}
		});
		// 加载
		taskselect_pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The page is raised before the request so getData sends the next page. For
				// example, on page 2 a pull-up sends pageNum=3, and if that fails the error
				// listener puts it back to 2.
				pageNum++;
				getData(taskselect_content.getText().toString());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_select_back:
			finish();
			break;

		case R.id.task_select_search:
			pageNum = 1;
			getData(taskselect_content.getText().toString());
			break;

		default:
			break;
		}
	}

	private void getData(String content) {
		// Shows the loading dialog that the success listener dismisses.
		ScheduleUtils.getInstance().initDialog(context, "");
		HashMap<String, String> params = new HashMap<String, String>();

		// The coordinates come from the stored "currlon" and "currlat" entries and are sent as
		// task_lon and task_lat.
		String lon = SharedPreferencesUtils.getInstance().getInfo("currlon");
		String lat = SharedPreferencesUtils.getInstance().getInfo("currlat");
		
		params.put("keyword", content);
		params.put("task_lat", lat);
		params.put("task_lon", lon);
		params.put("pageNum", String.valueOf(pageNum));
		params.put("pageSize", String.valueOf(pageSize));

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				context);
		request.HttpVolleyRequestPost(Urls.HOST + "task/listV3", params,
				BaseData.class, TaskBean.class, successlistener(), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A pageNum above 1 means the failed request was a load-more, so the
						// increment is undone and the footer closed. A failure on page 1 closes
						// the header instead.
						if (pageNum > 1) {
							pageNum--;
							taskselect_pull.onFooterRefreshComplete();
						} else {
							taskselect_pull.onHeaderRefreshComplete();
						}
					}
				});
	}

	private Response.Listener<BaseData> successlistener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// 加载
				if (response.data.list != null) {
					// The server's currentPage, not the local pageNum, decides whether to replace
					// or append.
					if (response.data.page.currentPage == 1) {
						tasklist.clear();
						taskselect_pull.onHeaderRefreshComplete();
					} else {
						taskselect_pull.onFooterRefreshComplete();
					}
					tasklist.addAll(response.data.list);
					taskAdapter.notifyDataSetChanged();

					// 设置“没有加载更多”
					if (response.data.page.currentPage >= response.data.page.totalPage) {
						taskselect_pull.isEnd();
						taskselect_pull.setFooterTipsVisible(false);
					}
				}
				// Runs whether or not a list came back, so the dialog also closes on a null list.
				ScheduleUtils.getInstance().dismiss();
			}

		};
	}

}
