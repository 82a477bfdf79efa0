/*
 * Loads one task from the server using the "taskId" intent extra and shows its pictures, reward,
 * gender requirement, address and the poster or taker. From this screen the user can open a
 * profile, call a number, see the location on a map, add the poster as a friend or accept the
 * task. onCreate builds the views first and then starts the detail request. successlistener_detail
 * fills the screen and sets taskBean, callNum, info and piclist, which the click handlers and the
 * picture pager read later. taskBean stays null until that response has been handled. Accepting a
 * task goes through a confirmation dialog, then a POST, and the screen closes on success.
 */
package com.bm.yz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.PicBean;
import com.bm.yz.bean.TaskBean;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.personal.MapActivity_6;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.utils.ViewHolder;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the click listener for every tappable view registered in initView.
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView taskdetail_back, taskdetail_face;
    private TextView taskdetail_title, taskdetail_sex, taskdetail_content, taskdetail_address, taskdetail_des,
            taskdetail_award, taskdetail_num, taskdetail_order, taskdetail_call, taskdetail_descontent,
            taskdetail_addit, taskdetail_orderit;
    private Context context;
    /**
     * taskId is read from the intent and sent to both the detail and accept endpoints. callNum is
     * set by the detail response to the poster's or the taker's mobile number.
     */
    private String taskId, callNum;
    private ViewPager task_viewPage;
    private TaskPageAdapter taskPageAdapter;
    /**
     * The same list instance is given to the pager adapter. Its size drives the "n/total" picture
     * counter.
     */
    private List<PicBean> piclist = new ArrayList<PicBean>();
    private TaskBean taskBean;
    private RelativeLayout rel_task_address;
    /**
     * Filled with the poster's id, avatar and name once the detail loads, then passed serialized
     * to FriendAddPopActivity.
     */
    private UserInfo info = new UserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.ac_task);
        context = this;
        initView();
        // Runs after initView because the response handler writes into the views and the adapter
        // created there.
        getTaskDetail();
    }

    private void initView() {
        taskdetail_back = (ImageView) findViewById(R.id.ibt_top_back);
        taskdetail_title = (TextView) findViewById(R.id.tv_center);
        task_viewPage = (ViewPager) findViewById(R.id.task_detail);
        taskdetail_num = (TextView) findViewById(R.id.task_num);
        taskdetail_des = (TextView) findViewById(R.id.task_display);
        rel_task_address = (RelativeLayout) findViewById(R.id.rel_task_address);
        taskdetail_address = (TextView) findViewById(R.id.tv_task_address);
        taskdetail_award = (TextView) findViewById(R.id.task_award);
        taskdetail_sex = (TextView) findViewById(R.id.task_sex);
        taskdetail_content = (TextView) findViewById(R.id.task_detail_tv);
        taskdetail_face = (ImageView) findViewById(R.id.task_detail_face);
        taskdetail_order = (TextView) findViewById(R.id.task_detail_order);
        taskdetail_call = (TextView) findViewById(R.id.task_detail_call);
        taskdetail_descontent = (TextView) findViewById(R.id.task_des_content);
        taskdetail_addit = (TextView) findViewById(R.id.task_des_addf);
        taskdetail_orderit = (TextView) findViewById(R.id.task_des_jointask);
        // Built over the still empty piclist, so the pager has no pages until the detail response
        // rebuilds it.
        taskPageAdapter = new TaskPageAdapter(this, piclist);
        task_viewPage.setAdapter(taskPageAdapter);
        taskdetail_back.setVisibility(View.VISIBLE);
        taskdetail_back.setImageResource(R.mipmap.ic_back);
        taskdetail_title.setText("任务详情");
        taskdetail_back.setOnClickListener(this);
        taskdetail_face.setOnClickListener(this);
        taskdetail_call.setOnClickListener(this);
        rel_task_address.setOnClickListener(this);
        taskdetail_addit.setOnClickListener(this);
        taskdetail_orderit.setOnClickListener(this);
        task_viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The position is zero-based, so 1 is added. For example, the second of three
                // pictures shows "2/3".
                taskdetail_num.setText(position + 1 + "/" + piclist.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_top_back:
                finish();
                break;
            // 位置详情
            case R.id.rel_task_address:
                // Address and coordinates come from the loaded taskBean, and the flag value is
                // passed through as it stands.
                startActivity(new Intent(this, MapActivity_6.class).putExtra("address", taskBean.task_address)
                        .putExtra("lat", taskBean.task_lat).putExtra("lon", taskBean.task_lon).putExtra("flag", 2222));
                break;
            // 任务详情（用户）
            case R.id.task_detail_face:
                // Nothing opens when release_user_id is empty. If accept_id is "0" or empty, the
                // poster's profile opens; otherwise the taker's opens. This is the same choice of
                // person that the detail handler uses for the name, avatar and callNum.
                if (!TextUtils.isEmpty(taskBean.release_user_id)) {
                    if (taskBean.accept_id.equals("0") || TextUtils.isEmpty(taskBean.accept_id)) {
                        startActivity(new Intent(this, PersonalInfoActivity.class).putExtra("userId",
                                taskBean.release_user_id));
                    } else {
                        startActivity(new Intent(this, PersonalInfoActivity.class).putExtra("userId",
                                taskBean.accept_id));
                    }
                }
                break;
            // 联系用户
            case R.id.task_detail_call:
                // callNum belongs to whichever person the detail handler chose to show.
                Tel(callNum);
                break;
            // 添加好友
            case R.id.task_des_addf:
                Bundle bundle = new Bundle();
                // The poster data collected in info travels under the key "item".
                bundle.putSerializable("item", this.info);
                startActivity(new Intent(this, FriendAddPopActivity.class).putExtras(bundle));
                break;
            // 接受任务
            case R.id.task_des_jointask:
                // Only a stored status of "2" reaches the confirmation dialog. Any other status
                // gets a prompt that leads to UserInfoActivity_6.
                if ("2".equals(SharedPreferencesUtils.getInstance().getStatus()))
                    showOrder();
                else {
                    showTip("请完成个人资料和认证后再操作");
                }
                break;
            default:
                break;
        }
    }

    /**
     * A two-button dialog built on DigUtils. Cancel only closes it; confirm closes it and opens
     * UserInfoActivity_6.
     */
    private void showTip(String str) {
        final DigUtils du = new DigUtils(this);
        du.setTitle(str);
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
                Intent intent = new Intent(TaskDetailActivity.this, UserInfoActivity_6.class);
                startActivity(intent);

            }
        });
    }

    /**
     * The confirmation dialog for accepting. Confirming runs orderTask and then dismisses the
     * dialog.
     */
    private void showOrder() {
        final DigUtils ad = new DigUtils(this);
        ad.setTitle("是否确定要接受此任务卡？");
        ad.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                orderTask();
                ad.dismiss();
            }
        });
        ad.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    /**
     * The checks run in order: the task is already accepted ("1"), the stored togglestatus is "0",
     * or the status is not "2". The first one that matches shows its toast and stops. Only when
     * none match are task_id and userId posted to Urls.ACCPTASK.
     */
    private void orderTask() {
        if (taskBean.accept_status.equals("1")) {
            Toast.makeText(this, "任务已被人接受", Toast.LENGTH_SHORT).show();
        } else if (SharedPreferencesUtils.getInstance().getInfo("togglestatus").equals("0")) {
            Toast.makeText(this, "请先开启接受任务", Toast.LENGTH_SHORT).show();
        } else if (!SharedPreferencesUtils.getInstance().getStatus().equals("2")) {
            Toast.makeText(this, "未认证用户不可接任务", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("task_id", taskId);
            params.put("userId", SharedPreferencesUtils.getInstance().getUserId());
            HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
            request.HttpVolleyRequestPost(Urls.ACCPTASK, params, BaseData.class,
                    null, successlistener(), null);
        }

    }

    /**
     * Any successful response shows the toast and closes the screen. The response body is not
     * read.
     */
    private Response.Listener<BaseData> successlistener() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                // context was set in onCreate, so this refers to this activity.
                Toast.makeText(context, "恭喜你获得新任务", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
    }

    private void getTaskDetail() {
        // The loading dialog opened here is dismissed at the end of the success handler's non-null
        // branch.
        ScheduleUtils.getInstance().initDialog(context, "正在加载...");
        // A missing extra gives null without throwing. Only an exception while reading the extra
        // sets taskId to the empty string.
        try {
            taskId = getIntent().getStringExtra("taskId");

        } catch (Exception e) {
            taskId = "";
        }
        Logger.e("任务id:", "任务id:" + taskId);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("task_id", taskId);
        params.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        String lon = SharedPreferencesUtils.getInstance().getInfo("currlon");
        String lat = SharedPreferencesUtils.getInstance().getInfo("currlat");

        // 上传定位经纬度
        if (lon.equals("")) {
            lon = "0";
        }
        params.put("task_lon", lon);
        if (lat.equals("")) {
            lat = "0";
        }
        params.put("task_lat", lat);
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        // TaskBean.class is passed alongside BaseData.class, and the handler then reads the task
        // from response.data.task_detail.
        request.HttpVolleyRequestPost(Urls.TASKDETAIL, params, BaseData.class,
                TaskBean.class, successlistener_detail(), null);
    }

    private Response.Listener<BaseData> successlistener_detail() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                // When task_detail is null, nothing on the screen is filled.
                if (response.data.task_detail != null) {
                    taskBean = response.data.task_detail;
                    if (response.data.task_detail.rep_list != null) {
                        if (response.data.task_detail.rep_list.size() > 0) {
                            // The pictures are appended to piclist. The adapter rebuilds one page
                            // per entry, and the counter restarts at "1/n".
                            piclist.addAll(response.data.task_detail.rep_list);
                            taskdetail_num.setText("1/" + piclist.size());
                            taskPageAdapter.initData(piclist);
                            taskPageAdapter.notifyDataSetChanged();
                        }
                    }
                    info.id = taskBean.release_user_id;
                    info.head = taskBean.release_user_avater;
                    info.name = taskBean.release_user_name;
                    // Joins the end time and the coin reward into a tag line, for example "#助人
                    // #<end time> #奖励5爱佑币" when task_coin is 5.
                    taskdetail_des.setText("#助人 #" + taskBean.task_end_time + " #奖励" + taskBean.task_coin + "爱佑币");
                    if (!TextUtils.isEmpty(taskBean.task_address)) {
                        taskdetail_address.setText(taskBean.task_address);
                    } else {
                        rel_task_address.setVisibility(View.GONE);
                    }
                    taskdetail_award.setText("奖励：" + taskBean.task_coin + "爱佑币");
                    // "1" maps to male and "2" to female. Any other value means no requirement.
                    if (taskBean.task_sex.equals("1")) {
                        taskdetail_sex.setText("性别要求：男");
                    } else if (taskBean.task_sex.equals("2")) {
                        taskdetail_sex.setText("性别要求：女");
                    } else {
                        taskdetail_sex.setText("性别要求：不限");
                    }
                    // 是否是好友
                    if (taskBean.is_friend.equals("0")) {
                        taskdetail_addit.setVisibility(View.VISIBLE);
                    } else {
                        taskdetail_addit.setVisibility(View.GONE);
                    }
                    // 是否接受任务
                    if (taskBean.accept_status.equals("0")) {
                        taskdetail_orderit.setVisibility(View.VISIBLE);

                    } else {
                        taskdetail_orderit.setVisibility(View.GONE);
                    }
                    taskdetail_content.setText(taskBean.task_title);
                    // 接单人id为0 即未接单
                    if (taskBean.accept_id.equals("0")) {
                        taskdetail_order.setText("发起人：" + taskBean.release_user_name);
                        YzApplication.getInstance().setRoundNetworkImage(taskBean.release_user_avater, taskdetail_face);
                        callNum = taskBean.release_user_mobile;
                        taskdetail_call.setVisibility(View.VISIBLE);
                    } else {
                        taskdetail_order.setText("接单人：" + taskBean.accept_name);
                        YzApplication.getInstance().setRoundNetworkImage(taskBean.accept_avater, taskdetail_face);
                        callNum = taskBean.accept_mobile;
                        taskdetail_call.setVisibility(View.VISIBLE);
                    }
                    taskdetail_descontent.setText(taskBean.task_desc);
                    ScheduleUtils.getInstance().dismiss();

                }

            }
        };
    }

    /**
     * Inflates one image view per picture ahead of time and hands those same views to the pager as
     * its pages.
     */
    public class TaskPageAdapter extends PagerAdapter {

        private Context context;
        private List<View> list = new ArrayList<View>();

        public TaskPageAdapter(Context context, List<PicBean> piclist) {
            this.context = context;
            initData(piclist);
        }

        /**
         * Clears the current views and rebuilds them from the whole list passed in. Each image
         * load is started through the application's image helper.
         */
        public void initData(List<PicBean> piclist) {
            list.clear();
            View view;
            ImageView pic;
            for (int i = 0; i < piclist.size(); i++) {
                view = View.inflate(context, R.layout.item_image, null);
                pic = ViewHolder.get(view, R.id.item_image_des);
                YzApplication.getInstance().setDelfaltNetworkImage(piclist.get(i).url, pic);
                list.add(view);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A plain identity check is enough because instantiateItem returns the page view
            // itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the container. It stays in list, so instantiateItem
            // can add it back later.
            container.removeView(list.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position), 0);
            return list.get(position);
        }
    }
}
