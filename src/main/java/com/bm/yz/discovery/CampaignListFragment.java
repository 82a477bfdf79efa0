/*
 * Shows a paged list of campaigns in a pull-to-refresh ListView. Pulling down, or the fragment
 * becoming visible, sets pageNum to 1 and calls getData; pulling up increments pageNum first.
 * getData posts the page request, and the success listener either replaces the shared list (page
 * 1) or appends to it, then refreshes the adapter that reads that same list. Failures and empty
 * later pages step pageNum back, so the next pull up asks for the same page again.
 */
package com.bm.yz.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CampaignBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Constant;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CampaignListFragment extends Fragment {
	private View view;
	private CampaignAdapter_6 adapter;
	private ListView lv_activity;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Backing list handed to the adapter by reference in initView, so it is cleared and filled in
	 * place; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<CampaignBean> list = new ArrayList<CampaignBean>();
	/**
	 * 1-based page index sent as pageNum; changed before each request and rolled back when a later
	 * page fails or comes back empty.
	 */
	private int pageNum=1;
	/**
	 * Sent as schoolId only when non-empty; null leaves the filter out of the request.
	 */
	public String schoolid;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations; on reuse it is first detached from
		// its old parent, since a View can have only one parent and adding it again would throw.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			if (view == null) {
				view = inflater.inflate(R.layout.fg_campaign_list_6, container,false);

			}
			// The adapter and the refresh listeners are wired only on first inflation, not on
			// reuse.
			initView();
		}
		return view;
	}

	private void initView() {
		pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);
		lv_activity = (ListView) view.findViewById(R.id.lv_activity);
		adapter = new CampaignAdapter_6(list,getActivity());
		lv_activity.setAdapter(adapter);
		
		//下拉刷新
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				pageNum=1;
				getData();
			}
		});
		
		//上拉刷新
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				pageNum++;
				getData();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible it reloads from page 1, so the response handler
		// replaces the list instead of appending.
		if (isVisibleToUser) {
			pageNum=1;
			getData();
		}
	}
	private void getData() {
		HashMap<String, String> param = new HashMap<String, String>();
		if (!TextUtils.isEmpty(schoolid))
			param.put("schoolId",schoolid);
		if (YzApplication.isLogin)
			param.put("userId",SharedPreferencesUtils.getInstance().getUserId());
		// Casts the host to MainActivity, so this fragment only works inside that activity;
		// orderBy is read fresh on every request.
		param.put("orderBy", ((MainActivity)getActivity()).orderBy);
		param.put("pageNum", pageNum+"");
		param.put("pageSize",Constant.PAGE_SIZE);
		HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>(getActivity());
		request.HttpVolleyRequestPost(Urls.CAMPAIGN,param, BaseData.class, CampaignBean.class, successListenen(), new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Undoes the footer increment so the next pull up retries the same page; page 1 is
				// never decremented. Both refresh indicators are stopped because the error
				// listener does not know which pull started the request.
				if (pageNum > 1) {
					pageNum--;
				}
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
			}
		});
		
	}

	/**请求成功的回调
	 * 
	 * @return
	 */
	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				ScheduleUtils.getInstance().dismiss();
				// An empty or null page ends the refresh: page 1 empties the list, a later page
				// is taken back.
				if (response.data.list!=null&&response.data.list.size()>0) {
					// The server's currentPage, not pageNum, decides whether the list is replaced
					// or appended to.
					if (response.data.page.currentPage == 1) {
						list.clear();
						pullToRefreshView.onHeaderRefreshComplete();
					} else {
						pullToRefreshView.onFooterRefreshComplete();
					}

					list.addAll(response.data.list);
					adapter.notifyDataSetChanged();

					// Example: currentPage 3 with totalPage 3 marks the end and hides the footer
					// tips, so no further page is offered.
					if (response.data.page.currentPage >= response.data.page.totalPage) {
						pullToRefreshView.isEnd();
						pullToRefreshView.setFooterTipsVisible(false);
					}
				} else if (pageNum == 1) {
					list.clear();
					adapter.notifyDataSetChanged();
					pullToRefreshView.onHeaderRefreshComplete();
				} else {
					pageNum--;
					pullToRefreshView.onFooterRefreshComplete();
				}
			}
		};
	}


}
