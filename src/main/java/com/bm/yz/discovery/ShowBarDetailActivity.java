/*
 * Shows one post with its paged comment list, and lets the user like or unlike the post, comment
 * on it, or reply to a comment. onCreate binds views and listeners. Each onResume and each
 * pull-down resets to page 1 and requests both the post details and the comment list; pulling up
 * asks for the next page. The like and comment counts appear in two bars: one inside the list
 * header and one in the activity layout. The scroll listener swaps which bar is visible once the
 * header has scrolled past a measured height. toUserId and commentId, shared between the
 * item-click handler, the comment buttons and reviewPost, decide whether a sent text is a new
 * comment or a reply.
 */
package com.bm.yz.discovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.activity.CodeActivity;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.PicBean;
import com.bm.yz.bean.ShowBarPostBean;
import com.bm.yz.bean.ShowReviewBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.DPIUtil;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.view.NoScrollListView;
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
 * 秀吧-详情页
 */

public class ShowBarDetailActivity extends BaseActivity {
    private PullToRefreshView refreshview;
    private ListView listview;
    private TextView tvTitle,tvName,tvTime,tvPraiseNum,tvReviewNum,tvPraiseNumFloat,tvReviewNumFloat,tvContent,tv_actitle,tv_send;
    private EditText et_review;
    private ImageView ivBack,ivPraisenum,ivReviewnum,ivPraisenumFloat,ivReviewnumFloat,iv_qrcode;
    private SimpleDraweeView sdvPic;
    /**
     * Comments shown below the header view; ListView position n maps to list index n - 1.
     */
    private List<ShowReviewBean> list = new ArrayList<>();
    private ShowBarReviewAdapter adapter ;
    private LinearLayout llDistance,llFloat,llHeader,ll_bottom;
    private RelativeLayout rl_title;
    /**
     * Page of comments to request next; reset to 1 on resume, pull-down and after a successful
     * send, and rolled back by listErrorListener when a later page fails.
     */
    private int pageNum = 1 ;
    private View view_header,header,view_float;
    private String id ;
    /**
     * Scroll distance, in pixels, past which the floating bar replaces the header bar; it is the
     * measured height of llDistance and stays 0 until layout gives it a size.
     */
    private int changeHeight ;
    /**
     * Set by a pull-down refresh and cleared when the comment list answers; SlideAnimator uses it
     * to decide whether view_float is shown.
     */
    private boolean isRefrshing=false;
    /**
     * "0" together with commentId "0" sends a comment on the post itself; an item click sets both
     * to the clicked comment's author and id so the text is sent as a reply.
     */
    private String toUserId="0";
    private String commentId="0";
    private NoScrollListView header_listview;
    private ShowBarPostBean showBarPostBean ;
    /**
     * Screen position of ivReviewnumFloat, filled by the scroll listener; an x of 0 is treated as
     * not yet measured.
     */
    int location[]=new int[2];
    private List<PicBean> picList = new ArrayList<>();
    private PostImageAdapter_6 postImageAdapter_6;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_showbar_detail);
        id = getIntent().getStringExtra("id");
        assignViews();
        ScheduleUtils.getInstance().initDialog(ShowBarDetailActivity.this, "正在加载...");

    }

    @Override
    protected void onResume() {
        super.onResume();
        pageNum = 1;
        // Both requests run again on every return to the screen, so counts and comments reflect
        // changes made elsewhere, such as after logging in.
        getDetailsData();
        getListData(id);
    }

    private void assignViews(){
        refreshview = (PullToRefreshView)findViewById(R.id.refreshview);
        view_float = findViewById(R.id.view_float);
        listview = (ListView)findViewById(R.id.listview);
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        ivBack = (ImageView)findViewById(R.id.iv_back);
        llFloat = (LinearLayout)findViewById(R.id.ll_float);
        ll_bottom = (LinearLayout)findViewById(R.id.ll_bottom);
        tv_actitle = (TextView)findViewById(R.id.tv_actitle);
        et_review = (EditText)findViewById(R.id.et_review);
        ivReviewnum = (ImageView)findViewById(R.id.iv_reviewnum);
        tvReviewNum = (TextView)findViewById(R.id.tv_review_num);
        ivPraisenum = (ImageView)findViewById(R.id.iv_praisenum);
        tvPraiseNum = (TextView)findViewById(R.id.tv_praise_num);
        tv_send = (TextView) findViewById(R.id.tv_send);
        iv_qrcode=(ImageView) findViewById(R.id.iv_qrcode);
        adapter = new ShowBarReviewAdapter(this,list);
        header = LayoutInflater.from(ShowBarDetailActivity.this).inflate(R.layout.header_showbar_detail,null);
        // The header must be added before setAdapter; it becomes list position 0, which the
        // item-click handler skips.
        listview.addHeaderView(header);
        listview.setAdapter(adapter);
        view_header = header.findViewById(R.id.view_header);
        llDistance = (LinearLayout)header.findViewById(R.id.ll_distance);
        sdvPic = (SimpleDraweeView)header.findViewById(R.id.sdv_pic);
        tvName = (TextView)header.findViewById(R.id.tv_name);
        tvTime = (TextView)header.findViewById(R.id.tv_time);
        header_listview = (NoScrollListView) header.findViewById(R.id.header_listview);
        tvTitle = (TextView)header.findViewById(R.id.tv_title);
        llHeader = (LinearLayout)header.findViewById(R.id.ll_header);
        ivReviewnumFloat = (ImageView)header.findViewById(R.id.iv_reviewnum_float);
        tvReviewNumFloat = (TextView)header.findViewById(R.id.tv_review_num_float);
        ivPraisenumFloat = (ImageView)header.findViewById(R.id.iv_praisenum_float);
        tvPraiseNumFloat = (TextView)header.findViewById(R.id.tv_praise_num_float);
        tvContent = (TextView)header.findViewById(R.id.tv_content);

        ivReviewnum.setOnClickListener(this);
        ivPraisenum.setOnClickListener(this);
        ivReviewnumFloat.setOnClickListener(this);
        ivPraisenumFloat.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        sdvPic.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_actitle.setText("详情");
        iv_qrcode.setVisibility(View.GONE);
        postImageAdapter_6=new PostImageAdapter_6(picList, this);
        header_listview.setAdapter(postImageAdapter_6);

        refreshview.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A pull-down restarts paging at 1; the list response for page 1 clears the old
                // comments before adding the new ones.
                pageNum = 1;
                isRefrshing=true;
                getDetailsData();
                getListData(id);

            }
        });
        refreshview.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Advanced before the request; on failure listErrorListener decrements it so the
                // same page is asked for again.
                pageNum++;
                getListData(id);

            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the post header, so only positions from 1 are comments.
                if (position>0){
                    // Replying to one's own comment is refused by comparing the comment's
                    // fromUserId with the stored user id.
                    if (!list.get(position - 1).fromUserId.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                        ll_bottom.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInUp).duration(500).playOn(ll_bottom);
                        et_review.setHint("回复" + list.get(position - 1).fromUserName);
                        toUserId = list.get(position - 1).fromUserId;
                        commentId = list.get(position - 1).id;
                    } else {
                        Toast.makeText(ShowBarDetailActivity.this, "不能回复自己！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first scroll callbacks only measure: while changeHeight or location[0] is 0,
                // the else branch reads them. Once both are non-zero, each callback re-reads
                // changeHeight and compares it with the list's scroll offset. For example, with an
                // llDistance height of 300, an offset of 320 hides llHeader and slides in llFloat.
                // An offset of 250 does the reverse. The visibility checks keep the animation from
                // replaying on every callback.
                if (changeHeight != 0 && location[0]!=0) {
                    changeHeight = llDistance.getHeight();
                    if (firstVisibleItem == 0 && getScrollY(listview) > changeHeight) {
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
                } else {
                    ivReviewnumFloat.getLocationOnScreen(location);
                    changeHeight = llDistance.getHeight();
                }
            }
        });

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();

                break;
            case R.id.iv_qrcode:
                startActivity(new Intent(this, CodeActivity.class).putExtra("type", 1).putExtra("ID", id));

                break;
            case R.id.tv_send:
                // Sends to whichever target was last chosen: the post (both "0") or the comment
                // picked in the list.
                reviewPost(toUserId,commentId,et_review.getText().toString().trim());

                break;
            case R.id.iv_reviewnum:
                ll_bottom.setVisibility(View.VISIBLE);
                et_review.setHint("评论");
                YoYo.with(Techniques.FadeInUp).duration(500).playOn(ll_bottom);
                // Resets the reply target so this text becomes a top-level comment, even if a
                // comment was clicked earlier.
                toUserId = "0";
                commentId = "0";

                break;

            case R.id.iv_praisenum:
               toPraise();

                break;
            case R.id.sdv_pic:
                // Opens the author's profile only after the details have loaded, since the user id
                // comes from the response.
                if (showBarPostBean!=null)
                gotoOntherInfoAc(showBarPostBean.userId);
                break;
            case R.id.iv_reviewnum_float:
                ll_bottom.setVisibility(View.VISIBLE);
                et_review.setHint("评论");
                YoYo.with(Techniques.FadeInUp).duration(500).playOn(ll_bottom);
                toUserId = "0";
                commentId = "0";
                break;
            case R.id.iv_praisenum_float:
                toPraise();

                break;
            default:
                break;
        }
    }
    /**
     * 滑入动画
     *
     * @param view      需要执行动画的控件
     * @param techE    动画所属枚举
     */
    private void SlideAnimator(View view, Techniques  techE) {
        // view_float is shown only while a pull-down refresh is in progress.
        view_float.setVisibility(isRefrshing?View.VISIBLE:View.GONE);
        view.setVisibility(View.VISIBLE);
        // Stores the floating comment icon's x position minus 32 dp, as a string tag, on the view
        // being animated. For example, an x of 600 px at a 2.0 density gives a tag of "536".
        int width=location[0] - DPIUtil.dip2px(this, 32);
        view.setTag(String.valueOf(width));
        YoYo.with(techE).duration(500).playOn(view);
    }
    /**
     * ListView获取滚动距离
     */
    public int getScrollY(ListView mListView) {
        // Estimates the scroll offset from the first visible child alone: its position times its
        // own height, plus how far its top has moved above the list. For example, position 0 with
        // a top of -120 gives 120. Position 2 with a child height of 400 and a top of -50 gives
        // 850. An empty list gives 0.
        View c = mListView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    /**请求详情数据**/
    private void  getDetailsData(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id",id);
        // Sends userId "0" for guests; the response's ispraise is read as the current user's like
        // state.
        if (YzApplication.isLogin) {
            params.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        } else {
            params.put("userId", "0");
        }
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>( this);
           request.HttpVolleyRequestPost(Urls.POSTDETAIL, params,

                  BaseData.class, ShowBarPostBean.class, DetailsSuccessListenen(),null);
               }
    private Response.Listener<BaseData> DetailsSuccessListenen() {
        return new Response.Listener<BaseData>() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onResponse(BaseData baseData) {
                // Any failure while filling the views, such as a createDate that Long.parseLong
                // cannot read, is logged and skipped, so the loading dialog is still dismissed
                // below.
                try {
                if (baseData.data!=null&&baseData.data.post!=null){
                    showBarPostBean = baseData.data.post;
                    sdvPic.setImageURI(Uri.parse(showBarPostBean.userHead));
                    tvName.setText(showBarPostBean.userName);
                    tvTime.setText(StringUtil.friendly_time(Long.parseLong(showBarPostBean.createDate)));
                    tvTitle.setText(showBarPostBean.title);
                    tvPraiseNum.setText(numToText(showBarPostBean.fcount));
                    tvPraiseNumFloat.setText(numToText(showBarPostBean.fcount));
                    // ispraise "0" shows the not-liked icon; any other value shows the liked one.
                    // Both bars are kept in step.
                    ivPraisenum.setImageResource(showBarPostBean.ispraise.equals("0")?R.mipmap.ic_not_praisenum:R.mipmap.ic_praisenum);
                    ivPraisenumFloat.setImageResource(showBarPostBean.ispraise.equals("0")?R.mipmap.ic_not_praisenum:R.mipmap.ic_praisenum);
                    tvReviewNum.setText(numToText(showBarPostBean.ccount));
                    tvReviewNumFloat.setText(numToText(showBarPostBean.ccount));
                    tvContent.setText(showBarPostBean.content);
                    // Clearing the list before adding keeps a refresh from duplicating images in
                    // the header's picture list.
                    picList.clear();
                    picList.addAll(showBarPostBean.picList);
                    postImageAdapter_6.notifyDataSetChanged();
                }
                }catch (Exception e){
                    Logger.e("CampaignDetails--506","null");
                }
                ScheduleUtils.getInstance().dismiss();
            }
        };
    }

    /**请求评论列表数据**/
    private void  getListData(String activityId){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", Constant.PAGE_SIZE);
        params.put("id", activityId);
           HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>( this);
           request.HttpVolleyRequestPost(Urls.POSTREVIEWLIST, params,
                  BaseData.class,ShowReviewBean.class, listSuccessListenen(),listErrorListener());
    }
    private Response.ErrorListener listErrorListener(){
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                isRefrshing=false;
                // Page 1 failures only end the header spinner. Later pages also undo the increment
                // from onFooterRefresh so the next pull-up retries that page.
                if (pageNum == 1) {
                    refreshview.onHeaderRefreshComplete();
                } else {
                    pageNum--;
                    refreshview.onFooterRefreshComplete();
                }
            }
        };
    }
    private Response.Listener<BaseData> listSuccessListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                isRefrshing=false;
                // Responses with a non-"0" status or no list leave the comments and the refresh
                // spinners unchanged.
                if (baseData.status.equals("0") && baseData.data.list != null) {
                    // Page 1 replaces the comments; other pages are appended, so the order in list
                    // follows page order.
                    if (baseData.data.page.currentPage == 1) {
                        list.clear();
                        refreshview.onHeaderRefreshComplete();
                    } else {
                        refreshview.onFooterRefreshComplete();
                    }
                    list.addAll(baseData.data.list);

                    adapter.notifyDataSetChanged();


                    // On the last page, further pull-ups are stopped and the footer tip is hidden.
                    if (baseData.data.page.currentPage >= baseData.data.page.totalPage) {
                        refreshview.isEnd();
                        refreshview.setFooterTipsVisible(false);
                    }
                }

            }
        };
    }
    /**点赞**/
    private void  toPraise(){
        // Does nothing until the post details have arrived, because the choice of endpoint below
        // depends on ispraise.
        if (showBarPostBean!=null)
        if (!YzApplication.isLogin) {
            startActivity(new Intent(this, LoginRegistActivty.class));
        } else {
            // Both like icons stay unclickable until successListener or errorListener answers, so
            // a second tap cannot send another request while one is pending.
            ivPraisenumFloat.setClickable(false);
            ivPraisenum.setClickable(false);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id",id);
            params.put("userId", SharedPreferencesUtils.getInstance().getUserId());

            HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>( this);
            // A post that is not yet liked ("0") goes to the like endpoint; otherwise it goes to
            // the unlike endpoint.
            request.HttpVolleyRequestPost(showBarPostBean.ispraise.equals("0")?Urls.POSTPRAISE:Urls.POSTNOPRAISE, params, BaseData.class, String.class, successListener(), errorListener());
        }
    }
    private Response.ErrorListener errorListener(){
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                ivPraisenumFloat.setClickable(true);
                ivPraisenum.setClickable(true);
            }
        };
    }
    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                ivPraisenumFloat.setClickable(true);
                ivPraisenum.setClickable(true);
                // On success the like state and count are toggled locally rather than reloaded.
                // For example, ispraise "0" with fcount 9999 becomes "1" with 10000, shown as
                // "1.0w".
                if ( baseData.status.equals("0")){
                    if (showBarPostBean.ispraise.equals("0")){
                        showBarPostBean.ispraise ="1";
                        showBarPostBean.fcount++;
                    }else {
                        showBarPostBean.ispraise ="0";
                        showBarPostBean.fcount--;
                    }
                    tvPraiseNum.setText(numToText(showBarPostBean.fcount));
                    tvPraiseNumFloat.setText(numToText(showBarPostBean.fcount));
                    ivPraisenum.setImageResource(showBarPostBean.ispraise.equals("0")?R.mipmap.ic_not_praisenum:R.mipmap.ic_praisenum);
                    ivPraisenumFloat.setImageResource(showBarPostBean.ispraise.equals("0")?R.mipmap.ic_not_praisenum:R.mipmap.ic_praisenum);
                }
            }
        };
    }

    /**
     * 数字转化字符串
     * @param count
     * @return
     */
    private String   numToText(int count){
        String  text;
        try {
            // Counts under 10000 are shown as digits. Larger counts are divided by 10000,
            // formatted with one decimal place and given a "w" suffix. For example, 12345 becomes
            // "1.2w" and 15000 becomes "1.5w".
            if (count<10000){
                text = String.valueOf(count);
            }else {
                DecimalFormat   format = new DecimalFormat("#.0");
                text = format.format(count/10000.0)+"w";
            }
        }catch (Exception e){
            text =String.valueOf(count);
        }
        return text;
    }

    /**请求回复数据**/
    private void  reviewPost(String to, String comment,String content){
        // Requires loaded post details and a logged-in user; guests are sent to the login screen
        // and nothing is posted.
        if (showBarPostBean!=null)
        if (!YzApplication.isLogin) {
            startActivity(new Intent(this, LoginRegistActivty.class));
        } else {
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "请输入内容！", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e("toUserId","toUserId = "+to);
            // This dialog is closed only in reviewListener.
            ScheduleUtils.getInstance().initDialog(ShowBarDetailActivity.this,"正在提交...");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id",id);
            params.put("fromUserId",SharedPreferencesUtils.getInstance().getUserId());
            params.put("toUserId",to);
            params.put("commentId",comment);
            params.put("content",content);

            HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>( this);
           request.HttpVolleyRequestPost(Urls.POSTREVIEW, params, BaseData.class, String.class, reviewListener(), null); }
    }
    private Response.Listener<BaseData> reviewListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                // The dialog closes on any response; the screen is updated only when status is
                // "0".
                ScheduleUtils.getInstance().dismiss();
                if (baseData.status.equals("0")){
                    // After a successful send, the comment list is reloaded from page 1. The
                    // comment count is raised by one locally, the input bar is hidden, and the
                    // reply target is reset to the post.
                    pageNum = 1;
                    getListData(id);
                    showBarPostBean.ccount++;
                    ll_bottom.setVisibility(View.GONE);
                    et_review.setText("");
                    toUserId = "0";
                    commentId = "0";
                    tvReviewNum.setText(numToText(showBarPostBean.ccount));
                    tvReviewNumFloat.setText(numToText(showBarPostBean.ccount));

                }

            }
        };
    }

    }
