/*
 * Shows the help-others screen: a pull-to-refresh list of tasks near the user, with a grid of task
 * categories as its header and a button for creating or opening the user's own task. On creation
 * it wires the views and asks for one location fix. The fix is saved to shared preferences as
 * currlat/currlon and used to load page 1. Resume, pull-down and pull-up read those saved
 * coordinates back, sending "0" for an empty value, and post the page held in pageNum. Resume and
 * pull-down also ask the server whether the user already has a published task; that answer sets
 * oneTask, which drives the button's image and what a click on it does.
 */
package com.bm.yz.helpother;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.TaskListActivity;
import com.bm.yz.activity.TaskSelectActivity;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CtaskBean;
import com.bm.yz.bean.TaskBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.personal.MapActivity_6;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 
 * 帮助他人Frgment
 * 
 */
public class HelpOtherFragment_6 extends Fragment implements View.OnClickListener {
	/**
	 * Added to the list as a non-selectable header, so list position 0 is this view and task rows
	 * start at position 1.
	 */
	private View headerView;
	private HelpOtherAdapter_6 helpAdapter;
	private ImageView helpother_back;
	private EditText helpother_select;
	private TextView helpother_near;
	private TextView helpother_create;
	private GridView helpgrid;
	private PullToRefreshView helpother_pull;
	private ListView helpother_list;
	private TaskAdapter_6 taskAdapter;
	/**
	 * The same list object is handed to TaskAdapter_6, so the success listener changes it in place
	 * and then notifies the adapter.
	 */
	private List<TaskBean> tasklist = new ArrayList<>();
	/**
	 * Next page to request. Resume and pull-down reset it to 1, pull-up increments it, and the
	 * error listener undoes a failed increment.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * Stays null until an isCreateTask response carries a task, and is cleared again in onPause,
	 * so the create button does nothing until a fresh answer arrives.
	 */
	private CtaskBean oneTask; // 是否有已发布任务
	/**
	 * Created in getLocation and destroyed in onPause.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	private RelativeLayout rl_bottom;
	private TextView tv_data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is not attached here; the views are looked up in initView once the activity
		// is created, because that needs getView().
		return inflater.inflate(R.layout.fr_helpother_6, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views must exist before getLocation, because the location callback starts getData,
		// whose callbacks use the pull view and adapter.
		initView();
		getLocation();
	}

	private void initView() {
		helpother_back = (ImageView) getView().findViewById(R.id.help_back);
		helpother_select = (EditText) getView().findViewById(R.id.help_content);
		helpother_near = (TextView) getView().findViewById(R.id.help_near);
		helpother_pull = (PullToRefreshView) getView().findViewById(
				R.id.helpother_pull);
		helpother_list = (ListView) getView().findViewById(R.id.helpother_list);
		// 添加头部视图
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.helpother_body_6, null);
		// On older platform versions a header has to be added before setAdapter, so this call
		// comes first.
		helpother_list.addHeaderView(headerView, null, false);
		helpgrid = (GridView) headerView.findViewById(R.id.help_grid);
		helpAdapter = new HelpOtherAdapter_6(getActivity());
		helpgrid.setAdapter(helpAdapter);
		helpgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The type extra is 1-based: the first grid cell sends type 1.
				startActivity(new Intent(getActivity(), TaskListActivity.class)
						.putExtra("type", position + 1));
			}
		});
		helpother_create = (TextView) getView().findViewById(R.id.help_button);

		taskAdapter = new TaskAdapter_6(getActivity(), tasklist);
		helpother_list.setAdapter(taskAdapter);
		helpother_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Position is counted with the header included, so list position 3 opens tasklist
			// entry 2.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 第 0 项是头部视图
				if (position != 0)
					startActivity(new Intent(
							getActivity(),
							TaskAcceptedActivity.class)
							.putExtra("id",
									tasklist.get(position - 1).release_user_id)
							.putExtra("task_id",
									tasklist.get(position - 1).task_id));
			}
		});
		helpother_select.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus opens the search screen; a plain click does the same through
				// onClick.
				if (hasFocus)
					startActivity(new Intent(getActivity(),
							TaskSelectActivity.class));
			}
		});
		helpother_select.setOnClickListener(this);
		helpother_back.setOnClickListener(this);
		helpother_near.setOnClickListener(this);
		helpother_create.setOnClickListener(this);
		// 下拉刷新
		helpother_pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// With page 1 the success listener replaces the list instead of appending
						// to it.
						pageNum = 1;
						isCreateTask(); // 更新按钮状态
						String lon = SharedPreferencesUtils.getInstance()
								.getInfo("currlon");
						String lat = SharedPreferencesUtils.getInstance()
								.getInfo("currlat");
						getData(lat.equals("") ? "0" : lat, lon.equals("") ? "0" : lon);
					}
				});
		// 上拉加载更多
		helpother_pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The page is raised before the request; if the request fails, the error
						// listener lowers it again.
						pageNum++;
						String lon = SharedPreferencesUtils.getInstance()
								.getInfo("currlon");
						String lat = SharedPreferencesUtils.getInstance()
								.getInfo("currlat");
						getData(lat.equals("") ? "0" : lat, lon.equals("") ? "0" : lon);
					}
				});
		rl_bottom = (RelativeLayout) getView().findViewById(R.id.rl_bottom);
		// Model and manufacturer are joined with no separator and compared with two exact device
		// strings; only those devices get a 144 px bottom margin.
		String model = Build.MODEL + Build.MANUFACTURER;
		// 个别机型底部留出边距
		if (model.equals("MeizuMX5") || model.equals("OPPOOPPO R7sm")) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_bottom.getLayoutParams();
			lp.setMargins(0, 0, 0, 144);
			rl_bottom.setLayoutParams(lp);
		}
		ImageView iv_bottom_bg = (ImageView) getView().findViewById(
				R.id.iv_bottom_bg);
		// measure(0, 0) measures with no limits, so the image reports its natural size, which is
		// then scaled to the screen width with the same aspect ratio: an image 720×120 on a
		// 1080-px-wide screen gets height 1080*120/720 = 180.
		iv_bottom_bg.measure(0, 0);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int height = dm.widthPixels * iv_bottom_bg.getMeasuredHeight()
				/ iv_bottom_bg.getMeasuredWidth();
		ViewGroup.LayoutParams lp = iv_bottom_bg.getLayoutParams();
		lp.width = dm.widthPixels;
		lp.height = height;
		iv_bottom_bg.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_back:
			((MainActivity) getActivity()).resideMenu.openMenu(0);
			break;
		case R.id.help_near:
			startActivity(new Intent(getActivity(), MapActivity_6.class)
					.putExtra("flag", 3333));
			break;
		case R.id.help_content:
			startActivity(new Intent(getActivity(), TaskSelectActivity.class));
			break;
		case R.id.help_button:
			// A null oneTask means no answer yet, so the click is ignored.
			if (oneTask != null) {
				// Only a stored status of "2" may go on; any other status gets the dialog that
				// points to the profile screen.
				if ("2".equals(SharedPreferencesUtils.getInstance().getStatus())) {
					// With no task id, or task status 2, a new task can be created. Status 0 shows
					// a waiting message, and any other status opens the existing task.
					if (TextUtils.isEmpty(oneTask.task_id)
							|| oneTask.task_status == 2) {
						startActivity(new Intent(getActivity(),
								CreateTaskActivity_6.class));
					} else if (oneTask.task_status == 0) {
						Toast.makeText(getActivity(), "您发送的任务待审核，请稍等！", Toast.LENGTH_SHORT).show();
					} else {
						startActivity(new Intent(getActivity(),
								TaskAcceptedActivity.class).putExtra(
								"task_id", oneTask.task_id));
					}
				} else {
					showTip("请完成个人资料和认证后再操作");
				}
			}
			break;
		}
	}

	/**
	 * Builds a two-button dialog: cancel only closes it, and confirm closes it and opens
	 * UserInfoActivity_6.
	 */
	private void showTip(String title) {
		final DigUtils du = new DigUtils(getActivity());
		du.setTitle(title);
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

	/** 是否已发布任务 **/
	private void isCreateTask() {
		// Posts the user id; the reply is parsed as BaseData whose data holds a CtaskBean.
		HashMap<String, String> param = new HashMap<>();
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		new HttpVolleyRequest<BaseData>(getActivity()).HttpVolleyRequestPost(
				Urls.ISCREATETASK, param, BaseData.class, CtaskBean.class,
				isCreatTaskListener(), null);
	}

	private Response.Listener<BaseData> isCreatTaskListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData bean) {
				// Only a status "0" reply with a task changes anything; otherwise oneTask keeps
				// its previous value.
				if (bean.status.equals("0") && bean.data.oneTask != null) {
					oneTask = bean.data.oneTask;
					// The same test as the click handler: an active task has an id and a status
					// other than 2. The result is also stored as the isTask flag.
					if (!TextUtils.isEmpty(oneTask.task_id)
							&& oneTask.task_status != 2) {
						SharedPreferencesUtils.getInstance().setBoolean(
								"isTask", true);
						helpother_create
								.setBackgroundResource(R.mipmap.ic_hastask);
					} else {
						helpother_create
								.setBackgroundResource(R.mipmap.ic_create_task);
						SharedPreferencesUtils.getInstance().setBoolean(
								"isTask", false);
					}
				}
			}
		};
	}

	/** 网络请求 **/
	private void getData(String lat, String lon) {
		// 获取任务列表
		HashMap<String, String> param = new HashMap<String, String>();
		// Coordinates are sent as strings. They come from the saved fix, "0" when nothing is
		// saved, or "-1" when the location callback got no fix.
		param.put("task_lat", lat);
		param.put("task_lon", lon);
		param.put("pageNum", String.valueOf(pageNum));
		param.put("pageSize", String.valueOf(pageSize));
		new HttpVolleyRequest<BaseData>(getActivity()).HttpVolleyRequestPost(
				Urls.HOST + "task/listV3", param, BaseData.class, TaskBean.class,
				successListener(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// pageNum above 1 means a pull-up was in progress. Lowering it lets the
						// next pull-up retry the same page: a failure at page 3 leaves 2, and the
						// next pull-up asks for 3 again.
						if (pageNum > 1) {
							pageNum--;
							helpother_pull.onFooterRefreshComplete();
						} else {
							helpother_pull.onHeaderRefreshComplete();
						}
					}
				});
	}

	/** 网络请求成功 **/
	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData bean) {
				// Closes the progress dialog opened while locating or loading.
				ScheduleUtils.getInstance().dismiss();
				// Only a reply with a non-null list touches the list or the refresh indicators.
				if (bean.data.list != null) {
					// The server's currentPage, not pageNum, decides whether the list is replaced
					// or appended to.
					if (bean.data.page.currentPage == 1) {
						tasklist.clear();
						helpother_pull.onHeaderRefreshComplete();
					} else {
						helpother_pull.onFooterRefreshComplete();
					}
					tasklist.addAll(bean.data.list);
					taskAdapter.notifyDataSetChanged();
					// When the last page has arrived, for example currentPage 3 of totalPage 3,
					// further pull-up loading is marked finished and the footer tip is hidden.
					if (bean.data.page.currentPage >= bean.data.page.totalPage) {
						helpother_pull.isEnd(); // 标记上拉加载没有更多数据了
						helpother_pull.setFooterTipsVisible(false);
					}
				}
			}
		};
	}

	/** 开始定位 **/
	public void getLocation() {
		// The dialog stays up until the listener gets a result.
		ScheduleUtils.getInstance().initDialog(getActivity(), "正在定位...");
		// 初始化定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		mLocationManagerProxy.setGpsEnable(true);
		// Requests updates from the "lbs" provider with a minimum interval of 5000 ms and a
		// minimum distance of 10 m.
		mLocationManagerProxy.requestLocationData(
				"lbs", 5000, 10, mAMapLocationListener);
	}

	/**
	 * The first non-null fix is saved as strings, starts the page-1 load and unregisters the
	 * listener.
	 */
	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				double lat = location.getLatitude();
				double lon = location.getLongitude();
				ScheduleUtils.getInstance().dismiss();
				Log.e("=====lat", "" + lat);
				SharedPreferencesUtils.getInstance().saveInfo("currlat",
						"" + lat);
				SharedPreferencesUtils.getInstance().saveInfo("currlon",
						"" + lon);
				ScheduleUtils.getInstance().initDialog(getActivity(),
						"正在加载数据...");
				getData("" + lat, "" + lon);
				// Unregistering after the first fix means the location triggers only one load.
				mLocationManagerProxy.removeUpdates(this);
			} else {
				// With no fix, the list is requested with "-1" for both coordinates.
				getData("-1", "-1");
				// The toast is skipped when the activity is already finishing.
				if (!getActivity().isFinishing()) {
					Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		// The platform location callbacks required by the interface are left empty.
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads page 1 from the saved coordinates and asks again for the user's task
		// state.
		pageNum = 1;
		isCreateTask();
		String lon = SharedPreferencesUtils.getInstance().getInfo("currlon");
		String lat = SharedPreferencesUtils.getInstance().getInfo("currlat");
		getData(lat.equals("") ? "0" : lat, lon.equals("") ? "0" : lon);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing it blocks the create button until the next resume gets a fresh answer.
		oneTask = null;
		// Releases the location service obtained in getLocation.
		mLocationManagerProxy.destroy();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
