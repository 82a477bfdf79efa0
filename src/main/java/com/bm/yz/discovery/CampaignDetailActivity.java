/*
 * Shows one campaign's details and its paged comment list in a single ListView, with the details
 * in the list's header, and lets the user praise, collect, join, comment on or reply to the
 * campaign. onResume resets to page 1 and fires two POST requests, one for the details and one for
 * comments; each response listener writes into the shared fields campaignDetails and list and
 * refreshes the views. The praise and collect toggles read flag strings on campaignDetails, post
 * the opposite action, and on a "0" status flip the flag and change the count locally instead of
 * reloading. A scroll listener swaps an action row inside the header for a floating copy once the
 * header scrolls past a measured height.
 */
package com.bm.yz.discovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.activity.CodeActivity;
import com.bm.yz.activity.JoinCampaignActivity;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CampaignDetais;
import com.bm.yz.bean.CommentBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.personal.MapActivity_6;
import com.bm.yz.utils.DPIUtil;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.view.PullToRefreshView;
import com.bm.yz.constant.Constant;
import com.bm.yz.constant.Urls;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动详情
 */
public class CampaignDetailActivity extends BaseActivity {

    private PullToRefreshView refreshview;
    private View view_float;
    private ListView listview;
    private RelativeLayout rl_title;
    private ImageView ivBack;
    private ImageView iv_cam_share;
    private LinearLayout llFloat;
    private LinearLayout ll_bottom;
    private ImageView ivReviewnum;
    private TextView tvReviewNum;
    private ImageView ivPraisenum;
    private TextView tvPraiseNum;
    private TextView tv_send;
    private EditText et_review;
    private TextView tv_collect_num;
    private ImageView ivShare;
    private ImageView iv_qrcode;
    /**
     * Wraps the same list instance the response listener fills, so notifyDataSetChanged after
     * changing list is enough to redraw the rows.
     */
    private CampaignReviewAdapter adapter;
    private List<CommentBean> list = new ArrayList<CommentBean>();
    /**
     * Page index starting at 1. It is reset to 1 on resume, on pull-down refresh and after a
     * successful comment post, and incremented on pull-up.
     */
    private int pageNum = 1;
    /**
     * Read from the "id" extra in onCreate and sent as activityId in every request except unpraise
     * and joinData, which use campaignDetails.id.
     */
    private String id;// 活动ID
    /**
     * Stays null until the first details response arrives, which is why most click handlers check
     * it before doing anything.
     */
    private CampaignDetais campaignDetails;// 活动实体
    /**
     * Set true only by pull-down refresh and cleared by any comment-list response; SlideAnimator
     * reads it to decide whether view_float is shown.
     */
    private boolean isRefrshing = false;
    /**
     * Added to the ListView as a header, so row positions from the list are one higher than
     * indexes into list.
     */
    private View header;
    /**
     * Sent as commentId when posting. It holds "0" when no row was chosen, the tapped comment's id
     * after a reply target is picked, and goes back to "0" after a successful post.
     */
    private String commentId = "0";

    private SimpleDraweeView sdvPic;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvNumber;
    private SimpleDraweeView sdv;
    private TextView tvTitle;
    private LinearLayout llHeader;
    private ImageView ivReviewnumFloat;
    private TextView tvReviewNumFloat;
    private ImageView ivPraisenumFloat;
    private TextView tvPraiseNumFloat;
    private TextView tv_collect_num_float;
    private ImageView ivShareFloat;
    private TextView tvDate;
    private TextView tvSite;
    private TextView tvCamType;
    private TextView tvContent;
    private View view_header;
    private LinearLayout llDistance;
    private TextView tv_is_join;
    /**
     * Height of llDistance, measured lazily in onScroll; scrolling the list past this many pixels
     * swaps the header action row for the floating one.
     */
    private int changeHeight;

    /**
     * Width of sdv in pixels, measured lazily in onScroll and 0 until then; the local width in
     * onCreate shadows it and does not set it.
     */
    private int width;
    /**
     * Width of ivPraisenumFloat, measured together with width and used in SlideAnimator's distance
     * formula.
     */
    private int imageWidth;

