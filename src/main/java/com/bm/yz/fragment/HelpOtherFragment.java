/*
 * Shows a list of nearby tasks, ten per page, under a header that holds a grid of task categories
 * and a create-task button. onActivityCreated wires the views in initView, then getLocation starts
 * a Baidu LocationClient. Its listener stores the fix in SharedPreferences under
 * "currlat"/"currlon", stops the client and requests page 1 through getData. The pull-to-refresh
 * header and footer later reread those stored coordinates. pageNum and tasklist are shared by the
 * refresh listeners, the error handler and successListener, and tasklist is also the list the
 * adapter draws from.
 */
package com.bm.yz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bm.yz.R;
import com.bm.yz.activity.CreateTaskActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.TaskDetailActivity;
import com.bm.yz.activity.TaskListActivity;
import com.bm.yz.activity.TaskSelectActivity;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.adapter.HelpOtherAdapter;
import com.bm.yz.helpother.TaskAdapter_6;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.TaskBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.personal.MapActivity_6;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.view.PullToRefreshView.OnFooterRefreshListener;
import com.bm.yz.view.PullToRefreshView.OnHeaderRefreshListener;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelpOtherFragment extends Fragment implements  OnClickListener{
	private TextView  helpother_create;
	private View view;
	
	private GridView helpgrid;
	private HelpOtherAdapter helpAdapter;
	
	private PullToRefreshView helpother_pull;
	private ListView helpother_list;
	private TaskAdapter_6 taskAdapter;
	/**
	 * The adapter keeps this same list, so responses clear and fill it in place and then call
	 * notifyDataSetChanged rather than replacing it.
	 */
	private List<TaskBean> tasklist=new ArrayList<TaskBean>();
	private ImageView helpother_back;
	private EditText helpother_select;
	private TextView helpother_near;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_helpother, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		getLocation();
	}
	
	/**
	 * Page to request next, starting at 1: a header pull resets it, a footer pull raises it, and a
	 * failed footer request lowers it again.
	 */
	private int pageNum=1;
	private int pageSize=10;
	private void initView(){
		
		helpother_back=(ImageView) getView().findViewById(R.id.help_back);
		helpother_select=(EditText) getView().findViewById(R.id.help_content);
		helpother_near=(TextView) getView().findViewById(R.id.help_near);
		
		helpother_pull=(PullToRefreshView) getView().findViewById(R.id.helpother_pull);
		helpother_list=(ListView) getView().findViewById(R.id.helpother_list);
		
		// Inflated without a parent and added before setAdapter; passing false makes the header
		// unselectable, and every list position after it is one higher than its tasklist index.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.helpother_body, null);
		helpother_list.addHeaderView(view,null,false);
		
		helpgrid=(GridView) view.findViewById(R.id.help_grid);
		helpAdapter=new HelpOtherAdapter(getActivity());
		helpgrid.setAdapter(helpAdapter);
		helpgrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// Grid positions start at 0 but the "type" extra starts at 1, so tapping the third
				// cell (position 2) sends type 3.
				startActivity(new Intent(getActivity(),TaskListActivity.class).putExtra("type", position+1));
			}
		}
		);
		
		helpother_create=(TextView) view.findViewById(R.id.help_button);
		
		taskAdapter=new TaskAdapter_6(getActivity(),tasklist);
		helpother_list.setAdapter(taskAdapter);
		helpother_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the header view
				if (position!=0) {
					// Subtracting one undoes the header offset: tapping position 3 opens
					// tasklist.get(2).
					startActivity(new Intent(getActivity(),TaskDetailActivity.class).putExtra("taskId",tasklist.get(position-1).task_id));
				}
			}
		});
		// Gaining focus opens the search screen, and a click on the same box opens it through
		// onClick as well.
		helpother_select.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					startActivity(new Intent(getActivity(),TaskSelectActivity.class));
				}
			}
		});
		
		helpother_select.setOnClickListener(this);
		helpother_back.setOnClickListener(this);
		helpother_near.setOnClickListener(this);
		helpother_create.setOnClickListener(this);
		helpother_pull.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Resetting to 1 before the request means an empty response is handled as a first
				// page and clears the list.
				pageNum=1;
				String lon = SharedPreferencesUtils.getInstance().getInfo("currlon");
				String lat = SharedPreferencesUtils.getInstance().getInfo("currlat");
				// An empty stored coordinate is sent as "0".
				getData(lat.equals("") ? ("0") : lat, lon.equals("") ? ("0") : lon);
			}
		});
		helpother_pull.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Paging forward advances pageNum, rolled back if the request fails; the response
				// handler appends when the server reports a page other than 1.
				pageNum++;
				String lon = SharedPreferencesUtils.getInstance().getInfo("currlon");
				String lat = SharedPreferencesUtils.getInstance().getInfo("currlat");
				getData(lat.equals("") ? ("0") : lat, lon.equals("") ? ("0") : lon);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_back:
			((MainActivity) getActivity()).resideMenu.openMenu(0);
			break;
		case R.id.help_near:
			startActivity(new Intent(getActivity(),MapActivity_6.class).putExtra("flag", 3333));
			break;
		case R.id.help_content:
			startActivity(new Intent(getActivity(),TaskSelectActivity.class));
			break;
		case R.id.help_button:
			// Calling equals on the constant means a null status takes the tip branch instead of
			// throwing.
			if ("2".equals(SharedPreferencesUtils.getInstance().getStatus())) {
				startActivity(new Intent(getActivity(),CreateTaskActivity.class));
			}else{
				showTip("请完成个人资料和认证后再操作");
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets up a DigUtils dialog with the given message: "取消" only dismisses it, and "确定" dismisses
	 * it and opens UserInfoActivity_6 so the profile can be completed.
	 */
	private void showTip(String content){
		final DigUtils du = new DigUtils(getActivity());
		du.setTitle(content);
		du.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				du.dismiss();
			}
		});
		du.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				du.dismiss();
				Intent intent=new Intent(getActivity(),UserInfoActivity_6.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Sends one page of tasks near the given point; lat is the latitude and lon the longitude, both
	 * as decimal strings. A loading dialog is shown until the success handler dismisses it.
	 */
	private void getData(  String lat,String lon) {
		ScheduleUtils.getInstance().initDialog(getActivity(), "正在加载数据...");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("task_lat", lat);
		params.put("task_lon", lon);		
		// pageNum is read when the request is built, so a later pull changes only later requests.
		params.put("pageNum", pageNum+"");
		params.put("pageSize", pageSize+"");
		HttpVolleyRequest<BaseData> httpRequest = new HttpVolleyRequest<BaseData>(
				getActivity());
		httpRequest.HttpVolleyRequestPost(Urls.HOME_HELPOTHER, params, BaseData.class,TaskBean.class,
				successListener(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A pageNum above 1 means the failed call was a footer load, so the page
						// is rolled back and the next footer pull asks for it again: if page 3
						// fails, pageNum drops to 2 and the next pull requests 3. A first-page
						// failure only stops the header indicator.
						if (pageNum>1) {
							pageNum--;
							helpother_pull.onFooterRefreshComplete();
						}else{
							helpother_pull.onHeaderRefreshComplete();
						}
					}
				});
	}
	
	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				ScheduleUtils.getInstance().dismiss();
				// An empty or missing list clears the tasks of a first page and completes the load.
				if(response.data.list==null||response.data.list.size()<=0) {
					if (pageNum==1) {
						tasklist.clear();
						taskAdapter.notifyDataSetChanged();
						helpother_pull.onHeaderRefreshComplete();
					}else{
						helpother_pull.onFooterRefreshComplete();
					}
					return;
				}
				// The branch follows the server's currentPage, not the local pageNum: page 1
				// replaces the list, and any other page is appended to it.
				if (response.data.page.currentPage==1) {
					tasklist.clear();
					helpother_pull.onHeaderRefreshComplete();
					tasklist.addAll(response.data.list);
					taskAdapter.notifyDataSetChanged();
				}else{
					helpother_pull.onFooterRefreshComplete();
					tasklist.addAll(response.data.list);
					taskAdapter.notifyDataSetChanged();
				}
				// Once the last page is reached (for example currentPage 4 of totalPage 4), the
				// footer is marked as ended and its tips are hidden, so no further page is
				// offered.
				if (response.data.page.currentPage>=response.data.page.totalPage) {
					helpother_pull.isEnd();
					helpother_pull.setFooterTipsVisible(false);
				}
			}
		};
	}
	
	/**
	 * A new client is created on each getLocation call; the listener stops it after the first
	 * report.
	 */
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Shows a locating dialog and starts GPS-enabled location updates in bd09ll coordinates, and
	 * those updates arrive at myListener.
	 */
	public void getLocation(){
		ScheduleUtils.getInstance().initDialog(getActivity(), "正在定位...");
		
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		
		LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");     // 设置坐标类型
        // Requests a fix every 1000 ms; the listener stops the client after the first report.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				// Without a fix the first page is still requested, with "-1" for both coordinates;
				// its loading dialog replaces the locating one.
				mLocClient.stop();
				getData("-1",  "-1");
				Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
			}else{
				double lat = location.getLatitude();
				double lon = location.getLongitude();
				// The locating dialog is closed before getData opens its loading dialog.
				ScheduleUtils.getInstance().dismiss();
				// Saved as decimal strings so the header and footer refresh handlers can reuse
				// this fix without locating again.
				SharedPreferencesUtils.getInstance().saveInfo("currlat", "" + lat);
				SharedPreferencesUtils.getInstance().saveInfo("currlon", "" + lon);
				mLocClient.stop();
				getData("" + lat, "" + lon);
			}
		}

		
	}
}
