/*
 * Lists campaigns tied to the current user in one of three modes taken from the "from" intent
 * extra: 0 for initiated, 1 for favorited and 2 for joined. The mode sets the title and which
 * filter key carries the user id, and it is sent along with userId and paging values. Pull-down
 * reloads page 1 and pull-up asks for the next page. Success replaces the list on server page 1
 * and appends otherwise. Failure rolls the page number back.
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

/**
 * 1、 我发起的活动--参与的活动--收藏的活动
 * */
public class UserCampaignActivity extends BaseActivity implements View.OnClickListener {
	private ImageView campa_back;
	private TextView campa_title;
	private ListView lv_activity;
	private int pageSize = 10;
	private List<CampaignBean> list = new ArrayList<CampaignBean>();
	private CampaignAdapter_6 adapter;
	private PullToRefreshView pullToRefreshView;
	private int pageNum = 1;
	/**
	 * Mode chosen by the caller, and it stays fixed for the life of the screen. Both refresh
	 * listeners pass it back into getData.
	 */
	private int from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.user_center_campaign);
		// Defaults to -1 when the extra is absent. That value matches no case in the switch below,
		// so no title is set and no first load is made.
		from = getIntent().getIntExtra("from", -1);
		initView();
	}

	private void initView() {
		campa_back = (ImageView) findViewById(R.id.ibt_top_back);
		campa_title = (TextView) findViewById(R.id.tv_center);
		campa_back.setImageResource(R.mipmap.ic_back);
		campa_back.setOnClickListener(this);
		campa_back.setVisibility(View.VISIBLE);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		adapter = new CampaignAdapter_6(list, this);
		lv_activity.setAdapter(adapter);
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				pageNum = 1;
				getData(from);

			}
		});

		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				pageNum++;
				getData(from);
			}
		});
		// The first load is started here, after both refresh listeners are attached.
		switch (from) {
		case 0:// 我发起活动
			campa_title.setText("我发起的活动");
			getData(0);
			break;
		case 1:// 我收藏的活动
			campa_title.setText("收藏活动");
			getData(1);
			break;
		case 2:// 我参与的活动
			campa_title.setText("参与活动");
			getData(2);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * 加载数据
	 * */
	private void getData(int from) {
		ScheduleUtils.getInstance().initDialog(UserCampaignActivity.this, "正在加载...");
		HashMap<String, String> param = null;
		// Each mode puts the current user id under a different filter key. For example, from=1
		// sends favoriteUserId, and from=2 sends applyUserId.
		switch (from) {
		case 0:
			param = new HashMap<String, String>();
			param.put("addUserId", SharedPreferencesUtils.getInstance().getUserId());
			break;
		case 1:
			param = new HashMap<String, String>();
			param.put("favoriteUserId", SharedPreferencesUtils.getInstance().getUserId());
			break;
		case 2:
			param = new HashMap<String, String>();
			param.put("applyUserId", SharedPreferencesUtils.getInstance().getUserId());
			break;
		}
		// userId is sent in every mode in addition to the mode's filter key.
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		param.put("pageNum", pageNum + "");
		param.put("pageSize", pageSize + "");

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.CAMPAIGN, param, BaseData.class,
				CampaignBean.class, successListenen(), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (pageNum > 1) {
							pageNum--;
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
				// The local pageNum decides which refresh indicator to close, while the server's
				// currentPage decides whether to clear the list.
				if (pageNum == 1) {
					pullToRefreshView.onHeaderRefreshComplete();
				} else {
					pullToRefreshView.onFooterRefreshComplete();
				}
				// A null or empty page leaves the list unchanged, and any pageNum increment from
				// the pull-up stays in place.
				if (response.data.list != null && response.data.list.size() > 0) {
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
