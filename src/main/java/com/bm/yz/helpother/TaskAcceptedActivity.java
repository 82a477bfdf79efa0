/*
 * Shows one help task's details and lets the viewer act on it, depending on whether they published
 * it and on its status. onCreate reads the ids from the intent, and initView binds views and calls
 * getTaskDetail. The detail response stores taskBean, picks the publisher or acceptor panel in
 * initUI, fills the fields and labels the two buttons. Taps on the blue button dispatch on its
 * label text, so the labels set by the detail and action callbacks act as the state for accept,
 * confirm-finish and review. Each action posts to the server and, on status "0", updates the
 * buttons and status icon locally rather than reloading the detail.
 */
package com.bm.yz.helpother;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Extends BaseActivity, whose onClick runs first in the override below for every view registered
 * with this activity as listener.
 */
public class TaskAcceptedActivity extends BaseActivity {

    private ImageView iv_back, ivType, ivStatus;
    /**
     * tv_gray and tv_blue are the left and right action buttons; their text, visibility and
     * enabled state carry the task's state for onClick.
     */
    private TextView tvTitle, tvSite, tvDate, tvSex, tvMoney, tv_gray, tv_blue, tvDescription;
    /**
     * Panel showing the publisher; initUI makes either this or llTaskJie visible and hides the
     * other.
     */
    private LinearLayout llTaskFa;
    /**
     * Panel showing the acceptor; the detail callback may hide it again when there is no acceptor.
     */
    private LinearLayout llTaskJie;
    private AutomaticViewPager viewPager;
    private LinearLayout dotLl;
    private SimpleDraweeView sdvPic;
    private TextView tvPersonName;
    private ImageView ivPhone, ivAdd;
    /**
     * Starts as the "id" intent extra and is overwritten with the task's release_user_id once the
     * detail arrives; every "is the viewer the publisher" test compares it with the stored user
     * id.
     */
    private String id = "";
    /**
     * Sent with every task request; it is only ever read from the intent.
     */
    private String task_id = "";
    /**
     * Null until the detail response; initUI, whose listeners dereference it, runs only after it
     * is set, and the site click checks it for null.
     */
    private TaskBean taskBean;
    /**
     * Review dialog, kept in a field so the review callback can close it.
     */
    private Dialog alertDialog;
    /**
     * Score slider inside the review dialog; its progress is the score that reviewTask sends.
     */
    private SeekBar seekBar;
    /**
     * Divider between the two buttons, toggled by setVisible.
     */
    private View view;
    /**
     * Id of the person whose avatar is shown, set by the detail callback and passed on when the
     * avatar is tapped; it stays unset when the publisher views a task with status 0.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_taskaccepted);
        YzApplication.getInstance().activityList.add(this);

        // id only matters until the detail callback replaces it with the publisher id.
        id = getIntent().getStringExtra("id");
        task_id = getIntent().getStringExtra("task_id");
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        llTaskFa = (LinearLayout) findViewById(R.id.ll_task_fa);
        view = findViewById(R.id.view);
        viewPager = (AutomaticViewPager) findViewById(R.id.view_pager);
        ivType = (ImageView) findViewById(R.id.iv_type);
        ivStatus = (ImageView) findViewById(R.id.iv_status);
        dotLl = (LinearLayout) findViewById(R.id.dot_ll);
        tvSite = (TextView) findViewById(R.id.tv_site);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tv_gray = (TextView) findViewById(R.id.tv_task_cacel);
        tv_blue = (TextView) findViewById(R.id.tv_task_finish);
        tv_gray.setOnClickListener(this);
        tv_blue.setOnClickListener(this);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvSite.setOnClickListener(this);
        llTaskJie = (LinearLayout) findViewById(R.id.ll_task_jie);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // Default status icon until the detail callback picks one from Constant.types.
        ivStatus.setImageResource(R.mipmap.ic_received);

        // Loads the task last, after every view the callback touches has been bound.
        getTaskDetail();
    }

    /**
     * Chooses the panel for the other party: the publisher sees the acceptor panel (ll_task_jie),
     * anyone else sees the publisher panel (ll_task_fa). It binds sdvPic, tvPersonName, ivPhone
     * and ivAdd to the shown panel so later code can use them without knowing which one it is.
     * Must run after taskBean and id are set.
     */
    private void initUI() {
        if (id.equals(SharedPreferencesUtils.getInstance().getUserId())) {
            llTaskFa.setVisibility(View.GONE);
            llTaskJie.setVisibility(View.VISIBLE);
            sdvPic = (SimpleDraweeView) findViewById(R.id.sdv_jie);
            tvPersonName = (TextView) findViewById(R.id.tv_person_name_jie);
            ivPhone = (ImageView) findViewById(R.id.iv_phone_jie);
            ivAdd = (ImageView) findViewById(R.id.iv_add_jie);
        } else {
            llTaskFa.setVisibility(View.VISIBLE);
            llTaskJie.setVisibility(View.GONE);
            sdvPic = (SimpleDraweeView) findViewById(R.id.sdv_pic);
            tvPersonName = (TextView) findViewById(R.id.tv_person_name);
            ivPhone = (ImageView) findViewById(R.id.iv_phone);
            ivAdd = (ImageView) findViewById(R.id.iv_add);
        }
        ivPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the other party: the acceptor's mobile for the publisher, the publisher's
                // mobile for anyone else.
                String mobile = id.equals(SharedPreferencesUtils.getInstance().getUserId()) ?
                        taskBean.accept_mobile :
                        taskBean.release_user_mobile;
                Tel(mobile);
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_friend "1" means already friends, so only a toast is shown. Otherwise the
                // other party's id, avatar and name are packed into a UserInfo and passed as the
                // "item" extra to FriendAddPopActivity.
                if (!taskBean.is_friend.equals("1")) {
                    UserInfo info = new UserInfo();
                    if (!id.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                        info.id = taskBean.release_user_id;
                        info.head = taskBean.release_user_avater;
                        info.name = taskBean.release_user_name;
                    } else {
                        info.id = taskBean.accept_id;
                        info.head = taskBean.accept_avater;
                        info.name = taskBean.accept_name;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", info);
                    startActivity(new Intent(TaskAcceptedActivity.this, FriendAddPopActivity.class).putExtras(bundle));
                } else {
                    Toast.makeText(TaskAcceptedActivity.this, "您已添加此好友！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        sdvPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile of whoever's avatar the detail callback filled in.
                gotoOntherInfoAc(userId);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_task_cacel:
                // Sends cancel type "0" when the viewer published the task and "1" otherwise.
                cancelTask(id.equals(SharedPreferencesUtils.getInstance().getUserId()) ? "0" : "1");
                break;
            case R.id.tv_task_finish:
                // The label is the only state consulted. It must match exactly, newline included,
                // the strings the detail and action callbacks set; any other label, such as "已接受"
                // on the disabled button, does nothing.
                String text = tv_blue.getText().toString();
                if (text.equals("接受\n任务")) {
                    // The stored isTask flag blocks accepting a second task while one is in
                    // progress.
                    if (SharedPreferencesUtils.getInstance().getBoolean("isTask")) {
                        Toast.makeText(TaskAcceptedActivity.this, "您有正在进行的任务，无法再接受任务！", Toast.LENGTH_SHORT).show();
                        ScheduleUtils.getInstance().dismiss();
                        return;
                    }
                    acceptTask();
                } else if (text.equals("确认\n完成")) {
                    finishTask();
                } else if (text.equals("评价")) {
                    reviewTaskDlg();
                }
                break;
            case R.id.tv_site:
                // Opens the map only once the detail has loaded and has an address; lat, lon and
                // flag 2222 are passed through unchanged.
                if (taskBean != null && !TextUtils.isEmpty(taskBean.task_address))
                    startActivity(new Intent(TaskAcceptedActivity.this, MapActivity_6.class)
                            .putExtra("task", taskBean)
                            .putExtra("address", taskBean.task_address)
                            .putExtra("lat", taskBean.task_lat)
                            .putExtra("lon", taskBean.task_lon)
                            .putExtra("flag", 2222)
                    );
                break;
        }
    }

    /**
     * 获取支付宝账号
     */
    private void getAlipay(String type) {
        // Gender gate before the wallet lookup. task_sex "0" has no requirement; "1" rejects a
        // stored user sex of "1" with the male-only message, and "2" rejects a stored sex of "0"
        // with the female-only message. Any other pair passes.
        if (!taskBean.task_sex.equals("0")) {
            if (taskBean.task_sex.equals("1") && SharedPreferencesUtils.getInstance().getSex().equals("1")) {
                Toast.makeText(TaskAcceptedActivity.this, "该任务要求男性完成！", Toast.LENGTH_SHORT).show();
                return;
            } else if (taskBean.task_sex.equals("2") && SharedPreferencesUtils.getInstance().getSex().equals("0")) {
                Toast.makeText(TaskAcceptedActivity.this, "该任务要求女性完成！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The dialog opened here stays up through acceptTask and is closed by whichever callback
        // ends the chain.
        ScheduleUtils.getInstance().initDialog(this, "正在请求...");
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        // type is forwarded unchanged to GET_MYWALLET.
        param.put("type", type);
        HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<>(this);
        httpVolleyRequest.HttpVolleyRequestPost(
                Urls.GET_MYWALLET,
                param, BaseData.class, String.class,
                getAlipayListener(),
                null
        );
    }

    /**
     * 获取支付宝账号回调
     */
    private Response.Listener<BaseData> getAlipayListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(final BaseData response) {
                // The braceless outer if owns the final else: the inner if/else checks isTask, and
                // the outer else handles a missing account. A non-empty alipay with isTask false
                // goes to acceptTask without dismissing, so acceptTaskListener closes the dialog.
                if (!TextUtils.isEmpty(response.data.userInfo.alipay))
                    if (SharedPreferencesUtils.getInstance().getBoolean("isTask")) {
                        Toast.makeText(TaskAcceptedActivity.this, "您有正在进行的任务，无法再接受任务！", Toast.LENGTH_SHORT).show();
                        ScheduleUtils.getInstance().dismiss();
                        return;
                    } else {
                        acceptTask();
                    }
                else {
                    ScheduleUtils.getInstance().dismiss();
                    Toast.makeText(TaskAcceptedActivity.this, "您未绑定支付宝账号，请先绑定支付宝账号！", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Posts userId, task_id and the side type to CANCLETASK; the callback closes the dialog opened
     * here.
     */
    private void cancelTask(String type) {
        ScheduleUtils.getInstance().initDialog(this, "正在请求...");
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        param.put("task_id", task_id);
        param.put("type", type);
        HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<>(this);
        httpVolleyRequest.HttpVolleyRequestPost(
                Urls.CANCLETASK,
                param, BaseData.class, String.class,
                cancelTaskListener(),
                null
        );
    }

    private Response.Listener<BaseData> cancelTaskListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(final BaseData response) {
                // Closed before the status check, so a failed response still removes the dialog
                // but leaves the buttons unchanged.
                ScheduleUtils.getInstance().dismiss();
                if (response.status.equals("0")) {
                    // Marks the task cancelled locally with the status 5 icon: one disabled
                    // gray-circle button reading "已失效" and no reload.
                    tv_gray.setVisibility(View.GONE);
                    tv_blue.setVisibility(View.VISIBLE);
                    tv_blue.setEnabled(false);
                    tv_blue.setText("已失效");
                    tv_blue.setBackgroundResource(R.mipmap.ic_gray_circle);
                    ivStatus.setImageResource(Constant.types[5]);
                    setVisible();
                }
            }
        };
    }

    /**
     * 接受任务
     */
    private void acceptTask() {
        // Opens no dialog itself; from onClick it runs with none, from getAlipayListener with the
        // one getAlipay opened, and its callback dismisses in either case.
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        param.put("task_id", task_id);
        HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<>(this);
        httpVolleyRequest.HttpVolleyRequestPost(
                Urls.ACCEPTTASK,
                param, BaseData.class, String.class,
                acceptTaskListener(),
                null
        );
    }

    /**
     * 接受任务回调
     */
    private Response.Listener<BaseData> acceptTaskListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(final BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                if (response.status.equals("0")) {
                    // On success the viewer becomes the acceptor. The phone icon hidden for status
                    // 0 is shown again, and the button is disabled with label "已接受", which onClick
                    // ignores.
                    ivPhone.setVisibility(View.VISIBLE);
                    tv_blue.setBackgroundResource(R.mipmap.ic_gray_circle);
                    tv_blue.setText("已接受");
                    tv_blue.setEnabled(false);
                    ivStatus.setImageResource(Constant.types[1]);
                    setVisible();
                }
            }
        };
    }

    /**
     * 确认完成任务
     */
    private void finishTask() {
        ScheduleUtils.getInstance().initDialog(this, "正在请求...");
        HashMap<String, String> param = new HashMap<>();
        // Sends only task_id; this request carries no user id.
        param.put("task_id", task_id);
        HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<>(this);
        httpVolleyRequest.HttpVolleyRequestPost(
                Urls.FINISHTASK,
                param, BaseData.class, String.class,
                finishTaskListener(),
                null
        );
    }

    /**
     * 确认完成任务回调
     */
    private Response.Listener<BaseData> finishTaskListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(final BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                if (response.status.equals("0")) {
                    tv_gray.setVisibility(View.GONE);
                    // Relabelling to "评价" while the button stays enabled makes the next tap open
                    // reviewTaskDlg, the same state the detail callback sets for status 2 seen by
                    // the publisher.
                    tv_blue.setText("评价");
                    tv_blue.setVisibility(View.VISIBLE);
                    ivStatus.setImageResource(Constant.types[2]);
                    setVisible();
                }
            }
        };
    }

    /**
     * 评价任务
     */
    private void reviewTask(String score) {
        ScheduleUtils.getInstance().initDialog(TaskAcceptedActivity.this, "正在请求...");
        HashMap<String, String> param = new HashMap<>();
        param.put("task_id", task_id);
        // score is the slider progress as a decimal string, e.g. progress 4 is sent as "4".
        param.put("score", score);
        HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<>(TaskAcceptedActivity.this);
        httpVolleyRequest.HttpVolleyRequestPost(
                Urls.REVIEWTASK,
                param, BaseData.class, String.class,
                reviewTaskListener(),
                null
        );
    }

    /**
     * 评价任务回调
     */
    private Response.Listener<BaseData> reviewTaskListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(final BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                if (response.status.equals("0")) {
                    // Matches status 3 in the detail callback: a disabled "已完成" gray button, no
                    // blue button and a hidden status icon.
                    tv_gray.setVisibility(View.VISIBLE);
                    tv_gray.setText("已完成");
                    tv_blue.setVisibility(View.GONE);
                    tv_blue.setEnabled(false);
                    tv_gray.setEnabled(false);
                    ivStatus.setVisibility(View.GONE);
                    setVisible();
                    // Closes the review dialog only after the server accepted the score, so a
                    // failed post leaves it open for another try.
                    if (alertDialog != null)
                        alertDialog.dismiss();
                }
            }
        };
    }

