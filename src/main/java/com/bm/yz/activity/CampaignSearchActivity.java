/*
 * Searches campaigns by the keyword in the query field and shows the results 10 per page in a
 * pull-to-refresh list. The search button and a pull-down both restart at page 1, and a pull-up
 * asks for the next page; each path goes through getData with the field's trimmed text. The
 * success listener replaces or extends the shared list and notifies the adapter. The error
 * listener undoes a failed page advance, so pageNum stays in step with the pages actually shown.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CampaignBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.discovery.CampaignAdapter_6;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CampaignSearchActivity extends BaseActivity implements View.OnClickListener {

	private ImageView campSear_back;
	private TextView campSear_title;
	private EditText campSear_search;
	private TextView campSear_commit;

	private PullToRefreshView pullToRefreshView;
	private ListView lv_activity;
	private CampaignAdapter_6 adapter;
	/**
	 * The adapter's backing list. It is changed in place with clear and addAll and then notified,
	 * so the adapter and this field must keep the same list object.
	 */
	private List<CampaignBean> list = new ArrayList<CampaignBean>();
	/**
	 * 1-based page number for the next request. The footer pull raises it before the request is
	 * sent, and the error listener lowers it again.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_camp_search);
		initiTitle();
		initView();
	}

	private void initView() {
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		adapter = new CampaignAdapter_6(list, this);
		lv_activity.setAdapter(adapter);
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Rows already shown stay on screen until the success callback sees page 1 and
				// replaces them.
				pageNum = 1;
				getData(campSear_search.getText().toString().trim());
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Raised before getData so the new number is sent. For example, going from 2 to 3
				// requests page 3, and if that fails the error listener sets it back to 2.
				pageNum += 1;
				getData(campSear_search.getText().toString().trim());
			}
		});
	}

	/**
	 * 添加标题
	 */
	private void initiTitle() {
		campSear_title = (TextView) findViewById(R.id.tv_center);
		campSear_title.setText(R.string.campaign_search);
		campSear_back = (ImageView) findViewById(R.id.ibt_top_back);
		campSear_back.setVisibility(View.VISIBLE);
		campSear_back.setOnClickListener(this);
		campSear_back.setImageResource(R.mipmap.ic_back);
		campSear_search = (EditText) findViewById(R.id.query);
		campSear_commit = (TextView) findViewById(R.id.search_clear);
		campSear_commit.setText("搜索");
		campSear_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.search_clear:
			// The list is cleared at once because the success callback leaves the list untouched
			// when a page is empty, so a search with no hits must show an empty list.
			list.clear();
			adapter.notifyDataSetChanged();
			pageNum = 1;
			getData(campSear_search.getText().toString()
					.trim());
			break;
		}
	}

	private void getData(String searchWord) {
		ScheduleUtils.getInstance().initDialog(this, "正在加载...");
		// 用户活动列表
		HashMap<String, String> param = new HashMap<String, String>();
		// The user id is sent only while logged in, so a search also works without an account.
		if (YzApplication.isLogin) {
			param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		}
		param.put("pageNum", pageNum + "");
		param.put("pageSize", "10");
		param.put("searchWord", searchWord.trim());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.CAMPAIGN, param, BaseData.class,
				CampaignBean.class, successListenen(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A value above 1 means a footer load failed. The increment is undone so
						// the next pull-up asks for the same page again, and the matching refresh
						// animation is stopped.
						if (pageNum > 1) {
							pageNum -= 1;
							pullToRefreshView.onFooterRefreshComplete();
						} else {
							pullToRefreshView.onHeaderRefreshComplete();
						}
					}
				});
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				ScheduleUtils.getInstance().dismiss();
				// The local pageNum, not the server's page, decides which refresh indicator to
				// stop.
				if (pageNum == 1) {
					pullToRefreshView.onHeaderRefreshComplete();
				} else {
					pullToRefreshView.onFooterRefreshComplete();
				}
				// An empty or null page leaves the list as it was; the loading dialog and the
				// refresh are still completed above.
				if (response.data.list != null && response.data.list.size() > 0) {
					// The server's currentPage decides whether to replace or append. Page 1
					// replaces the rows, so a repeated search or pull-down does not duplicate
					// them.
					if (response.data.page.currentPage == 1) {
						list.clear();
						list.addAll(response.data.list);
						adapter.notifyDataSetChanged();
					} else {
						list.addAll(response.data.list);
						adapter.notifyDataSetChanged();
					}
					if (response.data.page.currentPage > response.data.page.totalPage) {
					}
				}
			}
		};
	}

}
