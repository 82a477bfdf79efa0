/*
 * Shows one paged list of notes whose request filters are fixed by whereFrom before the fragment
 * is created. onActivityCreated binds the list, wires pull-to-refresh and loads page 1; a header
 * pull resets to page 1 and a footer pull asks for the next page. successListener replaces the
 * rows when the server reports page 1, appends them otherwise, and marks the end once the last
 * page arrives. NoteContentAdapter shares noteBeanList with the fragment, so each refresh needs
 * only notifyDataSetChanged. Row taps open the note detail and image taps open the full image.
 */
package com.bm.yz.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.NoteDetailActivity;
import com.bm.yz.activity.ShowBigImage;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.NotHomeBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.utils.ViewHolder;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteItemHomeFragment extends Fragment {
	private View view;
	private TextView note_title;
	private ImageView note_back;
	private ListView note_lv;
	private NoteContentAdapter noteContentAdapter;
	private List<NotHomeBean> noteBeanList = new ArrayList<NotHomeBean>();
	private int page = 1;
	private RelativeLayout note_head;
	private PullToRefreshView notePull;
	/**
	 * Request filters set by whereFrom; a null value leaves that parameter out of every request.
	 */
	private String yuanId = null, schoolId = null, cityId = null, proinceId = null;
	private int from;

	/**
	 * Must run before onActivityCreated, since the first getData call reads these fields; it does
	 * not start a load itself.
	 */
	public void whereFrom(int from, String yuan, String school,
			String city, String provin) {
		this.from = from;
		yuanId = yuan;
		schoolId = school;
		cityId = city;
		proinceId = provin;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			if(view==null){
				view = inflater.inflate(R.layout.fr_noteitem, null);
			}
			// The cached view may still be attached to an earlier container, and a view can have
			// only one parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) view.getParent();  
			if (parent != null) {  
				parent.removeView(view);  
			}  
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initAdapter();
		getData(yuanId, schoolId, cityId, proinceId);
	}

	private void initView() {
		note_lv = (ListView) view.findViewById(R.id.note_list);
		notePull = (PullToRefreshView) view
				.findViewById(R.id.note_list_refresh);
	}

	private void initAdapter() {

		noteContentAdapter = new NoteContentAdapter(noteBeanList, getActivity());
		note_lv.setAdapter(noteContentAdapter);
		notePull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Asks for the next page; its response is appended unless the server reports page
				// 1.
				page = page + 1;
				getData(yuanId, schoolId, cityId, proinceId);

			}
		});
		notePull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull restarts at page 1, whose response replaces the whole list.
				page = 1;
				getData(yuanId, schoolId, cityId, proinceId);
			}
		});

	}

	/**
	 * Picks the header background for each from value; values outside 0 to 4 leave it unchanged.
	 */
	private void resetByfrom() {
		switch (from) {
		case 0:
			note_head.setBackgroundResource(R.mipmap.newgroupbg);
			break;
		case 1:
			note_head.setBackgroundResource(R.mipmap.msgbg);
			break;
		case 2:
			note_head.setBackgroundResource(R.mipmap.listbg);
			break;
		case 3:
			note_head.setBackgroundColor(getResources()
					.getColor(R.color.addbg));
			break;
		case 4:
			note_head.setBackgroundResource(R.mipmap.addgroupbg);

		default:
			break;
		}

	}

	/**
	 * Sends each non-null id, the user id when logged in, the page number and a fixed page size of
	 * 10. For example, page 2 of the school feed sends schoolId, cityId, provinceId, pageNum=2 and
	 * pageSize=10.
	 */
	private void getData(String yuan, String school, String city, String provin) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (yuan != null) {
			params.put("collegeId", yuan);
		}
		if (school != null) {
			params.put("schoolId", school);
		}
		if (city != null) {
			params.put("cityId", city);
		}
		if (provin != null) {
			params.put("provinceId", provin);
		}
		if (YzApplication.isLogin) {
			params.put("userId", SharedPreferencesUtils.getInstance()
					.getUserId());
		}
		params.put("pageNum", page + "");
		params.put("pageSize", "10");
		HttpVolleyRequest<BaseData> httpRequest = new HttpVolleyRequest<BaseData>(
				getActivity());
		httpRequest.HttpVolleyRequestPost(Urls.NOTEHOME,
				params, BaseData.class, NotHomeBean.class, successListener(),
				null);
	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// Dismisses the shared progress indicator before looking at the data.
				ScheduleUtils.getInstance().dismiss();
				// A null or empty list leaves the rows unchanged.
				if (response.data.list!=null && response.data.list.size() > 0) {
						// Branches on the page number the server reports, not on the local
						// counter. Page 1 replaces the rows and ends the header refresh; any later
						// page is appended and ends the footer refresh.
						if (response.data.page.currentPage == 1) {
							noteBeanList.clear();
							notePull.onHeaderRefreshComplete();
							noteBeanList.addAll(response.data.list);
							noteContentAdapter.notifyDataSetChanged();

						} else {
							notePull.onFooterRefreshComplete();
							noteBeanList.addAll(response.data.list);
							noteContentAdapter.notifyDataSetChanged();
						}
						// For example, with totalPage 3 the third page marks the list as ended and
						// hides the footer tip.
						if (response.data.page.currentPage >= response.data.page.totalPage) {
							notePull.isEnd();
							notePull.setFooterTipsVisible(false);
						}
					}
			}

		};
	}

	/**
	 * Holds the same list object as noteBeanList, so clearing or appending there shows up after
	 * notifyDataSetChanged.
	 */
	private class NoteContentAdapter extends BaseAdapter {
		private List<NotHomeBean> list;
		private Context mContext;

		public NoteContentAdapter(List<NotHomeBean> list, Context context) {
			this.list = list;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Reuses a recycled row when one is given; only a new row is inflated.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.fg_note_home_item, null);
			}
			ImageView note_image = ViewHolder.get(convertView,
					R.id.iv_note_image);
			TextView note_content = ViewHolder.get(convertView,
					R.id.tv_note_content);
			TextView note_time = ViewHolder.get(convertView, R.id.tv_note_time);
			note_content.setText(list.get(position).content);
			note_time.setText(list.get(position).time);
			YzApplication.getInstance().setFilletNetworkImage(
					list.get(position).picture, note_image);
			// Captured at bind time, so the image click opens the picture this row was showing.
			final String img = list.get(position).picture;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent noteIntent = new Intent(mContext,
							NoteDetailActivity.class);
					// Reads the item by position when tapped and sends its id as placardId.
					noteIntent.putExtra("placardId", list.get(position).id);
					mContext.startActivity(noteIntent);
				}
			});
			note_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext, ShowBigImage.class);
					intent.putExtra("flag", 9999);
					intent.putExtra("image",img);
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}
	}

}
