/*
 * Lists the entries of one activity that have status "1", using the same endpoint and the same
 * single 1000-row request as JoinLeftFragment. onActivityCreated calls initView, which reads the
 * activity id from the host intent's "acId" extra, finds the list and calls getData. The success
 * handler sets a new JoinCampaignAdapter over each returned list and swallows any exception that
 * occurs along the way.
 */
package com.bm.yz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.adapter.JoinCampaignAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CommentBean;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.constant.Urls;

import java.util.HashMap;
import java.util.List;

public class JoinRightFragment extends Fragment {
	private String activityId;
	private View view;
	private JoinCampaignAdapter adapter;
	private List<CommentBean> list;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.join, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	

	/**
	 * initView assigns activityId from the intent's "acId" extra, so a value set here before
	 * onActivityCreated is overwritten before getData uses it.
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	private void initView() {
		activityId=getActivity().getIntent().getStringExtra("acId");
		listView = (ListView) view.findViewById(R.id.join_list);
		getData();
	}

	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityId",activityId);
		// "1" selects the other group of entries from the status "0" list shown by
		// JoinLeftFragment.
		params.put("status", "1");
		params.put("pageNum", "1");
		params.put("pageSize", "1000");
		HttpVolleyRequest<BaseData> httpRequest = new HttpVolleyRequest<BaseData>(getActivity());
	    httpRequest.HttpVolleyRequestPost(Urls.LIST_NO, params, BaseData.class,CommentBean.class, successListener(), null);
	}
	private Response.Listener<BaseData> successListener(){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// Exceptions, such as a missing response.data, are caught and ignored, so the list
				// keeps whatever adapter it had.
				try {
					list = response.data.list;
					// Setting a new adapter is enough to redraw the list, so no
					// notifyDataSetChanged call follows here.
					adapter = new JoinCampaignAdapter(getActivity(),activityId,list);
					listView.setAdapter(adapter);
				} catch (Exception e) {
				}
				
			}
		};
	}


}
