/*
 * Shows a grid of hot groups fetched once, with a single request for page 1 of up to 200 groups,
 * plus a search bar and a topic entry. Tapping a grid cell opens the group's info screen marked as
 * a join. The search bar asks BaseActivity for a search dialog and passes this fragment as its
 * SearchInterface, and search() then opens the results screen. The grid adapter and the response
 * handler share one list, which is refilled in place.
 */
package com.bm.yz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.activity.GroupInfoPopActivity;
import com.bm.yz.activity.GroupSearchResultActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.UserChoiceActivity;
import com.bm.yz.adapter.HotQunAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.discovery.SearchInterface;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JoinGroupFragment extends Fragment implements OnClickListener ,SearchInterface {

	private GridView hotGrid;// 热门群
	private RelativeLayout subjectRl;
	private ImageView leftMenu;
	public TextView title, searchbar;
	public View search;
	private  RelativeLayout rl_search;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_join_group, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		getHotData();
	}

	private void initView() {

		title = (TextView) getView().findViewById(R.id.commite_title);
		search = getView().findViewById(R.id.commit_yy);
		searchbar = (TextView) getView().findViewById(R.id.commit_select);
		rl_search = (RelativeLayout) getView().findViewById(R.id.rl_search);
		leftMenu=(ImageView) getView().findViewById(R.id.commite_back);
		// The back icon opens the reside menu, which needs MainActivity as the host; any other
		// host makes the cast throw ClassCastException.
		leftMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).resideMenu.openMenu(0);
			}
		});
		// The title and the commit_yy view are hidden so that the rl_search bar is shown in their
		// place.
		title.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		subjectRl = (RelativeLayout) getView().findViewById(R.id.huati);
		subjectRl.setOnClickListener(this);
		rl_search.setVisibility(View.VISIBLE);
		rl_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity)getActivity()).showSearchDlg(JoinGroupFragment.this,"请输入您要搜索的群");
			}
		});
		
		hotGrid=(GridView) getView().findViewById(R.id.group_grid);
		// hotadapter and list are declared further down, but field initializers run before this
		// method, so list already exists and is the same object the adapter reads.
		hotadapter = new HotQunAdapter(getActivity(),list);
		hotGrid.setAdapter(hotadapter);
		hotGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The grid has no header, so the position indexes list directly.
				startActivity(new Intent(getActivity(),GroupInfoPopActivity.class).putExtra("isJoin", true).putExtra("groupId", list.get(position).id));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.huati:
			intent = new Intent();
			intent.setClass(getActivity(), UserChoiceActivity.class);
			intent.putExtra("from", 6);
			getActivity().startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	private HotQunAdapter hotadapter;
	private List<CommunicateGroupInfo> list=new ArrayList<CommunicateGroupInfo>();
	/**
	 * These values never change, so only one page is ever requested, with room for up to 200
	 * groups.
	 */
	private int page=1;
	private int pageSize=200;
	
	private void getHotData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageNum", page+"");
		params.put("pageSize", pageSize+"");
		HttpVolleyRequest<BaseData> httpRequest = new HttpVolleyRequest<BaseData>(getActivity());
	    // No error listener is given, so a failed request leaves the grid as it was.
	    httpRequest.HttpVolleyRequestPost(Urls.GET_HOTGROUP, params, BaseData.class,CommunicateGroupInfo.class, successListener(), null);
	}

	private Response.Listener<BaseData> successListener(){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// Only a non-empty list replaces the current groups; an empty or missing list
				// keeps what is already shown.
				if(response.data.list!=null&&response.data.list.size()>0){
					list.clear();
					list.addAll(response.data.list);
					hotadapter.notifyDataSetChanged();    
				}
			}
		};
	}
	
	@Override
	public void search(String content) {
		startActivity(new Intent(getActivity(),GroupSearchResultActivity.class).putExtra("searchName", content));
	}
}
