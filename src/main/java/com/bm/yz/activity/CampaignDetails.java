/*
 * Shows one campaign's details above its comment list, and lets a signed-in user join, praise,
 * favorite or comment on it, or open the owner's profile, the map, the code screen or the joiner
 * list. onCreate reads the launch extras and builds the views once. onResume then fetches the
 * detail record and the comment list every time the screen comes back to the front, so changes
 * made on other screens show up. The detail response fills the shared campaignDetails field and
 * the isPraise, isCollect and favoriteCount state, which onClick and forPraise later read and flip
 * locally while they post the matching request.
 */
package com.bm.yz.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.adapter.CommentCampAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CampaignDetais;
import com.bm.yz.bean.CommentBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.personal.MapActivity_6;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动详情
 * 
 */
public class CampaignDetails extends BaseActivity implements View.OnClickListener {
	private ListView detail_comment;
	private TextView detail_praise;
	private TextView detail_mydes;//简介
	private ImageView detail_bg;//背景图
	private ImageView detail_face;
	private TextView detail_name;//名字
	private TextView detail_time;
	private TextView detail_type;
	private TextView detail_address;
	private TextView detail_date;
	private Button detail_join;
	private TextView detail_joincount;
	private TextView detail_describe;

	private TextView detail_shouc;
	private TextView detail_pinlun;

	private ImageView detail_fang;
	private ImageView detail_yuan;

	private RelativeLayout detail_pl;
	private RelativeLayout detail_sc;

	private PopupWindow popupWindow;
	private TextView detail_joiner;
	private Drawable praise;
	private Drawable unpraise;