    /**
     * Reads the campaign id and picture size extras, binds views, fixes the picture's aspect ratio
     * and prepares the loading dialog that the details response dismisses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_campaign_detail);
        id = getIntent().getStringExtra("id");
        // Must run before sdv is used on the next lines, because sdv is only assigned inside
        // assignViews.
        assignViews();
        // Defaults of 1 keep the division finite when extras are missing, giving a ratio of 1.0;
        // for example 1080 by 720 gives 1.5.
        int width = getIntent().getIntExtra("width", 1);
        int height = getIntent().getIntExtra("height", 1);
        sdv.setAspectRatio((float) width / (float) height);
        // The dialog set up here is dismissed in the details response listener.
        ScheduleUtils.getInstance().initDialog(this, "正在加载...");
    }

    /**
     * Reloads both the details and the first comment page on every resume, so counts and comments
     * are fresh after returning from the review, login or user-info screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pageNum = 1;
        getDetailsData();
        getListData(id);
    }

    /**
     * Binds the views of the activity layout and the inflated header, wires click, refresh, scroll
     * and item listeners, and builds the popup used by the join action.
     */
    private void assignViews() {
        refreshview = (PullToRefreshView) findViewById(R.id.refreshview);
        view_float = findViewById(R.id.view_float);
        listview = (ListView) findViewById(R.id.listview);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        iv_cam_share = (ImageView) findViewById(R.id.iv_cam_share);
        llFloat = (LinearLayout) findViewById(R.id.ll_float);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ivReviewnum = (ImageView) findViewById(R.id.iv_reviewnum);
        tvReviewNum = (TextView) findViewById(R.id.tv_review_num);
        ivPraisenum = (ImageView) findViewById(R.id.iv_praisenum);
        tvPraiseNum = (TextView) findViewById(R.id.tv_praise_num);
        tv_send = (TextView) findViewById(R.id.tv_send);
        // Click listeners here all point to this activity, so onClick dispatches on the view id.
        tv_send.setOnClickListener(this);
        et_review = (EditText) findViewById(R.id.et_review);
        tv_collect_num = (TextView) findViewById(R.id.tv_collect_num);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        adapter = new CampaignReviewAdapter(this, list);

        // Inflated with no parent and added before setAdapter, the order that older platform
        // versions require for ListView headers.
        header = LayoutInflater.from(this).inflate(R.layout.header_campaign_detail, null);
        listview.addHeaderView(header);
        listview.setAdapter(adapter);

        // These children are looked up on header because they belong to the inflated header
        // layout, not to the activity's own layout.
        view_header = header.findViewById(R.id.view_header);
        llDistance = (LinearLayout) header.findViewById(R.id.ll_distance);
        sdvPic = (SimpleDraweeView) header.findViewById(R.id.sdv_pic);
        tvName = (TextView) header.findViewById(R.id.tv_name);
        tvTime = (TextView) header.findViewById(R.id.tv_time);
        tvNumber = (TextView) header.findViewById(R.id.tv_number);
        sdv = (SimpleDraweeView) header.findViewById(R.id.sdv);
        tvTitle = (TextView) header.findViewById(R.id.tv_title);
        llHeader = (LinearLayout) header.findViewById(R.id.ll_header);
        ivReviewnumFloat = (ImageView) header.findViewById(R.id.iv_reviewnum_float);
        tvReviewNumFloat = (TextView) header.findViewById(R.id.tv_review_num_float);
        ivPraisenumFloat = (ImageView) header.findViewById(R.id.iv_praisenum_float);
        tvPraiseNumFloat = (TextView) header.findViewById(R.id.tv_praise_num_float);
        tv_collect_num_float = (TextView) header.findViewById(R.id.tv_collect_num_float);
        ivShareFloat = (ImageView) header.findViewById(R.id.iv_share_float);
        tvDate = (TextView) header.findViewById(R.id.tv_date);
        tvSite = (TextView) header.findViewById(R.id.tv_site);
        tvCamType = (TextView) header.findViewById(R.id.tv_cam_type);
        tvContent = (TextView) header.findViewById(R.id.tv_content);
        tv_is_join = (TextView) header.findViewById(R.id.tv_is_join);

        ivReviewnum.setOnClickListener(this);
        ivPraisenum.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivReviewnumFloat.setOnClickListener(this);
        ivPraisenumFloat.setOnClickListener(this);
        ivShareFloat.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        sdvPic.setOnClickListener(this);
        iv_qrcode.setOnClickListener(this);
        iv_cam_share.setOnClickListener(this);
        tv_is_join.setOnClickListener(this);
        tvNumber.setOnClickListener(this);
        tvSite.setOnClickListener(this);

        // Pull-down resets paging and marks a refresh in progress, then reloads both details and
        // page 1; the comment response clears the flag.
        refreshview.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pageNum = 1;
                isRefrshing = true;
                getDetailsData();
                getListData(id);
            }
        });
        // Pull-up asks for the next page; the response listener appends rather than replaces
        // because currentPage is above 1.
        refreshview.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                pageNum++;
                getListData(id);
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Early scroll callbacks can come before layout, when getWidth and getHeight
                // return 0; until all three sizes are nonzero only measurement happens and no swap
                // is done.
                if (imageWidth == 0 || changeHeight == 0 || width == 0) {
                    width = sdv.getWidth();
                    imageWidth = ivPraisenumFloat.getWidth();
                    changeHeight = llDistance.getHeight();
                } else {
                    // Acts only while the header is the first visible item. Example: with
                    // changeHeight 300 and a scroll of 320, llHeader is hidden and llFloat slides
                    // in from the right; back at 280 the reverse happens. Past the header neither
                    // branch runs, so the last state stays.
                    if (firstVisibleItem == 0 && getScrollY(listview) > changeHeight) {
                        // The visibility check keeps the animation from restarting on every scroll
                        // callback while the same row is already showing.
                        if (llFloat.getVisibility() != View.VISIBLE) {
                            llHeader.setVisibility(View.INVISIBLE);
                            SlideAnimator(llFloat, Techniques.SlideInRight);
                        }
                    } else if (firstVisibleItem == 0 && getScrollY(listview) <= changeHeight) {
                        if (llHeader.getVisibility() != View.VISIBLE) {
                            llFloat.setVisibility(View.INVISIBLE);
                            SlideAnimator(llHeader, Techniques.SlideInLeft);
                        }
                    }
                }
            }
        });
        // Position 0 is the header, so rows map to list at position - 1. Replying is refused for
        // the user's own comment and for a comment whose reUserId is non-empty and not "0";
        // otherwise the input bar fades in and the comment's id becomes the reply target.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (position > 0) {
                    if (!list.get(position - 1).userId.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                        if (TextUtils.isEmpty(list.get(position - 1).reUserId) || list.get(position - 1).reUserId.equals("0")) {
                            ll_bottom.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeInUp).duration(500).playOn(ll_bottom);
                            et_review.setHint("回复" + list.get(position - 1).name);
                            commentId = list.get(position - 1).id;
                        } else {
                            Toast.makeText(CampaignDetailActivity.this, "一条评论只能被回复一次！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CampaignDetailActivity.this, "不能回复自己！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Full-screen focusable popup; a background drawable is set so the back key and outside
        // touches can dismiss it. Its two buttons are handled by onClick.
        View view = LayoutInflater.from(this).inflate(R.layout.cam_pop, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        TextView login_popu_queren = (TextView) view.findViewById(R.id.login_popu_queren);
        TextView login_pop_quxiao = (TextView) view.findViewById(R.id.login_pop_quxiao);
        login_popu_queren.setOnClickListener(this);
        login_pop_quxiao.setOnClickListener(this);
    }

    /**
     * Dispatches every registered view by id after letting BaseActivity handle the click first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_qrcode:
                startActivity(new Intent(CampaignDetailActivity.this, CodeActivity.class).putExtra("type", 1).putExtra("ID", id));
                break;
            case R.id.tv_send:
                // Posts the trimmed input with commentId, which is "0" or the id of the tapped
                // comment.
                reviewPost(commentId, et_review.getText().toString().trim());
                break;
            case R.id.iv_reviewnum:
            case R.id.iv_reviewnum_float:
                reviewCam();
                break;
            case R.id.iv_praisenum:
            case R.id.iv_praisenum_float:
                // isPraise "1" leads to a praise request and any other value to an unpraise; the
                // praise success listener sets it to "0" and the unpraise one back to "1".
                if (campaignDetails != null) {
                    if (campaignDetails.isPraise.equals("1")) {
                        toPraise();
                    } else {
                        unpraise();
                    }
                }
                break;
            case R.id.iv_share:
            case R.id.iv_share_float:
                if (campaignDetails != null) {
                    // Both collect buttons are disabled until a collect or uncollect response
                    // re-enables them, which stops double submission.
                    ivShare.setClickable(false);
                    ivShareFloat.setClickable(false);
                    // isFavorite "1" leads to a collect request, any other value to an uncollect;
                    // the success listeners flip the value between "1" and "0".
                    if (campaignDetails.isFavorite.equals("1")) {
                        collectData(id);
                    } else {
                        uncollectData(id);
                    }
                }
                break;
            case R.id.sdv_pic:
                if (campaignDetails != null) {
                    gotoOntherInfoAc(campaignDetails.userId);
                }
                break;
            // Joining needs, in order: not the creator, isJoin "1", a stored status of "2" and
            // isFull "1"; each failed check shows its own toast, except a status other than "2",
            // which shows the popup whose confirm button opens UserInfoActivity_6.
            case R.id.tv_is_join:
                if (campaignDetails != null) {
                    if (!campaignDetails.userId.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                        if (campaignDetails.isJoin.equals("1")) {
                            if ("2".equals(SharedPreferencesUtils.getInstance().getStatus())) {
                                if (campaignDetails.isFull.equals("1")) {
                                    joinData();
                                } else {
                                    Toast.makeText(getApplicationContext(), "参与人数已满", Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                popupWindow.showAtLocation(tvNumber, Gravity.CENTER_VERTICAL, 0, 0);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "已参加过了哦~亲", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "这是你发起的活动", Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            // Only the campaign's creator can open the participant screen; for anyone else the tap
            // does nothing.
            case R.id.tv_number:
                if (campaignDetails != null && campaignDetails.userId.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                    Intent lsIntent = new Intent(this, JoinCampaignActivity.class);
                    lsIntent.putExtra("acId", id);
                    startActivity(lsIntent);
                }
                break;
            // Opens the map with the campaign's location text and coordinates; the flag extra
            // value is passed as is.
            case R.id.tv_site:
                if (campaignDetails != null) {
                    startActivity(new Intent(this, MapActivity_6.class).putExtra("address", campaignDetails.location)
                            .putExtra("lat", campaignDetails.lat).
                                    putExtra("lon", campaignDetails.lon)
                            .putExtra("flag", 2222));
                }
                break;
            case R.id.login_pop_quxiao:
                popupWindow.dismiss();
                break;
            case R.id.login_popu_queren:
                startActivity(new Intent(this, UserInfoActivity_6.class));
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * 布局动画
     */
    private void SlideAnimator(View view, Techniques techniques) {
        // view_float is visible only while a pull-down refresh is pending and hidden otherwise.
        view_float.setVisibility((isRefrshing) ? View.VISIBLE : View.GONE);
        view.setVisibility(View.VISIBLE);
        // Example: width 1080, 72 dp at density 3 giving 216 px, imageWidth 60 gives 540 - 216 -
        // 90 = 234. The result is stored as a string tag on the animated view.
        int distance = (int) ((width / 2) - DPIUtil.dip2px(this, 2 * 36) - (imageWidth * 1.5));
        view.setTag(String.valueOf(distance));
        YoYo.with(techniques).duration(500).playOn(view);
    }

    /**
     * Built once in assignViews and shown from the join branch of onClick.
     */
    private PopupWindow popupWindow;

    /**
     * listview滑动到的Y值
     */
    public int getScrollY(ListView mListView) {
        // Estimates the scroll offset by assuming every row has the height of the first visible
        // child, so it is exact only while the header is on top. Example: first position 0 and top
        // -120 give 120; position 2, height 200 and top -50 give 450. With no children it returns
        // 0.
        View c = mListView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    // 评论活动
    private void reviewCam() {
        // Needs loaded details; a logged-out user is sent to login, otherwise the review screen is
        // opened with the campaign id from the details.
        if (campaignDetails != null) {
            if (!YzApplication.isLogin) {
                startActivity(new Intent(this, LoginRegistActivty.class));
            } else {
                startActivity(new Intent(this, ReviewCamActivity.class)
                        .putExtra("id", campaignDetails.id));
            }
        }
    }

    // 收藏
    private void collectData(String id) {
        // Posts the activity and user ids; only the success listener is given, with null for the
        // error listener.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("activityId", id);
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_COLLECT, param, BaseData.class, String.class, successCollectListener(), null);
    }

    // 收藏response
    private Listener<BaseData> successCollectListener() {
        return new Listener<BaseData>() {

            @Override
            public void onResponse(BaseData obj) {
                // Buttons are re-enabled before the status check, so a response with a non-"0"
                // status still frees them.
                ivShare.setClickable(true);
                ivShareFloat.setClickable(true);
                // On status "0" the flag becomes "0" and the count goes up by one locally.
                // Example: "9999" becomes "10000", which numToText shows as "1.0w". Only the
                // floating icon changes image.
                if (obj.status.equals("0")) {
                    Toast.makeText(CampaignDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
                    campaignDetails.isFavorite = "0";
                    int collect = Integer.parseInt(campaignDetails.favoriteCount);
                    collect = collect + 1;
                    campaignDetails.favoriteCount = String.valueOf(collect);
                    tv_collect_num.setText(numToText(campaignDetails.favoriteCount));
                    tv_collect_num_float.setText(numToText(campaignDetails.favoriteCount));
                    ivShareFloat.setImageResource(R.mipmap.ic_collect);
                }
            }
        };
    }

    // 取消收藏
    private void uncollectData(String id) {
        // Mirror of collectData against the uncollect endpoint, with the same parameters.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("activityId", id);
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_UNCOLLECT, param, BaseData.class, String.class, successunCollectListener(), null);
    }

    // 取消收藏response
    private Listener<BaseData> successunCollectListener() {
        return new Listener<BaseData>() {

            @Override
            public void onResponse(BaseData obj) {
                ivShare.setClickable(true);
                ivShareFloat.setClickable(true);
                // On status "0" the flag goes back to "1" and the count drops by one, both labels
                // are updated and the floating icon shows the not-collected image.
                if (obj.status.equals("0")) {
                    Toast.makeText(CampaignDetailActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
                    campaignDetails.isFavorite = "1";
                    int collect = Integer.parseInt(campaignDetails.favoriteCount);
                    collect = collect - 1;
                    campaignDetails.favoriteCount = String.valueOf(collect);
                    tv_collect_num.setText(numToText(campaignDetails.favoriteCount));
                    tv_collect_num_float.setText(numToText(campaignDetails.favoriteCount));
                    ivShareFloat.setImageResource(R.mipmap.ic_not_collect);

                }

            }
        };
    }

    /**
     * A logged-out user is sent as userId "0"; otherwise the stored user id lets the response
     * carry that user's praise, collect and join flags.
     */
    private void getDetailsData() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("activityId", id);
        if (YzApplication.isLogin) {
            param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        } else {
            param.put("userId", "0");
        }
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        // CampaignDetais.class is passed as the payload type; the listener reads the result from
        // obj.data.activity.
        request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS, param, BaseData.class, CampaignDetais.class, DetailsSuccessListenen(), null);
    }

    // 详情response
    private Listener<BaseData> DetailsSuccessListenen() {
        return new Listener<BaseData>() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onResponse(BaseData obj) {
                // Dismisses the loading dialog whether or not the payload holds a campaign.
                ScheduleUtils.getInstance().dismiss();
                // When the data or activity is missing, campaignDetails and the views keep their
                // previous values.
                if (obj.data != null && obj.data.activity != null) {
                    campaignDetails = obj.data.activity;
                    sdvPic.setImageURI(Uri.parse(campaignDetails.head));
                    tvName.setText(campaignDetails.name);
                    // createTime is parsed as a long timestamp and formatted by
                    // StringUtil.friendly_time.
                    tvTime.setText(StringUtil.friendly_time(Long.parseLong(campaignDetails.createTime)));
                    tvNumber.setText(campaignDetails.userCount + "人已参加");
                    sdv.setImageURI(Uri.parse(campaignDetails.picture));
                    // isFull "0" shows the full label and takes precedence over the join state;
                    // otherwise isJoin "0" means joined.
                    if (campaignDetails.isFull.equals("0")) {
                        tv_is_join.setText("已满员");
                    } else {
                        tv_is_join.setText(campaignDetails.isJoin.equals("0") ? "已参加" : "参加活动");
                    }
                    tvTitle.setText(TextUtils.isEmpty(campaignDetails.title) ? "暂无" : campaignDetails.title);
                    tvPraiseNum.setText(numToText(campaignDetails.praiseNum));
                    tvPraiseNumFloat.setText(numToText(campaignDetails.praiseNum));
                    tvReviewNum.setText(numToText(campaignDetails.commentCount));
                    tvReviewNumFloat.setText(numToText(campaignDetails.commentCount));
                    tv_collect_num.setText(numToText(campaignDetails.favoriteCount));
                    tv_collect_num_float.setText(numToText(campaignDetails.favoriteCount));
                    tvDate.setText(campaignDetails.activityTime);
                    tvSite.setText(campaignDetails.location);
                    tvCamType.setText(campaignDetails.typeName);
                    tvContent.setText(campaignDetails.content);
                    // Only the floating icons are switched here; praise "0" and favorite "0"
                    // select the active images.
                    ivPraisenumFloat.setImageResource((campaignDetails.isPraise.equals("0")) ? R.mipmap.ic_praisenum : R.mipmap.ic_not_praisenum);
                    ivShareFloat.setImageResource((campaignDetails.isFavorite.equals("0")) ? R.mipmap.ic_collect : R.mipmap.ic_not_collect);
                }
            }
        };
    }

    /**
     * Strings of five or more characters are divided by 10000 and printed with one decimal plus
     * "w"; shorter ones pass through. Example: "12345" gives 1.2345, shown as "1.2w"; "4999" stays
     * "4999".
     */
    private String numToText(String numString) {
        // Any exception is swallowed and the input is returned unchanged, so a non-numeric string
        // stays as it was and a null input comes back as null.
        try {
            if (numString.length() >= 5) {
                DecimalFormat df = new DecimalFormat("#.0");
                numString = df.format(Double.parseDouble(numString) / 10000) + "w";
            }

        } catch (Exception e) {

        }
        return numString;
    }

    /**
     * Requests one page of comments for the given activity id, using the current pageNum and the
     * page size from Constant.
     */
    private void getListData(String id) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("pageNum", String.valueOf(pageNum));
        param.put("pageSize", Constant.PAGE_SIZE);
        param.put("activityId", id);
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_COMMENT_LIST, param, BaseData.class, CommentBean.class, listSuccessListenen(), null);
    }

    // 列表response
    private Listener<BaseData> listSuccessListenen() {
        return new Listener<BaseData>() {

            @Override
            public void onResponse(BaseData obj) {
                // Clears the refresh flag on any response, before the status check.
                isRefrshing = false;
                if (obj.status.equals("0") && obj.data.list != null) {
                    // Page 1 replaces the list and ends the pull-down indicator; any later page is
                    // appended and ends the pull-up indicator.
                    if (obj.data.page.currentPage == 1) {
                        list.clear();
                        refreshview.onHeaderRefreshComplete();
                    } else {
                        refreshview.onFooterRefreshComplete();
                    }
                    list.addAll(obj.data.list);
                    adapter.notifyDataSetChanged();
                    // Once the current page reaches totalPage, further loading is ended and the
                    // footer tip is hidden.
                    if (obj.data.page.currentPage >= obj.data.page.totalPage) {
                        refreshview.isEnd();
                        refreshview.setFooterTipsVisible(false);
                    }
                }
            }
        };
    }

    // 点赞
    private void toPraise() {
        // A logged-out user is sent to login; otherwise both praise buttons are disabled until the
        // success or error listener runs.
        if (campaignDetails != null) {
            if (!YzApplication.isLogin) {
                startActivity(new Intent(this, LoginRegistActivty.class));
            } else {
                ivPraisenumFloat.setClickable(false);
                ivPraisenum.setClickable(false);
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("activityId", id);
                param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
                HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
                request.HttpVolleyRequestPost(Urls.CAMPAIG_PRAISE, param, BaseData.class, CampaignDetais.class, successListener(), errorListener());
            }
        }
    }

    // 点赞、取消赞errorlistener
    private ErrorListener errorListener() {
        // Shared by praise and unpraise requests; it only re-enables both praise buttons.
        return new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ivPraisenumFloat.setClickable(true);
                ivPraisenum.setClickable(true);
            }
        };
    }

    // 点赞response
    private Listener<BaseData> successListener() {
        return new Listener<BaseData>() {

            @Override
            public void onResponse(BaseData obj) {
                // Re-enabled before the status check so a non-"0" status still frees the buttons.
                ivPraisenumFloat.setClickable(true);
                ivPraisenum.setClickable(true);
                // On status "0" the flag becomes "0" and the praise count goes up by one locally,
                // shown through numToText on both labels.
                if (obj.status.equals("0")) {
                    Toast.makeText(CampaignDetailActivity.this, "点赞成功！", Toast.LENGTH_SHORT).show();
                    campaignDetails.isPraise = "0";
                    int praise = Integer.parseInt(campaignDetails.praiseNum);
                    praise = praise + 1;
                    campaignDetails.praiseNum = String.valueOf(praise);
                    tvPraiseNum.setText(numToText(campaignDetails.praiseNum));
                    tvPraiseNumFloat.setText(numToText(campaignDetails.praiseNum));
                    ivPraisenumFloat.setImageResource(R.mipmap.ic_praisenum);
                }
            }
        };
    }

    // 取消赞
    private void unpraise() {
        // Reached only from onClick after its null check on campaignDetails; disables both praise
        // buttons until a response arrives.
        ivPraisenumFloat.setClickable(false);
        ivPraisenum.setClickable(false);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("activityId", campaignDetails.id);
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(Urls.CAMPAIG_UNPRAISE, param, BaseData.class, CampaignDetais.class, unpraiseSuccessListener(), errorListener());
    }

    // 取消赞response
    private Listener<BaseData> unpraiseSuccessListener() {
        return new Listener<BaseData>() {

            @Override
            public void onResponse(BaseData obj) {
                ivPraisenumFloat.setClickable(true);
                ivPraisenum.setClickable(true);
                // On status "0" the flag returns to "1" and the count drops by one, both labels
                // are updated and the floating icon shows the not-praised image.
                if (obj.status.equals("0")) {
                    Toast.makeText(CampaignDetailActivity.this, "取消赞成功！", Toast.LENGTH_SHORT).show();
                    campaignDetails.isPraise = "1";
                    int praise = Integer.parseInt(campaignDetails.praiseNum);
                    praise = praise - 1;
                    campaignDetails.praiseNum = String.valueOf(praise);
                    tvPraiseNum.setText(numToText(campaignDetails.praiseNum));
                    tvPraiseNumFloat.setText(numToText(campaignDetails.praiseNum));
                    ivPraisenumFloat.setImageResource(R.mipmap.ic_not_praisenum);
                }
            }
        };
    }

    /**
     * Posts with a null payload class; the response is handled by JoinSuccessListenen.
     */
    private void joinData() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("activityId", campaignDetails.id);
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_JOIN, param, BaseData.class, null, JoinSuccessListenen(), null);
    }

    // 报名response
    private Listener<BaseData> JoinSuccessListenen() {
        return new Listener<BaseData>() {

            @Override
            public void onResponse(BaseData obj) {
                // The shown count is the stored userCount plus one; setting isJoin to "0" sends a
                // later tap on the join button to the already-joined toast.
                Toast.makeText(getApplicationContext(), "申请已提交", Toast.LENGTH_SHORT).show();
                int count = Integer.parseInt(campaignDetails.userCount);
                count = count + 1;
                tvNumber.setText(count + "人已参加");
                campaignDetails.isJoin = "0";
                tv_is_join.setText("已参加");
            }
        };
    }

    /**
     * Needs loaded details and a logged-in user; an empty trimmed text shows a toast and returns
     * before any request is sent.
     */
    private void reviewPost(String retrivedCommentID, String retrivedCommentContent) {
        if (campaignDetails != null) {
            if (!YzApplication.isLogin) {
                startActivity(new Intent(this, LoginRegistActivty.class));
            } else {
                if (TextUtils.isEmpty(retrivedCommentContent)) {
                    Toast.makeText(this, "请输入内容！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shows a submitting dialog that reviewListener dismisses when the response
                // arrives.
                ScheduleUtils.getInstance().initDialog(this, "正在提交...");
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("activityId", id);
                param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
                // "0" when no comment row was tapped, otherwise the id of the comment being
                // replied to.
                param.put("commentId", retrivedCommentID);
                param.put("recomment", retrivedCommentContent);
                HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
                request.HttpVolleyRequestPost(Urls.CONMENT_REPLY, param, BaseData.class, String.class, reviewListener(), null);
            }
        }
    }

    // 评论response
    private Listener<BaseData> reviewListener() {
        return new Listener<BaseData>() {

            @Override
            public void onResponse(BaseData obj) {
                // Dismisses the submitting dialog before the status check, so it closes on any
                // response.
                ScheduleUtils.getInstance().dismiss();
                // On success the comment list is reloaded from page 1, the input bar is hidden and
                // cleared, and commentId returns to "0" so the next post is not a reply.
                if (obj.status.equals("0")) {
                    pageNum = 1;
                    getListData(id);
                    ll_bottom.setVisibility(View.GONE);
                    et_review.setText("");
                    commentId = "0";
                }
            }
        };
    }
}