    /**
     * 评价 dlg
     */
    private void reviewTaskDlg() {
        // Builds a new dialog on every call and replaces the field.
        alertDialog = new Dialog(TaskAcceptedActivity.this, R.style.MyDialogStyle);
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.AnimPop);
        alertDialog.show();

        // The width is the full default display width and the height wraps the content; a tap
        // outside does not close the dialog.
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.setCanceledOnTouchOutside(false);

        // Content is set on the window after show, so the views below are looked up through the
        // window, not the activity.
        alertDialog.getWindow().setContentView(R.layout.dlg_review);
        ImageView iv_cancel = (ImageView) alertDialog.getWindow().findViewById(R.id.iv_cancel);
        ImageView iv_sure = (ImageView) alertDialog.getWindow().findViewById(R.id.iv_sure);
        seekBar = (SeekBar) alertDialog.getWindow().findViewById(R.id.seekbar);
        TextView tv_one = (TextView) alertDialog.getWindow().findViewById(R.id.tv_one);
        TextView tv_two = (TextView) alertDialog.getWindow().findViewById(R.id.tv_two);
        TextView tv_three = (TextView) alertDialog.getWindow().findViewById(R.id.tv_three);
        TextView tv_four = (TextView) alertDialog.getWindow().findViewById(R.id.tv_four);
        TextView tv_five = (TextView) alertDialog.getWindow().findViewById(R.id.tv_five);
        // Default score 2 until the user chooses.
        seekBar.setProgress(2);
        // The five labels share onClickListener, which reads each label's tag as the score.
        tv_one.setOnClickListener(onClickListener);
        tv_two.setOnClickListener(onClickListener);
        tv_three.setOnClickListener(onClickListener);
        tv_four.setOnClickListener(onClickListener);
        tv_five.setOnClickListener(onClickListener);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel only closes the dialog; no score is sent.
                alertDialog.cancel();
            }
        });
        iv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewTask(String.valueOf(seekBar.getProgress()));
            }
        });
    }

    /**
     * Each label's tag must be an integer string, since Integer.parseInt throws
     * NumberFormatException on anything else, including a missing tag (which becomes "null"). A
     * tag "5" sets progress 5.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            seekBar.setProgress(Integer.parseInt(String.valueOf(v.getTag())));
        }
    };

    /**
     * 任务详情
     */
    private void getTaskDetail() {
        // This loading dialog is dismissed only at the end of the callback's non-null branch.
        ScheduleUtils.getInstance().initDialog(TaskAcceptedActivity.this, "正在加载...");
        HashMap<String, String> params = new HashMap<>();
        params.put("task_id", task_id);
        params.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        String lon = SharedPreferencesUtils.getInstance().getInfo("currlon");
        String lat = SharedPreferencesUtils.getInstance().getInfo("currlat");
        // Empty stored coordinates are sent as "0", so both coordinate parameters are present in
        // the request.
        if (lon.equals(""))
            lon = "0";
        params.put("task_lon", lon);
        if (lat.equals(""))
            lat = "0";
        params.put("task_lat", lat);
        HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<>(this);
        httpVolleyRequest.HttpVolleyRequestPost(
                Urls.TASKDETAIL,
                params, BaseData.class, TaskBean.class,
                successlistener_detail(),
                null
        );
    }

    /**
     * 任务详情回调
     */
    private Response.Listener<BaseData> successlistener_detail() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                // A response without task_detail skips everything below, including the final
                // dismiss.
                if (response.data.task_detail != null) {
                    taskBean = response.data.task_detail;
                    // From here on id holds the publisher, so id equal to the stored user id means
                    // the viewer published the task.
                    id = taskBean.release_user_id;
                    // A third party, neither acceptor nor publisher, opening a task someone else
                    // has taken gets a toast and finish(). finish() returns normally, so the rest
                    // of this method still runs.
                    if (!TextUtils.isEmpty(taskBean.accept_id) && !taskBean.accept_id.equals("0") && !taskBean.accept_id.equals(SharedPreferencesUtils.getInstance().getUserId()))
                        if (!id.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                            Toast.makeText(TaskAcceptedActivity.this, "该任务已被抢单！", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    initUI();
                    // An empty or null picture list gets one PicBean with an empty url, so the
                    // pager always receives at least one item.
                    if (response.data.task_detail.rep_list == null || response.data.task_detail.rep_list.size() == 0) {
                        if (response.data.task_detail.rep_list == null) {
                            response.data.task_detail.rep_list = new ArrayList<>();
                        }
                        PicBean picBean = new PicBean();
                        picBean.url = "";
                        response.data.task_detail.rep_list.add(picBean);
                    }
                    viewPager.start(TaskAcceptedActivity.this, 4000, dotLl, R.layout.ad_bottom_item,
                            R.id.ad_item_v, R.mipmap.dian_select,
                            R.mipmap.dian_unselect, response.data.task_detail.rep_list, 0.0F);
                    // The panel initUI made visible tells which side to show. The publisher panel
                    // shows the publisher; otherwise the viewer is the publisher and the acceptor
                    // is shown, unless status 0 means nobody accepted yet. In that case the panel
                    // is hidden and userId stays unset.
                    if (llTaskFa.getVisibility() == View.VISIBLE) {
                        sdvPic.setImageURI(Uri.parse(taskBean.release_user_avater));
                        userId = taskBean.release_user_id;
                        tvPersonName.setText(taskBean.release_user_name);
                    } else {
                        if (taskBean.status == 0) {
                            llTaskJie.setVisibility(View.GONE);
                        } else {
                            sdvPic.setImageURI(Uri.parse(taskBean.accept_avater));
                            userId = taskBean.accept_id;
                            tvPersonName.setText(taskBean.accept_name);
                        }
                    }

                    tvDate.setText(taskBean.task_end_time);
                    tvTitle.setText(taskBean.task_title);
                    tvSite.setText(TextUtils.isEmpty(taskBean.task_address) ? "无" : taskBean.task_address);
                    tvDescription.setText(taskBean.task_desc);
                    tvMoney.setText(taskBean.task_coin + "爱佑币");
                    // task_sex is used as an index into Constant.SEX, so it must parse as an
                    // integer inside that array.
                    tvSex.setText(Constant.SEX[Integer.valueOf(taskBean.task_sex)]);
                    // Type ids 1 to 8 map to TASKTYPE[id - 1], e.g. type 3 uses index 2; any other
                    // id keeps the icon from the layout.
                    if (taskBean.task_type_id > 0 && taskBean.task_type_id < 9)
                        ivType.setImageResource(Constant.TASKTYPE[taskBean.task_type_id - 1]);
                    if (taskBean.is_friend.equals("1"))
                        ivAdd.setImageResource(R.mipmap.ic_isfriend);

                    // Status 3 has no badge; the other statuses index Constant.types directly, so
                    // status must lie within that array.
                    if (taskBean.status == 3) {
                        ivStatus.setVisibility(View.GONE);
                    } else {
                        ivStatus.setVisibility(View.VISIBLE);
                        ivStatus.setImageResource(Constant.types[taskBean.status]);
                    }
                    // Sets the two buttons per status and side; the blue labels here are the exact
                    // strings onClick matches.
                    switch (taskBean.status) {
                        case 0://未接受
                            // The publisher only gets the gray "撤销" button; others get the accept
                            // label and no phone icon.
                            if (id.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                                tv_blue.setVisibility(View.GONE);
                                tv_gray.setText("撤销");
                            } else {
                                ivPhone.setVisibility(View.GONE);
                                tv_gray.setVisibility(View.GONE);
                                tv_blue.setText("接受\n任务");
                            }
                            break;
                        case 1://已接受
                            // The publisher can confirm completion or withdraw; the acceptor can
                            // only withdraw.
                            if (id.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                                tv_blue.setText("确认\n完成");
                                tv_gray.setText("撤销");
                            } else {
                                tv_blue.setVisibility(View.GONE);
                                tv_gray.setText("撤销");
                            }
                            break;
                        case 2://已完成
                            // The publisher can review; the acceptor sees a disabled completed
                            // label.
                            if (id.equals(SharedPreferencesUtils.getInstance().getUserId())) {
                                tv_gray.setVisibility(View.GONE);
                                tv_blue.setText("评价");
                            } else {
                                tv_blue.setVisibility(View.GONE);
                                tv_gray.setText("已完成");
                                tv_gray.setEnabled(false);
                            }
                            break;
                        case 3://已评价
                            tv_blue.setVisibility(View.GONE);
                            tv_gray.setText("已完成");
                            tv_gray.setEnabled(false);
                            break;
                        case 4://失效
                            tv_blue.setVisibility(View.GONE);
                            tv_gray.setText("已失效\n（过期）");
                            tv_gray.setEnabled(false);
                            // accept_id "0" is treated as no acceptor, so the publisher's acceptor
                            // panel is hidden.
                            if (id.equals(SharedPreferencesUtils.getInstance().getUserId()) && taskBean.accept_id.equals("0"))
                                llTaskJie.setVisibility(View.GONE);
                            break;
                        case 5://取消
                            tv_blue.setVisibility(View.GONE);
                            tv_gray.setText("已失效\n（取消）");
                            tv_gray.setEnabled(false);
                            if (id.equals(SharedPreferencesUtils.getInstance().getUserId()) && taskBean.accept_id.equals("0"))
                                llTaskJie.setVisibility(View.GONE);
                            break;
                    }
                    // Recomputes the divider after the buttons change; every successful action
                    // callback ends with the same call.
                    setVisible();
                    ScheduleUtils.getInstance().dismiss();
                }
            }
        };
    }

    /**
     * Hides the divider when either button is gone and shows it only when neither is.
     */
    private void setVisible() {
        if (tv_gray.getVisibility() == View.GONE || tv_blue.getVisibility() == View.GONE)
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);
    }
}
