/*
 * Shows a pull-to-refresh list of show-bar entries loaded from the server one page at a time, with
 * an auto-scrolling image banner whose pages come from a second request. onActivityCreated wires
 * up the views first and then sends both requests. The response listeners fill lists that the
 * adapters already hold, so the listeners only mutate those lists and call notifyDataSetChanged.
 * pageNum is the only paging state: a header pull resets it to 1, a footer pull increments it, and
 * a failed request undoes the increment.
 */
package com.bm.yz.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.ShowBarBean;
import com.bm.yz.bean.ShowBarPostBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.view.AutoScrollViewPager;
import com.bm.yz.view.PageIndicatorView;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Constant;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 秀吧
 * 
 */
public class ShowBarActivity_6 extends Fragment implements View.OnClickListener {

	private ListView lv_show;

	private ImageView info_tilee_back;

	private TextView tv_center;

	private ShowBarAdapter adapter;

	private PullToRefreshView pullToRefreshView;

	private List<ShowBarBean> list = new ArrayList<ShowBarBean>();

	private int pageNum = 1; // 当前加载页码
	
	private PageIndicatorView indicator_view;

	private ImagePagerAdapter imagePagerAdapter;

	private AutoScrollViewPager viewPager;
	
	private List<ShowBarPostBean> imageList = new ArrayList<ShowBarPostBean>();


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before the requests, because their listeners use pullToRefreshView,
		// adapter, indicator_view and imagePagerAdapter, which initView assigns.
		initView();
		requestData();
		showBannerRequest();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ac_show_bar, null);
	}

	private void initView() {
		info_tilee_back = (ImageView) getView().findViewById(R.id.ibt_top_back);
		info_tilee_back.setVisibility(View.VISIBLE);
		info_tilee_back.setOnClickListener(this);
		tv_center = (TextView) getView().findViewById(R.id.tv_center);
		tv_center.setText(R.string.discovery_show);
		// 区域刷新控件
		pullToRefreshView = (PullToRefreshView) getView().findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Resetting to 1 makes the success listener clear the list, because the server
				// then reports currentPage 1.
				pageNum = 1;
				requestData();
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// pageNum is advanced before the response arrives; the error listener rolls it back.
				pageNum++;
				requestData();
			}
		});
		lv_show = (ListView) getView().findViewById(R.id.lv_show);
		View head = LayoutInflater.from(getActivity()).inflate(R.layout.ac_show_bar_head, null);
		lv_show.addHeaderView(head);
		// The adapter keeps this same list instance, so the listener's clear and addAll calls
		// followed by notifyDataSetChanged are enough to redraw the rows.
		adapter = new ShowBarAdapter(getActivity(), list);
		lv_show.setAdapter(adapter);
		
		initBanner();
	}

	private void initBanner() {
		
		indicator_view = (PageIndicatorView) getView().findViewById(R.id.indicator_view);
		indicator_view.setImageId(R.mipmap.guide_dot_white);
		// imageList is still empty at this point, so the indicator starts with zero pages until
		// showBannerListener sets the real count.
		indicator_view.setTotalPage(imageList.size());
		indicator_view.setCurrentPage(0);
		
		viewPager = (AutoScrollViewPager) getView().findViewById(R.id.view_pager);
		// The pager adapter shares imageList with the banner listener. With infinite loop off,
		// page positions run from 0 to size minus 1.
		imagePagerAdapter = new ImagePagerAdapter(getActivity(), imageList,0).setInfiniteLoop(false);
		viewPager.setAdapter(imagePagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setInterval(3000);
		viewPager.setOffscreenPageLimit(2);
		// Pages advance every 3000 ms, and the first automatic move also waits 3000 ms.
		viewPager.startAutoScroll(3000);
		// 拖动轮播图时暂停下拉刷新
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					pullToRefreshView.setEnabled(false);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					pullToRefreshView.setEnabled(true);
					break;
				default:
					break;
				}
				// Returning false lets the pager still receive and handle the swipe; this listener
				// only toggles the pull-to-refresh view.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			((MainActivity) getActivity()).resideMenu.openMenu(0);
			break;
		default:
			break;
		}
	}
	
	
	private void requestData() {

		HashMap<String, String> param = new HashMap<String, String>();
		// The page number is sent as text, so the third page is sent as "3".
		param.put("pageNum", String.valueOf(pageNum));
		param.put("pageSize", Constant.PAGE_SIZE);
		
		//判断是否登录
		param.put("userId", YzApplication.isLogin ? SharedPreferencesUtils.getInstance().getUserId() : "0");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(getActivity());
		request.HttpVolleyRequestPost(Urls.SHOWLIST, param, BaseData.class, ShowBarBean.class, listSuccessListener(), errorListener());
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed first page only stops the header spinner. A failed later page steps
				// pageNum back, for example from 3 to 2, so the next footer pull asks for page 3
				// again.
				if (pageNum == 1) {
					pullToRefreshView.onHeaderRefreshComplete();
				} else {
					pageNum--;
					pullToRefreshView.onFooterRefreshComplete();
				}
			}
		};
	}

	private Response.Listener<BaseData> listSuccessListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// Hides the progress display shown by ScheduleUtils before the response is
				// examined.
				ScheduleUtils.getInstance().dismiss();
				// Only status "0" with a non-null list changes the data or the refresh controls.
				if (response.status.equals("0") && response.data.list != null) {
					// The decision uses the page number reported by the server, not the local
					// pageNum.
					if (response.data.page.currentPage == 1) {
						list.clear();
						pullToRefreshView.onHeaderRefreshComplete();
					} else {
						pullToRefreshView.onFooterRefreshComplete();
					}
					list.addAll(response.data.list);
					
					adapter.notifyDataSetChanged();
					//有没有下一页，有没有加载全部
					if (response.data.page.currentPage >= response.data.page.totalPage) {
						pullToRefreshView.isEnd();
						pullToRefreshView.setFooterTipsVisible(false);
					}
				}
			}
		};
	}
	
	private void showBannerRequest() {

		// The banner request sends no parameters.
		HashMap<String, String> param = new HashMap<String, String>();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(getActivity());
		request.HttpVolleyRequestPost(Urls.SHOWBANNER, param, BaseData.class, ShowBarPostBean.class, showBannerListener(), null);
	}

	private Response.Listener<BaseData> showBannerListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {

				if (response.status.equals("0") && response.data.list != null) {
					
					// The contents are replaced in place rather than assigning a new list, because
					// the pager adapter holds this list instance.
					imageList.clear();
					imageList.addAll(response.data.list);
					indicator_view.setTotalPage(imageList.size());
					indicator_view.setCurrentPage(0);
					imagePagerAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Maps the pager position to the indicator dot. With infinite loop off, the position
			// is already within 0 to size minus 1.
			indicator_view.setCurrentPage(position % imageList.size());
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}
}
