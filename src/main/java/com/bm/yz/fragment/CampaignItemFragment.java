/*
 * Lists one tab's campaigns in a paged multi-column list with pull-to-refresh and load-more,
 * posting the tab's filters to Urls.CAMPAIGN. The host calls whereFrom before adding the fragment.
 * onActivityCreated then binds the header buttons, picks the header background from from, hands
 * campaignList to the adapter and requests page 1. Refresh and load-more reuse the stored filters
 * and only change page. The success listener replaces or extends campaignList, and the error
 * listener rolls page back after a failed load-more.
 */
package com.bm.yz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.plu.lib.MultiColumnListView;
import com.bm.plu.lib.MultiColumnPullToRefreshListView;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.CampaignSearchActivity;
import com.bm.yz.activity.CreateCampaignActiviity;
import com.bm.yz.activity.LoginActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.adapter.CampaignContentAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CampaignBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CampaignItemFragment extends Fragment implements View.OnClickListener {
	/**
	 * Kept across onCreateView calls so a recreated view reuses the same inflated layout; initView
	 * looks the children up here.
	 */
	private View view;
	private MultiColumnPullToRefreshListView campaign_lv;
	private ImageView campaign_back, campaign_search, campaign_create;
	/**
	 * The adapter holds this same list, so the success listener changes it in place and calls
	 * notifyDataSetChanged; the field is never reassigned.
	 */
	private List<CampaignBean> campaignList = new ArrayList<CampaignBean>();
	private CampaignContentAdapter campaignContentAdapter;
	/**
	 * 1-based page number sent as pageNum: set to 1 on creation and on refresh, raised by
	 * load-more, and lowered again when that request fails.
	 */
	private int page = 1;
	/**
	 * A null id is left out of the request parameters, so the request carries no filter for that
	 * region.
	 */
	private String schoolId = null;
	private String cityId = null;
	private String proinceId = null;
	private int currP = 4;// 当前是那个
	private int pageSize = 10;
	private View campaign_head;
	private int order;
	private int from;

	/**
	 * Must run before the fragment is attached, since onActivityCreated fetches the first page
	 * with these values; a later call only affects the next refresh or load-more.
	 */
	public void whereFrom(int from, String schoolId, String cityId, String shengId, int order) {
		this.from = from;
		this.schoolId = schoolId;
		this.cityId = cityId;
		this.proinceId = shengId;
		this.order = order;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fr_campain_item, container, false);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initAdapter();
		// Starts at the first page each time the view is set up, even if load-more had advanced
		// page.
		page = 1;
		getData(schoolId, cityId, proinceId, order);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		campaign_lv = (MultiColumnPullToRefreshListView) view.findViewById(R.id.campgign_frist_prf);
		campaign_back = (ImageView) view.findViewById(R.id.ibt_cam_top_back);
		campaign_search = (ImageView) view.findViewById(R.id.ibt_camp_search);
		campaign_create = (ImageView) view.findViewById(R.id.ibt_cam_right);
		campaign_head = view.findViewById(R.id.campaign_head);
		campaign_back.setOnClickListener(this);
		campaign_search.setOnClickListener(this);
		campaign_create.setOnClickListener(this);
		resetByfrom();
	}

	/**
	 * 初始化adapter
	 */
	private void initAdapter() {
		campaignContentAdapter = new CampaignContentAdapter(campaignList,
				getActivity(), getActivity(), 3333);
		campaign_lv.setAdapter(campaignContentAdapter);
		campaign_lv.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load more advances the page before fetching; a failed request rolls it back.
				page = page + 1;
				getData(schoolId, cityId, proinceId, order);
			}
		});
		campaign_lv.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				getData(schoolId, cityId, proinceId, order);
			}
		});
	}

	/**
	 * 根据from重新绘制
	 */
	private void resetByfrom() {
		// from is the tab index chosen in CampaignFragment; values outside 0 to 4 keep the
		// layout's own header background, and tab 2 uses a colour instead of an image.
		switch (from) {
			case 0:
				campaign_head.setBackgroundResource(R.mipmap.msgbg);
				break;
			case 1:
				campaign_head.setBackgroundResource(R.mipmap.listbg);
				break;
			case 2:
				campaign_head.setBackgroundColor(getResources().getColor(R.color.addbg));
				break;
			case 3:
				campaign_head.setBackgroundResource(R.mipmap.addgroupbg);
				break;
			case 4:
				campaign_head.setBackgroundResource(R.mipmap.newgroupbg);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent  = new Intent(getActivity(), LoginActivity.class);
		switch (v.getId()) {
		// Assumes the host is MainActivity; any other activity would throw ClassCastException on
		// this cast.
		case R.id.ibt_cam_top_back:
			((MainActivity) getActivity()).resideMenu.openMenu(0);

			break;
		case R.id.ibt_cam_right:
            if (YzApplication.isLogin) {
            	// Creating a campaign needs login and a stored status of "2"; any other status
            	// gets the profile tip.
            	if ("2".equals(SharedPreferencesUtils.getInstance().getStatus())) {
                Intent pubIntent = new Intent(getActivity(), CreateCampaignActiviity.class);
                getActivity().startActivity(pubIntent);
            	} else {
                    showTip("请完成个人资料和认证后再操作");
            	}
            } else {
                getActivity().startActivity(intent);
            }
			break;
		case R.id.ibt_camp_search://搜索活动
			if (YzApplication.isLogin) {
				Intent searchIntent = new Intent(getActivity(), CampaignSearchActivity.class);
				getActivity().startActivity(searchIntent);
			} else {
				getActivity().startActivity(intent);

			}
			break;
		}
	}

	private void getData(String schoolId, String cityId,
			String provinceId, int orderBy) {
		
		// Only non-null region ids and, when logged in, the userId are added; orderBy, pageNum and
		// pageSize are always sent. For example, the city tab's second page sends cityId,
		// provinceId, orderBy "0", pageNum "2" and pageSize "10".
		HashMap<String, String> param = new HashMap<>();
		if (schoolId != null) {
			param.put("schoolId", schoolId);
		}
		if (cityId != null) {
			param.put("cityId", cityId);
		}
		if (provinceId != null) {
			param.put("provinceId", provinceId);
		}
		if (YzApplication.isLogin) {
			param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		}
		param.put("orderBy", order + "");
		param.put("pageNum", page + "");
		param.put("pageSize", pageSize + "");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(getActivity());
		request.HttpVolleyRequestPost(Urls.CAMPAIGN, param, BaseData.class,
                CampaignBean.class, successListener(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request with page above 1 was a load-more, so page is lowered
						// (3 back to 2) and the next load-more asks for the same page again;
						// otherwise the refresh spinner is stopped.
						if (page > 1) {
							page = page - 1;
							campaign_lv.onLoadMoreComplete();
						} else {
							campaign_lv.onRefreshComplete();
						}
					}
				});
		
	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				ScheduleUtils.getInstance().dismiss();
				// An empty or null list clears the items of a refresh and completes the load.
				if (response.data.list != null && response.data.list.size() > 0) {
					// The server's currentPage, not the local page, decides between replacing the
					// list (page 1) and appending to it.
					if (response.data.page.currentPage == 1) {
						campaignList.clear();
						campaign_lv.onRefreshComplete();
						campaignList.addAll(response.data.list);
						campaignContentAdapter.notifyDataSetChanged();
					} else {
						campaignList.addAll(response.data.list);
						campaignContentAdapter.notifyDataSetChanged();
						campaign_lv.onLoadMoreComplete();
					}
                    if (response.data.page.currentPage > response.data.page.totalPage) {
                    }
				} else if (page == 1) {
					campaignList.clear();
					campaignContentAdapter.notifyDataSetChanged();
					campaign_lv.onRefreshComplete();
				} else {
					campaign_lv.onLoadMoreComplete();
				}
			}
		};
	}
	private void showTip(String text) {
		final DigUtils du = new DigUtils(getActivity());
		du.setTitle(text);
		du.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				du.dismiss();
			}
		});
		du.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				du.dismiss();
				Intent intent = new Intent(getActivity(), UserInfoActivity_6.class);
				startActivity(intent);
			}
		});
	}
}
