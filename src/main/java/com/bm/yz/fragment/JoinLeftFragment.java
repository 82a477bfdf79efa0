/*
 * Lists the entries of one activity that have status "0". The activity id comes from the host
 * activity's "acId" intent extra. After the view is created, initView reads that id, finds the
 * list and sends a single request for page 1 with up to 1000 rows. The success handler then puts a
 * new JoinCampaignAdapter over the returned list. JoinRightFragment sends the same request with
 * status "1".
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

public class JoinLeftFragment extends Fragment {
	private String activityId;
	private View view;
	private JoinCampaignAdapter adapter;
	private List<CommentBean> list;
	private ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept in a field because initView looks up the list inside it.
		view = inflater.inflate(R.layout.join, null);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	
	private void initView() {		
			// If the intent has no "acId" extra, this is null and is still put into the request
			// parameters.
			activityId=getActivity().getIntent().getStringExtra("acId");
			listView = (ListView) view.findViewById(R.id.join_list);
			getData();
		
	}


	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityId", activityId);
		params.put("status","0");
		params.put("pageNum", "1");
		// A single page of up to 1000 rows is requested, and no other page is ever fetched.
		params.put("pageSize", "1000");
		HttpVolleyRequest<BaseData> httpRequest = new HttpVolleyRequest<BaseData>(getActivity());
		httpRequest.HttpVolleyRequestPost(Urls.LIST_NO, params, BaseData.class,CommentBean.class, successListener(), null);

	}
	private Response.Listener<BaseData> successListener(){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// Any exception in the handler, such as a NullPointerException from a missing
				// response.data, is caught and ignored, so the list keeps its previous adapter.
				try {
					
					list = response.data.list;
					// Each response builds a new adapter over the returned list instead of
					// refilling the old one.
					adapter = new JoinCampaignAdapter(getActivity(),activityId,list);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
				} catch (Exception e) {
				}
				
			}
		};
	}

}
