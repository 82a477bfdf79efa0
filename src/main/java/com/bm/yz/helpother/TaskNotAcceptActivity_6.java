/*
 * Shows one task's details and lets the viewer accept it or, when the viewer is the publisher,
 * revoke it. onCreate reads the publisher id and task id from the launching intent before
 * initView, which compares the publisher id with the stored user id to pick the action button's
 * label and whether the publisher block is shown, then requests the detail. The detail response
 * fills the fields, the image pager and the friend button, and stores taskBean, which the map,
 * phone and add-friend clicks read and skip while it is still null. Accept and revoke post to
 * their endpoints and, on status "0", grey out and disable the action button.
 */
package com.bm.yz.helpother;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.activity.FriendAddPopActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.PicBean;
import com.bm.yz.bean.TaskBean;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.constant.Constant;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.personal.MapActivity_6;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.view.AutomaticViewPager;
import com.bm.yz.constant.Urls;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskNotAcceptActivity_6 extends BaseActivity {
    private LinearLayout llTaskFa;
    private SimpleDraweeView sdvPic;
    private TextView tvPersonName;
    private TextView tvTitle;
    private ImageView iv_back;
    private ImageView ivPhone;
    private ImageView ivAdd;
    private TextView tv_action;
    private AutomaticViewPager viewPager;
    private ImageView ivType;//任务类型
    private ImageView ivStatus;//任务状态
    private LinearLayout dotLl;
    private TextView tvSite;//地址
    private TextView tvDate;//截止时间
    private TextView tvSex;//性别要求
    private TextView tvMoney;//酬金
    private TextView tvDescription;//任务描述
    /**
     * Decides both the button label set in initView and which request a tap on the action button
     * sends.
     */
    private String id = "";//发布者ID
    /**
     * Sent with every detail, accept and revoke request.
     */
    private String task_id = "";//任务ID
    /**
     * Null until the detail response arrives; the click handlers check it before use.
     */
    private TaskBean taskBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_taskdetail_6);
        YzApplication.getInstance().activityList.add(this);
        id = getIntent().getStringExtra("id");
        // Both extras are read before initView, since initView uses id and getTaskDetail uses
        // task_id.
        task_id = getIntent().getStringExtra("task_id");
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        llTaskFa = (LinearLayout) findViewById(R.id.ll_task_fa);
        sdvPic = (SimpleDraweeView) findViewById(R.id.sdv_pic);
        tvPersonName = (TextView) findViewById(R.id.tv_person_name);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivPhone = (ImageView) findViewById(R.id.iv_phone);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        tv_action = (TextView) findViewById(R.id.tv_action);
        viewPager = (AutomaticViewPager) findViewById(R.id.view_pager);
        ivType = (ImageView) findViewById(R.id.iv_type);
        ivStatus = (ImageView) findViewById(R.id.iv_status);
        dotLl = (LinearLayout) findViewById(R.id.dot_ll);
        tvSite = (TextView) findViewById(R.id.tv_site);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvDescription = (TextView) findViewById(R.id.tv_description);

        //地址打开地图
        tvSite.setOnClickListener(this);

        // When the viewer published the task, the publisher block is hidden and the action button
        // turns into a grey revoke button.
        if (!TextUtils.isEmpty(id) && id.equals(SharedPreferencesUtils.getInstance().getUserId())) {
            llTaskFa.setVisibility(View.GONE);
            tv_action.setText("撤销");
            tv_action.setBackgroundResource(R.mipmap.ic_gray_circle);
        }

        tv_action.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        ivAdd.setOnClickListener(this);

        getTaskDetail();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_action:
                // An empty publisher id matches neither branch, so the tap sends nothing.
                if (!TextUtils.isEmpty(id) && id.equals(SharedPreferencesUtils.getInstance().getUserId())) {//发布者点击 撤销
                    //撤销任务
                    cancelTask("0");
                } else if (!TextUtils.isEmpty(id) && !id.equals(SharedPreferencesUtils.getInstance().getUserId())) {//接受者点击 接受
                    //接受任务
                    acceptTask();
                }
                break;

            case R.id.tv_site:
                // The map screen receives the whole task plus its address and coordinates; with an
                // empty address the tap does nothing.
                if (null != taskBean && !TextUtils.isEmpty(taskBean.task_address)) {
                    startActivity(new Intent(TaskNotAcceptActivity_6.this, MapActivity_6.class).putExtra("task", taskBean).putExtra("address", taskBean.task_address).putExtra("lat", taskBean.task_lat).putExtra("lon", taskBean.task_lon).putExtra("flag", 2222));
                }
                break;

            case R.id.iv_phone:
                if (null != taskBean) {
                    // Tel receives the publisher's mobile number from the loaded detail.
                    Tel(taskBean.release_user_mobile);
                }
                break;

            case R.id.iv_add:
                if (null == taskBean) {
                    break;
                }
                // Builds a minimal UserInfo from the publisher's id, avatar and name, which the
                // add-friend popup receives as the serializable "item".
                UserInfo info = new UserInfo();
                info.id= taskBean.release_user_id;
                info.head=taskBean.release_user_avater;
                info.name=taskBean.release_user_name;
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", info);
                startActivity(new Intent(this, FriendAddPopActivity.class).putExtras(bundle));
                break;
        }

    }

    /**
     * 发布者撤销任务
     * @param type
     */
    private void cancelTask(String type) {
        // The progress dialog opened here is closed in cancelTaskListener when a response arrives.
        ScheduleUtils.getInstance().initDialog(this, "正在请求...");
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        param.put("task_id", task_id);
        // The type value goes to the server as given; the only caller here sends "0".
        param.put("type", type);
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost(Urls.CANCLETASK, param, BaseData.class, String.class, cancelTaskListener(), null);
    }

    private Response.Listener<BaseData> cancelTaskListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                // Status "0" counts as success; any other status leaves the button unchanged.
                if (response.status.equals("0")) {
                    tv_action.setBackgroundResource(R.mipmap.ic_gray_circle);
                    tv_action.setText("已失效");
                    // Disabling the button stops a further tap from sending the revoke again.
                    tv_action.setEnabled(false);
                    ivStatus.setImageResource(Constant.types[5]);
                }
            }
        };
    }

    /**
     * 接受者接受任务
     */
    private void acceptTask() {
        ScheduleUtils.getInstance().initDialog(this, "正在请求...");
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        param.put("task_id", task_id);
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
        // Same request as cancelTask, without a type value.
        request.HttpVolleyRequestPost(Urls.ACCEPTTASK, param, BaseData.class, String.class, acceptTaskListener(), null);
    }

    private Response.Listener<BaseData> acceptTaskListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                if (response.status.equals("0")) {
                    tv_action.setBackgroundResource(R.mipmap.ic_gray_circle);
                    tv_action.setText("已接受");
                    // Disabling the button stops a further tap from sending the accept again.
                    tv_action.setEnabled(false);
                    ivStatus.setImageResource(Constant.types[1]);
                }
            }
        };
    }

    private void getTaskDetail() {
        ScheduleUtils.getInstance().initDialog(this, "正在加载...");
        HashMap<String, String> params = new HashMap<>();
        params.put("task_id", task_id);
        params.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        String lon = SharedPreferencesUtils.getInstance().getInfo("currlon");
        String lat = SharedPreferencesUtils.getInstance().getInfo("currlat");
        // Missing coordinates are sent as "0" rather than empty, e.g. an unsaved longitude gives
        // task_lon=0.
        if (lon.equals("")) {
            lon = "0";
        }
        params.put("task_lon", lon);
        if (lat.equals("")) {
            lat = "0";
        }
        params.put("task_lat", lat);

        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost(Urls.TASKDETAIL, params, BaseData.class, TaskBean.class,
                successlistener_detail(),
                null);

    }

    private Response.Listener<BaseData> successlistener_detail() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                if (response.data.task_detail != null) {
                    taskBean = response.data.task_detail;
                    // A null or empty image list gets one PicBean with an empty url, so the pager
                    // always receives at least one entry.
                    if (response.data.task_detail.rep_list == null || response.data.task_detail.rep_list.size() == 0) {
                        if (response.data.task_detail.rep_list == null) {
                            response.data.task_detail.rep_list = new ArrayList<>();
                        }
                        PicBean picBean = new PicBean();
                        picBean.url = "";
                        response.data.task_detail.rep_list.add(picBean);
                    }
                    viewPager.start(TaskNotAcceptActivity_6.this, 4000, dotLl, R.layout.ad_bottom_item, R.id.ad_item_v, R.mipmap.dian_select, R.mipmap.dian_unselect, response.data.task_detail.rep_list, 0);
                    // initView hid this block for the publisher, so avatar and name are filled
                    // only when someone else views the task.
                    if (llTaskFa.getVisibility() == View.VISIBLE) {
                        sdvPic.setImageURI(Uri.parse(taskBean.release_user_avater));
                        tvPersonName.setText(taskBean.release_user_name);
                    }

                    tvDate.setText(taskBean.task_end_time);
                    tvTitle.setText(taskBean.task_title);
                    tvSite.setText(TextUtils.isEmpty(taskBean.task_address) ? "无" : taskBean.task_address);
                    tvDescription.setText(taskBean.task_desc);
                    tvMoney.setText(taskBean.task_coin + "爱佑币");
                    // task_sex is parsed as an integer and used directly as an index into
                    // Constant.SEX, e.g. "1" selects SEX[1].
                    tvSex.setText(Constant.SEX[Integer.valueOf(taskBean.task_sex)]);
                    // Same 1-to-8 mapping as in the list, e.g. type 8 shows TASKTYPE[7].
                    if (taskBean.task_type_id > 0 && taskBean.task_type_id < 9) {
                        ivType.setImageResource(Constant.TASKTYPE[taskBean.task_type_id - 1]);
                    }
                    // An existing friendship swaps the add icon and disables the button, so no
                    // second friend request can be started.
                    if (taskBean.is_friend.equals("1")) {
                        ivAdd.setImageResource(R.mipmap.ic_isfriend);
                        ivAdd.setEnabled(false);
                    }
                    // The loading dialog is closed inside this branch, after every field has been
                    // set.
                    ScheduleUtils.getInstance().dismiss();
                }

            }
        };

    }
}
