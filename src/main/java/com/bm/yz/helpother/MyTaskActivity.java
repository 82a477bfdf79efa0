/*
 * Lists the tasks the current user has published, ten per page from the task/listV3 endpoint, in a
 * pull-to-refresh list. Pulling down or coming back to the screen reloads from page 1, and pulling
 * up asks for the next page. The response handler replaces or extends the shared list according to
 * the page number the server reports, then refreshes the adapter. Tapping a task opens one of two
 * detail screens chosen by its status.
 */
package com.bm.yz.helpother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.TaskBean;
import com.bm.yz.constant.Urls;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我发起的任务：未被接受的打开 TaskNotAcceptActivity_6，其余打开 TaskAcceptedActivity
 */
public class MyTaskActivity extends BaseActivity {
	private PullToRefreshView refresh;
	private MyTaskAdapter_6 adapter;
	private List<TaskBean> list = new ArrayList<TaskBean>();
	/**
	 * The 1-based page to request next; it is reset to 1 for a full reload and incremented before
	 * each load-more.
	 */
	private int pageNum = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_mytask);
		YzApplication.getInstance().activityList.add(this);
		ImageView back = (ImageView) findViewById(R.id.ibt_top_back);
		back.setImageResource(R.mipmap.ic_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_center)).setText("我发起的任务");
		refresh = (PullToRefreshView) findViewById(R.id.refresh);
		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new MyTaskAdapter_6(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaskBean task = list.get(position);
				// Status 0 opens the not-accepted screen and any other status opens the accepted
				// one; both get the publisher's user id as "id" and the task id as "task_id".
				Class<?> screen = task.status == 0 ? TaskNotAcceptActivity_6.class : TaskAcceptedActivity.class;
				startActivity(new Intent(MyTaskActivity.this, screen).putExtra("id", task.release_user_id).putExtra("task_id", task.task_id));
			}
		});
		refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				pageNum = 1;
				getData();
			}
		});
		refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				pageNum++;
				getData();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display as well as on every return to this screen, so the list is fetched
		// again from the first page each time.
		pageNum = 1;
		getData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.ibt_top_back) {
			finish();
		}
	}

	private void getData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		// The current position saved in preferences under currlat and currlon is sent along with
		// the user id.
		param.put("task_lat", SharedPreferencesUtils.getInstance().getInfo("currlat"));
		param.put("task_lon", SharedPreferencesUtils.getInstance().getInfo("currlon"));
		param.put("pageNum", String.valueOf(pageNum));
		param.put("pageSize", String.valueOf(pageSize));
		new HttpVolleyRequest<BaseData>(this).HttpVolleyRequestPost(Urls.HOST + "task/listV3", param, BaseData.class, TaskBean.class,
				new Response.Listener<BaseData>() {
					@Override
					public void onResponse(BaseData response) {
						// A response without a list changes nothing, not even the refresh header
						// or footer.
						if (response.data.list == null) {
							return;
						}
						// The server's currentPage, not the local pageNum, decides whether the
						// list is replaced (page 1) or appended to.
						if (response.data.page.currentPage == 1) {
							list.clear();
							refresh.onHeaderRefreshComplete();
						} else {
							refresh.onFooterRefreshComplete();
						}
						list.addAll(response.data.list);
						adapter.notifyDataSetChanged();
						// Once the last page arrives, for example currentPage 3 of totalPage 3,
						// loading more is ended and the footer tip is hidden.
						if (response.data.page.currentPage >= response.data.page.totalPage) {
							refresh.isEnd();
							refresh.setFooterTipsVisible(false);
						}
					}
				}, null);
	}
}
