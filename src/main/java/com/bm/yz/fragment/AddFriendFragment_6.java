/*
 * Builds a friend-search form whose rows narrow the search by province, city, school, major, start
 * year, interest and label, plus a sex radio group. Province, city and school are picked in
 * UserChoiceActivity and come back through onActivityResult keyed by the Label request codes.
 * Major and year lists are fetched over HTTP and shown in a DigUtils list dialog. Choosing a row
 * higher in the province-city-school-major chain clears every row below it through reset, and the
 * city, school and major rows refuse to open until the row above has an id. Both the search button
 * and the search dialog send the collected ids to FriendSearchResultActivity.
 */
package com.bm.yz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.yz.Label;
import com.bm.yz.R;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.activity.FriendSearchResultActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.UserChoiceActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.ListString;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.discovery.SearchInterface;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;

import java.util.HashMap;
import java.util.List;

public class AddFriendFragment_6 extends Fragment implements SearchInterface,View.OnClickListener {
	private TextView tvTaMajor,tvSchoolCity,tvSchoolprovince,tvSchoolTime,tvTaSchool,tvTaSign;
	private RelativeLayout rlTaMajor,rlSchoolCity,rlSchoolprovince,rlSchoolTime,rlTaSchool,rl_search,
	rlTaSign;
	/**
	 * Ids of the current picks; null means nothing has been picked, or the pick was cleared by
	 * reset.
	 */
	private String schoolId,provinceId,cityId,collegeId,year;
	/**
	 * Starts empty and is always sent, so an untouched radio group searches with an empty sex
	 * value.
	 */
	private String sex = "";
	/**
	 * lableId comes from the label picker (request code HANGYE) and loveId from the interest
	 * picker (request code XINGQ).
	 */
	private String loveId,lableId;
	public TextView title;
	private ImageView leftMenu;
	private View view;
	private TextView tvSousuo;
	private RadioGroup rgSex;
	private RelativeLayout rlInterest;
	private TextView tvInterest;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fg_add_friend_6, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView calls getView(), which works here because onCreateView has already returned the
		// inflated layout.
		initView();
	}

	private void initView() {
		title = (TextView) getView().findViewById(R.id.commite_title);
		leftMenu = (ImageView) getView().findViewById(R.id.commite_back);
		rl_search = (RelativeLayout) getView().findViewById(R.id.rl_search);
		rgSex=(RadioGroup) getView().findViewById(R.id.rg_sex);
		rlSchoolprovince = (RelativeLayout) getView().findViewById(R.id.rl_school_province);
		tvSchoolprovince = (TextView) getView().findViewById(R.id.tv_school_province);
		
		rlSchoolCity = (RelativeLayout) getView().findViewById(R.id.rl_school_city);
		tvSchoolCity = (TextView) getView().findViewById(R.id.tv_school_city);
		
		rlTaSchool = (RelativeLayout) getView().findViewById(R.id.rl_ta_school);
		tvTaSchool = (TextView) getView().findViewById(R.id.tv_ta_school);
		
		rlTaMajor = (RelativeLayout) getView().findViewById(R.id.rl_ta_major);
		tvTaMajor = (TextView) getView().findViewById(R.id.tv_ta_major);
		
		rlSchoolTime = (RelativeLayout) getView().findViewById(R.id.rl_school_time);
		tvSchoolTime = (TextView) getView().findViewById(R.id.tv_school_time);
		
		rlInterest = (RelativeLayout) getView().findViewById(R.id.rl_interest);
		tvInterest = (TextView) getView().findViewById(R.id.tv_interest);
		
		rlTaSign = (RelativeLayout) getView().findViewById(R.id.rl_ta_sign);
		tvTaSign = (TextView) getView().findViewById(R.id.tv_ta_sign);
		
		tvSousuo = (TextView) getView().findViewById(R.id.tv_sousuo);
		
		rl_search.setVisibility(View.VISIBLE);
		
		rlInterest.setOnClickListener(this);
		rlSchoolprovince.setOnClickListener(this);
		rlSchoolCity.setOnClickListener(this);
		rlSchoolTime.setOnClickListener(this);
		rlTaMajor.setOnClickListener(this);
		rlTaSchool.setOnClickListener(this);
		rlTaSign.setOnClickListener(this);
		tvSousuo.setOnClickListener(this);
		
		// The cast means this fragment must be hosted by MainActivity for the back icon to work.
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).resideMenu.openMenu(0);
			}
		});
		title.setVisibility(View.GONE);
		// Requires a BaseActivity host and passes this fragment as the SearchInterface that the
		// dialog works with.
		rl_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((BaseActivity)getActivity()).showSearchDlg(AddFriendFragment_6.this, "请输入您要搜索的好友");
			}
		});
		
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Unchecking all buttons does not reach either case, so sex keeps its last value.
				switch (checkedId) {
				case R.id.rb_man:
					sex="0";
					break;
				case R.id.rb_women:
					sex="1";
					break;
				}
			}
		});
		
	}

	// Clears the selections that depend on the one being changed
	private void reset(int choice){
		switch (choice) {
		case 1:
			collegeId=null;
			tvTaMajor.setText(getResources().getString(R.string.choose));
			break;
		case 2:
			tvSchoolCity.setText(getResources().getString(R.string.choose));
			cityId=null;
			schoolId=null;
			tvTaSchool.setText(getResources().getString(R.string.choose));
			collegeId=null;
			tvTaMajor.setText(getResources().getString(R.string.choose));
			break;
		case 3:
			schoolId=null;
			tvTaSchool.setText(getResources().getString(R.string.choose));
			collegeId=null;
			tvTaMajor.setText(getResources().getString(R.string.choose));
			break;

		default:
			break;
		}
	
	}
	
	/**
	 * Each filter is sent only when its row no longer shows the placeholder text; for example,
	 * with only a province picked, the intent carries just sex and shengId. The label filter is
	 * checked by its id instead, because its row text is never compared.
	 */
	private void commitData(){
		Intent intent = new Intent(getActivity(),FriendSearchResultActivity.class);
		// The "from" extra is what tells the result screen this search came from the form button
		// and not from the text search.
		intent.putExtra("from", "from");
		intent.putExtra("sex", sex);
		if(!tvSchoolprovince.getText().toString().equals(getResources().getString(R.string.choose))){
			intent.putExtra("shengId", provinceId);
		}
		if(!tvSchoolCity.getText().toString().equals(getResources().getString(R.string.choose))){
			intent.putExtra("cityId", cityId);
		}
		if(!tvTaSchool.getText().toString().equals(getResources().getString(R.string.choose))){
			intent.putExtra("schoolId", schoolId);
		}
		if(!tvTaMajor.getText().toString().equals(getResources().getString(R.string.choose))){
			intent.putExtra("collegeId", collegeId);
		}
		if(!tvSchoolTime.getText().toString().equals(getResources().getString(R.string.choose))){
			intent.putExtra("year", year);
		}
		if(!tvInterest.getText().toString().equals(getResources().getString(R.string.choose))){
			intent.putExtra("loveId", loveId);
		}
		if(!TextUtils.isEmpty(lableId)){
			intent.putExtra("lableId", lableId);
		}
		startActivity(intent);
	}
	
	@Override
	public void search(String text) {
		Intent intent = new Intent(getActivity(),FriendSearchResultActivity.class);
		intent.putExtra("sex", sex);
		if(!tvSchoolprovince.getText().toString().equals(getResources().getString(R.string.choose))){
			intent.putExtra("shengId", provinceId);
		}
		if(!tvSchoolCity.getText().toString().equals(getResources().getString(R.string.choose))){
			intent.putExtra("cityId", cityId);
		}
		if(!tvTaSchool.getText().toString().equals(getResources().getString(R.string.choose))){
			intent.putExtra("schoolId", schoolId);
		}
		if(!tvTaMajor.getText().toString().equals(getResources().getString(R.string.choose))){
			intent.putExtra("collegeId", collegeId);
		}
		if(!tvSchoolTime.getText().toString().equals(getResources().getString(R.string.choose))){
			intent.putExtra("year", year);
		}
		if(!tvInterest.getText().toString().equals(getResources().getString(R.string.choose))){
			intent.putExtra("loveId", loveId);
		}
		if(!TextUtils.isEmpty(lableId)){
			intent.putExtra("lableId", lableId);
		}
		intent.putExtra("searchName", text);
		startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code alone picks the case; resultCode is not consulted. A cancelled picker
		// can deliver null data, and the NullPointerException is caught, so the row and its id
		// keep their previous values.
		switch (requestCode) {
		case Label.XUEXIAO:
			try{
				// A present intent without the extra gives null here, which empties the row text
				// and the id together.
				tvTaSchool.setText(data.getStringExtra("school"));
				schoolId = data.getStringExtra("schoolId");
			}catch(Exception e){
				Logger.e("FirendAddActivity---177","空指针异常");
			}
			break;
		case Label.SHENGF:
			try{
				tvSchoolprovince.setText(data.getStringExtra("sheng"));
				provinceId = data.getStringExtra("shengId");
			}catch(Exception e){
				Logger.e("FirendAddActivity---177","空指针异常");
			}
			break;
		case Label.CHENGS:
		try{
				tvSchoolCity.setText(data.getStringExtra("city"));
				cityId = data.getStringExtra("cityId");
			}catch(Exception e){
				Logger.e("FirendAddActivity---177","空指针异常");
			}
			break;
		case Label.XINGQ:
			try{
				tvInterest.setText(data.getStringExtra("love"));
				loveId = data.getStringExtra("loveId");
			}catch(Exception e){
				Logger.e("FirendAddActivity---177","空指针异常");
			}
				break;
		case Label.HANGYE:
			try{
				tvTaSign.setText(data.getStringExtra("hang"));
				lableId = data.getStringExtra("hangId");
			}catch(Exception e){
				Logger.e("FirendAddActivity---177","空指针异常");
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_school_province:
			// The city, school and major picks are cleared before the picker opens, so they stay
			// cleared even if the province picker is dismissed without a choice.
			reset(2);
			Intent intent = new Intent(getActivity(),UserChoiceActivity.class);
			intent.putExtra("from", Label.SHENGF);
			startActivityForResult(intent, Label.SHENGF);
			break;
		case R.id.rl_school_city:
			// reset(2) leaves provinceId as it is, so after a province change the city row still
			// opens with the earlier province until a new one arrives.
			if(provinceId!=null){
				reset(3);
				Intent cityIntent = new Intent(getActivity(),UserChoiceActivity.class);
				cityIntent.putExtra("from", Label.CHENGS);
				cityIntent.putExtra("shengId", provinceId);
				startActivityForResult(cityIntent, Label.CHENGS);
			}else{
				Toast.makeText(getActivity(), "请先选择省份", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_ta_school:
			// Because reset(3) nulls schoolId and reset(2) nulls cityId, a school can only be
			// picked again after the city above it has been picked again.
			if(cityId!=null){
				reset(1);
				Intent schoolIntent = new Intent(getActivity(),UserChoiceActivity.class);
				schoolIntent.putExtra("from", Label.XUEXIAO);
				schoolIntent.putExtra("shengId", provinceId);
				schoolIntent.putExtra("cityId", cityId);
				startActivityForResult(schoolIntent, Label.XUEXIAO);
			}else{
				Toast.makeText(getActivity(), "请先选择城市", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_ta_major:
			// Clicks are disabled while the request runs so repeated taps cannot start several
			// requests or open several dialogs; the success and error listeners turn them back on.
			rlTaMajor.setClickable(false);
			// schoolId is what the request sends as pId, so it is checked before any request is
			// made.
			if(schoolId!=null){
				initData_yuan(Urls.MY_SCHOOL);
			}else{
				rlTaMajor.setClickable(true);
				Toast.makeText(getActivity(), "请先选择学校", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_school_time:
			// Disabled until the year list arrives or the request fails.
			rlSchoolTime.setClickable(false);
			initData_startYear();
			break;
		case R.id.rl_interest:
			Intent interestIntent = new Intent(getActivity(),UserChoiceActivity.class);
			interestIntent.putExtra("from", Label.XINGQ);
			startActivityForResult(interestIntent, Label.XINGQ);
			break;
		case R.id.rl_ta_sign:
			Intent industryIntent = new Intent(getActivity(),UserChoiceActivity.class);
			industryIntent.putExtra("from", Label.HANGYE);
			startActivityForResult(industryIntent, Label.HANGYE);
			break;
		case R.id.tv_sousuo: 
			commitData();
			break;
		}
	}	
	
	private void initData_startYear(){
		// Shows a progress dialog that the success listener dismisses. The error listener only
		// re-enables the row.
		ScheduleUtils.getInstance().initDialog(getActivity(), "正在获取...");
		HashMap<String, String> hashMap =new HashMap<String,String>();
		// The year list is requested for the logged-in user, whose id is read from
		// SharedPreferencesUtils.
		hashMap.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		HttpVolleyRequest<BaseData> httpVolley=new HttpVolleyRequest<BaseData>(getActivity());
		httpVolley.HttpVolleyRequestPost(Urls.MY_DATE,hashMap, 
				BaseData.class,ListString.class, successListener_startYear(),new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						rlSchoolTime.setClickable(true);
					}
				});
	}
	
	private Response.Listener<BaseData> successListener_startYear(){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData baseData) {
				// The row is re-enabled before the response is parsed, so the user can tap again
				// even when parsing fails.
				rlSchoolTime.setClickable(true);
				ScheduleUtils.getInstance().dismiss();
				// Any exception from a missing data or list, or from building the dialog, is
				// swallowed, and then no dialog appears.
				try{
					final List<ListString> list = baseData.data.list;
					final DigUtils du = new DigUtils(getActivity(),  list);
					du.setListAdpter();
					du.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
							// The year text shown in the row doubles as the value sent, so the
							// placeholder check in commitData sees the pick.
							tvSchoolTime.setText(list.get(position).year);
							year = list.get(position).year;
							du.dismiss();
						}
					});
				}catch(Exception e){
					
				}
			}
		};
	}
	/**
	 * The url is a parameter, but the only caller in this class passes Urls.MY_SCHOOL.
	 */
	private void initData_yuan(String url){
		ScheduleUtils.getInstance().initDialog(getActivity(), "正在获取...");
		HashMap<String, String> hashMap =new HashMap<String,String>();
		// Asks for the level-2 children of the picked school, first page only, with at most 100
		// entries, so any entries after the first 100 cannot be picked.
		hashMap.put("pId", schoolId);
		hashMap.put("level", "2");
		hashMap.put("pageNum", "1");
		hashMap.put("pageSize", "100");
		HttpVolleyRequest<BaseData> httpVolley=new HttpVolleyRequest<BaseData>(getActivity());
		httpVolley.HttpVolleyRequestPost(url,hashMap, 
				BaseData.class,ListString.class, successListener_yuan(),new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						rlTaMajor.setClickable(true);
					}
				});
	}
	
	private Response.Listener<BaseData> successListener_yuan(){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData baseData) {
				rlTaMajor.setClickable(true);
				ScheduleUtils.getInstance().dismiss();
				try{
					final List<ListString> list = baseData.data.list;
					final DigUtils du = new DigUtils(getActivity(),  list);
					du.setListAdpter();
					// Unlike the year dialog, this one also calls setListItems before the click
					// listener is attached.
					du.setListItems();
					du.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
							// Entries without proName are ignored; the dialog still closes, and
							// the row and collegeId stay unchanged.
							if(list.get(position).proName!=null){
								tvTaMajor.setText(list.get(position).proName);
								collegeId = list.get(position).id;
							}
							du.dismiss();
						}
					});
				}catch(Exception e){
					
				}
			}
		};
	}
	
}