	/**
	 * Campaign id taken from the "camId" extra. Every request on this screen sends it as
	 * activityId, and the code screen and joiner list receive it too.
	 */
	private String camId;
	private ImageView detail_back;
	private ImageView detail_code;
	private TextView detail_title;
	/**
	 * Header inflated on its own and added to the ListView, so most detail widgets are looked up
	 * from it rather than from the activity layout.
	 */
	public View detail_top;
	/**
	 * Starts as an empty object, so the campaignDetails != null checks in onClick pass even before
	 * the first response. Until data arrives, only the checks on userId separate loaded data from
	 * empty data.
	 */
	private CampaignDetais campaignDetails = new CampaignDetais();
	private List<CommentBean> commentBeans = new ArrayList<CommentBean>();
	private CommentCampAdapter commentCampAdapter;
	/**
	 * Local praise state. The detail response sets it, and forPraise flips it after posting a
	 * praise or unpraise request.
	 */
	private boolean isPraise = false;
	private boolean isCollect;
	/**
	 * Launch mode from the "from" extra, -1 when absent. Value 1 hides the join button and shows
	 * the joiner-list link, 2 only hides the button, and any other value makes the button
	 * clickable.
	 */
	private int from;
	/**
	 * Aspect source for the background image, read from the "width" and "height" extras with
	 * defaults 300 and 200.
	 */
	private int width;
	private int height;
	private int widthPixels;
	/**
	 * Favorite count shown in detail_shouc. It is parsed from the response and then changed by one
	 * on each favorite toggle.
	 */
	private int favoriteCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.campaign_details);
		// initTitle must run before initView, because initView's switch on from needs the value
		// that initTitle reads from the intent.
		initTitle();
		initView();
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests are sent again on every resume, and their responses can arrive in either
		// order; each one only touches its own views.
		getDetailsData();
		getListData(camId);
	}

	private void initView() {
		try{
			camId = getIntent().getStringExtra("camId");
		}catch(Exception e){
			Logger.e("CampaignDetails--82", "空指针");
		}
	
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels, used later to size the background image to full width.
		widthPixels = dm.widthPixels;
		detail_comment=(ListView) findViewById(R.id.lv_campaign_details);
		detail_top = LayoutInflater.from(CampaignDetails.this).inflate(
				R.layout.campaign_details_head, null);
		detail_praise = (TextView) detail_top.findViewById(R.id.campaign_praise);
		detail_mydes = (TextView) detail_top.findViewById(R.id.campaign_sketch);
		detail_bg = (ImageView) detail_top.findViewById(R.id.iv_camp_detais);
		detail_face = (ImageView) detail_top.findViewById(R.id.iv_person_icon);
		detail_name = (TextView) detail_top.findViewById(R.id.tv_person_name);
		detail_time = (TextView) detail_top.findViewById(R.id.tv_person_time);
		// Passing false for isSelectable keeps the header from acting as a list item. The header
		// is added before setAdapter is called below.
		detail_comment.addHeaderView(detail_top,null,false);
		
		detail_pinlun = (TextView) detail_top
				.findViewById(R.id.tv_camp_details_pinglun);
		detail_shouc = (TextView) detail_top
				.findViewById(R.id.tv_camp_details_zan);
		detail_type = (TextView) detail_top.findViewById(R.id.tv_camp_type);
		detail_address = (TextView) detail_top
				.findViewById(R.id.tv_camp_address);
		detail_date = (TextView) detail_top.findViewById(R.id.tv_camp_time);
		detail_joincount = (TextView) detail_top
				.findViewById(R.id.tv_campaign_canyurenshu);
		detail_describe = (TextView) detail_top
				.findViewById(R.id.tv_campaign_describe);

		detail_fang = (ImageView) detail_top
				.findViewById(R.id.iv_campain_xiaoxi);
		detail_yuan = (ImageView) detail_top.findViewById(R.id.iv_campain_zan);

		detail_pl = (RelativeLayout) detail_top.findViewById(R.id.line_comment);
		detail_sc = (RelativeLayout) detail_top.findViewById(R.id.line_love);

		detail_pl.setOnClickListener(this);
		detail_sc.setOnClickListener(this);

		commentCampAdapter = new CommentCampAdapter(commentBeans, this);
		detail_comment.setAdapter(commentCampAdapter);

		detail_join = (Button) findViewById(R.id.bt_campaign_join);

		detail_face.setOnClickListener(this);
		detail_address.setOnClickListener(this);
		detail_praise.setOnClickListener(this);
		// Uses from, which initTitle already filled in. Only in case 1 is detail_joiner assigned,
		// so it stays null in the other modes.
		switch (from) {
		case 1:
			detail_join.setVisibility(View.GONE);
			detail_joiner = (TextView) detail_top
					.findViewById(R.id.tv_campaign_chakanliebiao);
			detail_joiner.setVisibility(View.VISIBLE);
			detail_joiner.setOnClickListener(this);
			break;
		case 2:
			detail_join.setVisibility(View.GONE);
			break;

		default:
			detail_join.setOnClickListener(this);
			break;
		}
		// 弹窗
		View view = LayoutInflater.from(this)
				.inflate(R.layout.cam_pop, null);
		// Full-screen, focusable popup that asks the user to go to the user-info screen. Its
		// confirm and cancel views route back to onClick.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		TextView login_popu_queren = (TextView) view
				.findViewById(R.id.login_popu_queren);
		TextView login_pop_quxiao = (TextView) view
				.findViewById(R.id.login_pop_quxiao);
		login_popu_queren.setOnClickListener(this);
		login_pop_quxiao.setOnClickListener(this);
	}
	//获取评论列表
	private void getListData(String activityId) {
		HashMap<String, String> param = new HashMap<>();
		// Asks for page 1 with a page size of 1000, so at most 1000 comments are loaded, all at
		// once.
		param.put("pageNum", "1");
		param.put("pageSize","1000");
		param.put("activityId",activityId);
		
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
		request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_COMMENT_LIST, param, BaseData.class, CommentBean.class, listSuccessListenen(), null);
	}
	private Response.Listener<BaseData> listSuccessListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// The list is replaced only when the response has a list. A null data or null list
				// leaves the comments already shown.
				if (response.data != null && response.data.list != null) {
					commentBeans.clear();
					commentBeans.addAll(response.data.list);
					commentCampAdapter.notifyDataSetChanged();
				}

			}
		};
	}

	// 标题
	private void initTitle() {
		from = getIntent().getIntExtra("from", -1);
		width = getIntent().getIntExtra("width", 300);
		height = getIntent().getIntExtra("height", 200);
		detail_title = (TextView) findViewById(R.id.detail_title);
		detail_title.setText(R.string.campaign_details);
		detail_code = (ImageView) findViewById(R.id.detail_code);
		detail_back = (ImageView) findViewById(R.id.detail_back);
		detail_back.setVisibility(View.VISIBLE);
		detail_back.setImageResource(R.mipmap.ic_back);
		detail_back.setOnClickListener(this);
		detail_code.setOnClickListener(this);
		// Bounds are set by hand because setCompoundDrawables, unlike the intrinsic-bounds
		// variant, draws a drawable at its bounds and draws nothing without them.
		praise = getResources().getDrawable(R.mipmap.campaign_zan);
		praise.setBounds(0, 0, praise.getMinimumWidth(),
				praise.getMinimumHeight());
		unpraise = getResources().getDrawable(R.mipmap.kax);
		unpraise.setBounds(0, 0, unpraise.getMinimumWidth(),
				unpraise.getMinimumHeight());
	}

	

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.login_popu_queren:
			// Confirm button of the popup: opens the user-info screen and closes the popup.
			startActivity(new Intent(this, UserInfoActivity_6.class));
			popupWindow.dismiss();
			break;
		case R.id.login_pop_quxiao:
			popupWindow.dismiss();
			break;
		case R.id.detail_back:
			finish();
			break;
		case R.id.detail_code:
			// Opens the code screen with type 1 and this campaign's id.
			startActivity(new Intent(this,CodeActivity.class).putExtra("type", 1).putExtra("ID", camId));
			break;
		// 加入活动
		case R.id.bt_campaign_join:
			// The join goes ahead only when all of these hold: the user is signed in, is not the
			// owner, isJoin is "1", the stored status is "2" and isFull is "1". A wrong status
			// shows the popup instead, and each other failed check shows its own toast.
			if (!YzApplication.isLogin) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				if(campaignDetails!=null){	
					if(!campaignDetails.userId.equals(SharedPreferencesUtils.getInstance().getUserId())){
						if (campaignDetails.isJoin.equals("1")) {
							if ("2".equals(SharedPreferencesUtils.getInstance().getStatus())) {
								int userCount = Integer
										.parseInt(campaignDetails.userCount);
								if(campaignDetails.isFull.equals("1")){
						
								joinData();
								// The label is rewritten with userCount as it was parsed, before
								// the join request returns. The button is hidden at once.
								detail_joincount.setText(userCount + "人已参加");
								detail_join.setVisibility(View.GONE);
								}else{
									Toast.makeText(getApplicationContext(), "参与人数已满", Toast.LENGTH_SHORT).show();
								}
							} else {
								popupWindow.showAtLocation(detail_join,
										Gravity.CENTER_VERTICAL, 0, 0);
							}
						} else {
							Toast.makeText(getApplicationContext(), "已参加过了哦~亲", Toast.LENGTH_SHORT)
									.show();
						}
					}else{
						Toast.makeText(getApplicationContext(),
								"这是你的活动", Toast.LENGTH_SHORT)
						.show(); 
					}
					
				}
				
			}
			break;

		case R.id.iv_person_icon:
			if (!YzApplication.isLogin) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				if(campaignDetails!=null){
				Intent inet = new Intent(this, PersonalInfoActivity.class);
				// A profile opens only for a non-null owner id that differs from the stored user
				// id. An own campaign or a null id ends in the "this is you" toast.
				if(campaignDetails.userId!=null&&!campaignDetails.userId.equals(SharedPreferencesUtils.getInstance().getUserId())){

				inet.putExtra("from", 111);
				inet.putExtra("userId",
						campaignDetails.userId);
				startActivity(inet);
				}else{
					Toast.makeText(CampaignDetails.this, "这是你本人", Toast.LENGTH_SHORT).show();
				}
				}
			}
			break;
		case R.id.line_love:
			if (!YzApplication.isLogin) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// A null userId means the details have not loaded yet, so the tap does nothing.
				// Otherwise the count moves locally, for example 5 becomes 6 when favoriting and
				// goes back to 5 when unfavoriting.
				if(campaignDetails.userId!=null){
					if(!campaignDetails.userId.equals(SharedPreferencesUtils.getInstance().getUserId())){
						if (!isCollect) {
							collectData();
							favoriteCount++;
							detail_shouc.setText(favoriteCount + "");
							detail_yuan.setImageResource(R.mipmap.hdshoucang);
						} else {
							unCollectData();
							favoriteCount--;
							detail_shouc.setText(favoriteCount + "");
							detail_yuan.setImageResource(R.mipmap.hdshoucoff);
						}
						// The flag flips as soon as the request is posted. No reply is checked, so
						// the local count and icon are not rolled back.
						isCollect = !isCollect;
					}else{
						Toast.makeText(getApplicationContext(),
								"您不能收藏您自己发起的活动", Toast.LENGTH_SHORT)
						.show();
					}
					}
				
			}
			break;
		case R.id.line_comment:
			if (!YzApplication.isLogin) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {

				if(campaignDetails.userId!=null){
					Intent commItent = new Intent(this,
							CommentCampaignActivity.class);
					// The comment screen gets the extra "isYou" only when the current user owns
					// the campaign.
					if(campaignDetails.userId.equals(SharedPreferencesUtils.getInstance().getUserId())){
						commItent.putExtra("from", "isYou");
					}
					commItent.putExtra("activityId", campaignDetails.id);
							startActivity(commItent);
				}
				
			}
			break;
		case R.id.campaign_praise:
			forPraise();
			break;

			// 查看列表
		case R.id.tv_campaign_chakanliebiao:
			if(campaignDetails!=null){
				Intent lsIntent = new Intent(this,
						JoinCampaignActivity.class);
				lsIntent.putExtra("acId", camId);
				startActivity(lsIntent);
			}
			
			break;
		case R.id.tv_camp_address:
			// Passes the address text as displayed, so it includes the "活动地点:" prefix set in the
			// detail response. Coordinates come from campaignDetails.
			startActivity(new Intent(this,MapActivity_6.class).putExtra("flag", 2222)
					.putExtra("address", detail_address.getText().toString().trim())
					.putExtra("lon", campaignDetails.lon)
					.putExtra("lat", campaignDetails.lat));
			break;
		default:
			break;
		}
	}

	/**
	 * Same gates as the other actions: the user must be signed in, the details must have a
	 * non-null userId, and the user must not be the owner. The counter is then changed locally by
	 * one.
	 */
	private void forPraise() {
		if (!YzApplication.isLogin) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			if(campaignDetails.userId==null){
				Toast.makeText(this, "数据获取异常", Toast.LENGTH_SHORT).show();
			}else{
				if(campaignDetails.userId.equals(SharedPreferencesUtils.getInstance().getUserId())){
					Toast.makeText(this, "不可自己点赞", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!isPraise){
					toPraise();
				}else{
					toUnPraise();
				}
				isPraise = !isPraise;
				if(isPraise){
					detail_praise.setCompoundDrawables(praise, null, null, null);
					// Reads the count back from the label, which the detail response set from
					// praiseNum. For example "12" becomes "13", and unpraising turns "13" back
					// into "12".
					int currNum = Integer.parseInt(detail_praise.getText().toString());
					detail_praise.setText(""+(currNum+1));
				}else{
					detail_praise.setCompoundDrawables(unpraise, null, null, null);
					int currNum = Integer.parseInt(detail_praise.getText().toString());
					detail_praise.setText(""+(currNum-1));
				}
			}
			
		}
	}

	private void toPraise() {
		HashMap<String,String> param = new HashMap<>();
		param.put("activityId", camId);
		param.put("userId",SharedPreferencesUtils.getInstance().getUserId());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
		request.HttpVolleyRequestPost(Urls.CAMPAIG_PRAISE, param, BaseData.class, CampaignDetais.class, successListener(), null);
	}

	

	/**
	 * Shared listener for praise and unpraise that does nothing, so the server result of those
	 * requests is ignored.
	 */
	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData arg0) {
				
			}
		};
	}

	private void toUnPraise() {
		HashMap<String,String> param = new HashMap<>();
		param.put("activityId", camId);
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
		request.HttpVolleyRequestPost(Urls.CAMPAIG_UNPRAISE, param, BaseData.class, CampaignDetais.class, successListener(), null);
	}

	// 取消收藏
	private void unCollectData() {
		if (!YzApplication.isLogin) {
			Toast.makeText(getApplicationContext(), "您还未登陆", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> param = new HashMap<>();
			param.put("activityId", camId);
			param.put("userId", SharedPreferencesUtils.getInstance().getUserId());

			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
			// Posted without a success listener, so nothing reacts to the reply.
			request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_UNCOLLECT, param,
					BaseData.class, CampaignDetais.class, null, null);
		}

	}

	// 参加活动
	private void joinData() {
		if (!YzApplication.isLogin) {
			Toast.makeText(getApplicationContext(), "您还未登陆", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> param = new HashMap<>();
			param.put("activityId", camId);
			param.put("userId", SharedPreferencesUtils.getInstance().getUserId());

			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
			// Passes null as the item class because only the success toast is needed, not any
			// parsed data.
			request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_JOIN, param,
					BaseData.class, null, JoinSuccessListenen(), null);

		}

	}

	private Response.Listener<BaseData> JoinSuccessListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				Toast.makeText(getApplicationContext(), "申请已提交", Toast.LENGTH_SHORT).show();
			}
		};
	}

	// 收藏活动
	private void collectData() {
		if (!YzApplication.isLogin) {
			Toast.makeText(getApplicationContext(), "您还未登陆", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> param = new HashMap<>();
			param.put("activityId", camId);
			param.put("userId", SharedPreferencesUtils.getInstance().getUserId());

			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
			request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_COLLECT, param,
					BaseData.class, null, null, null);
		}

	}

	// 获取详情页数据
	private void getDetailsData() {
		HashMap<String, String> param = new HashMap<>();
		param.put("activityId", camId);
		// A user who is not signed in is sent as userId "0", so the flags in the reply belong to
		// no real user.
		if (YzApplication.isLogin) {
			param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		} else {
			param.put("userId", "0");
		}
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS, param,
				BaseData.class, CampaignDetais.class,
				DetailsSuccessListenen(), null);
	}

	private Response.Listener<BaseData> DetailsSuccessListenen() {
		return new Response.Listener<BaseData>() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onResponse(BaseData response) {
				try{
					// The try block wraps everything, so an exception at any step, such as a null
					// flag or a non-numeric createTime, stops the rest of the updates and only
					// logs.
					if (response.data != null&&response.data.activity!=null) {
					campaignDetails = response.data.activity;
					// The button is made visible first, so each refresh checks the three hide
					// conditions below again from scratch.
					detail_join.setVisibility(View.VISIBLE);
					// The code shows the praised drawable and sets isPraise to true when isPraise
					// is "0", and shows the unpraised drawable for any other value.
					if(campaignDetails.isPraise.equals("0")){
						detail_praise.setCompoundDrawables(praise,null, null, null);	
						isPraise = true;
					}else{
						isPraise = false;
						detail_praise.setCompoundDrawables(unpraise, null, null, null);	
					}
					
					detail_name.setText(campaignDetails.name);
					detail_date.setText("活动时间:"+campaignDetails.activityTime);
					detail_shouc.setText(campaignDetails.favoriteCount);
					detail_pinlun.setText(campaignDetails.commentCount);
					// createTime is parsed as a long and handed to StringUtil.friendly_time to
					// produce the text shown.
					detail_time.setText(StringUtil.friendly_time(Long.parseLong(campaignDetails.createTime)));
					detail_praise.setText(campaignDetails.praiseNum);
					detail_mydes.setText(campaignDetails.userCount+"人参加--"+campaignDetails.commentCount+"条评论--"+campaignDetails.location);
					detail_type.setText("活动类型:"+campaignDetails.typeName);
					detail_address.setText("活动地点:"+campaignDetails.location);
					// The button is hidden when isFull is "0", when isJoin is "0", or when the
					// signed-in user owns the campaign.
					if(campaignDetails.isFull.equals("0")){
						detail_join.setVisibility(View.GONE);
					}
					if(campaignDetails.isJoin.equals("0")){
						detail_join.setVisibility(View.GONE);
					}
						if(YzApplication.isLogin&&campaignDetails.userId.equals(SharedPreferencesUtils.getInstance().getUserId())){
							detail_join.setVisibility(View.GONE);
						}
					 YzApplication.getInstance().setDelfaltNetworkImage(
								campaignDetails.picture, detail_bg);
					 float mpwidth = width;
					 float mpheight = height;
					 // The height keeps the extras' aspect ratio at full screen width. For
					 // example, a width of 1080 with the 300 by 200 defaults gives 1080 * (200 /
					 // 300) = 720.
					 detail_bg.setLayoutParams(new LinearLayout.LayoutParams(widthPixels,(int) (widthPixels*(mpheight/mpwidth))));			

					detail_describe.setText(campaignDetails.content);
					detail_joincount.setText(campaignDetails.userCount + "人已参加");
					if ("0".equals(campaignDetails.isFavorite)) {
						detail_yuan.setImageResource(R.mipmap.hdshoucang);
					} else {
						detail_yuan.setImageResource(R.mipmap.hdshoucoff);
					}
					// isCollect is only set to true here. For any other value it keeps its current
					// value.
					if ("0".equals(campaignDetails.isFavorite)) {
						isCollect = true;
					}

					if (!TextUtils.isEmpty(campaignDetails.head)) {
						try {
							YzApplication.getInstance().setFilletNetworkImage(
									campaignDetails.head, detail_face);
						} catch (Exception e) {
							// The default avatar is shown only if the image call itself throws.
							detail_face.setImageResource(R.mipmap.user_640);
						}

					}
					// Parsed last, so if an earlier step throws, favoriteCount keeps its previous
					// value.
					favoriteCount = Integer.parseInt(campaignDetails.favoriteCount);
					}
					
					}catch(Exception e){
						// Logs and swallows every failure in this handler, so a bad response
						// leaves whatever the views already showed.
						Logger.e("CampaignDetails--506", "null");
					}
				
			}
		};
	}

}
