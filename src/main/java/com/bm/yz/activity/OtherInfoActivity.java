/*
 * Shows another user's profile, fetched from the server by the "userId" intent extra and the
 * logged-in user's id, and lets the viewer add, delete or re-mark that user as a friend. onCreate
 * binds the views, sends the detail request and then builds the delete-confirmation popup, so the
 * popup and iv_delet exist before any click can reach onClick. The response listener fills
 * userInfo and isFriend, and the bottom button uses isFriend to choose between the add screen and
 * the popup. The popup's checkbox flips isChoice, which deleteFriend sends to the server. A
 * successful delete removes the local chat conversation and closes the screen.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;

public class OtherInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView other_back;
    private TextView other_title;
    private ImageView other_head;
    private TextView other_name;
    private TextView other_relname;
    private TextView other_sex;
    private RelativeLayout other_mark_rel;
    private TextView other_mark;
    private TextView other_school;
    private TextView other_yuan;
    private TextView other_skill;
    private TextView other_sign;
    private TextView other_commit;
    private ImageView vip;
    private String userId;
    private UserInfo userInfo;
    private boolean isFriend = false;
    private PopupWindow popupWindow;
    private boolean isChoice = true;
    private ImageView iv_delet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.other_info);
        initView();
        initData();
        showDiaolog();
    }

    private void initView() {
        try {
            // getStringExtra returns null when the extra is absent, so userId can be null and is
            // then sent as is by both the detail and delete requests.
            userId = getIntent().getStringExtra("userId");
        } catch (Exception e) {
            Logger.e("OtherInfoActivity--63", "空指针");
        }
        Logger.e("userId==", userId);
        other_head = (ImageView) findViewById(R.id.other_info_head);
        other_name = (TextView) findViewById(R.id.other_info_name);
        other_relname = (TextView) findViewById(R.id.other_info_relname);
        other_sex = (TextView) findViewById(R.id.other_info_sex);
        other_mark_rel = (RelativeLayout) findViewById(R.id.other_mark_rel);
        other_mark = (TextView) findViewById(R.id.other_mark);
        other_school = (TextView) findViewById(R.id.other_info_school);
        other_yuan = (TextView) findViewById(R.id.other_info_yuan);
        other_skill = (TextView) findViewById(R.id.other_info_skill);
        other_sign = (TextView) findViewById(R.id.other_info_relcheck);
        other_commit = (TextView) findViewById(R.id.other_info_commit);
        vip = (ImageView) findViewById(R.id.other_info_vip);
        // Default avatar shown until the profile response supplies a head image URL.
        other_head.setImageResource(R.mipmap.user_640);
        other_commit.setOnClickListener(this);
        other_head.setOnClickListener(this);
        other_back = (ImageView) findViewById(R.id.ibt_top_back);
        other_title = (TextView) findViewById(R.id.tv_center);
        other_back.setVisibility(View.VISIBLE);
        other_title.setVisibility(View.VISIBLE);
        other_back.setImageResource(R.mipmap.ic_back);
        other_back.setOnClickListener(this);
        other_title.setText(R.string.friend_info);
        other_mark_rel.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        // currUserId lets the server report whether the viewed user is already this user's friend,
        // which the response reads from isfriend.
        param.put("currUserId", SharedPreferencesUtils.getInstance().getUserId());
        // The loading dialog opened here is closed by ScheduleUtils.dismiss() in successListener.
        ScheduleUtils.getInstance().initDialog(this, getResources().getString(R.string.get_data));
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        // Besides the listener, UserInfo.class is passed alongside BaseData.class; the listener
        // then reads the profile from response.data.userInfo.
        request.HttpVolleyRequestPost(Urls.HOST + "person/getDetail", param, BaseData.class,
                UserInfo.class, successListener(), null);
    }

    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                // The loading dialog is dismissed before any checks, so it closes even when the
                // response carries no profile.
                ScheduleUtils.getInstance().dismiss();
                // Without data or userInfo nothing is filled in: the placeholder avatar stays,
                // userInfo stays null and isFriend stays false.
                if (response.data != null && response.data.userInfo != null) {
                    userInfo = response.data.userInfo;
                    if (userInfo != null) {
                        if (!TextUtils.isEmpty(userInfo.head)) {
                            YzApplication.getInstance().setRoundNetworkImage(userInfo.head, other_head);
                        }
                        other_name.setText(userInfo.nickname);
                        other_relname.setText(userInfo.name);
                        // Only "0" shows 男; every other value, including an empty string, shows 女.
                        if (userInfo.sex.equals("0")) {
                            other_sex.setText("男");
                        } else {
                            other_sex.setText("女");
                        }
                        other_mark.setText(userInfo.fnote);
                        other_school.setText(userInfo.schoolName);
                        other_yuan.setText(userInfo.collegeName);
                        other_skill.setText(userInfo.specialtyName);
                        other_sign.setText(userInfo.word);
                        // Only status "2" reveals the VIP badge; nothing here hides it again.
                        if (userInfo.status.equals("2")) {
                            vip.setVisibility(View.VISIBLE);
                        }
                        // isfriend "0" means not a friend: the button reads 添加好友 and the remark
                        // row is hidden. Any other value, e.g. "1", shows the remark row and turns
                        // the button into 删除好友, which later opens the popup.
                        if (userInfo.isfriend.equals("0")) {
                            isFriend = false;
                            other_commit.setText("添加好友");
                            other_mark_rel.setVisibility(View.GONE);
                        } else {
                            other_mark_rel.setVisibility(View.VISIBLE);
                            isFriend = true;
                            other_commit.setText("删除好友");
                        }
                    }
                }
            }
        };
    }

    /**
     * 删除好友 接口 返回监听器
     */
    private Response.Listener<BaseData> deleteFriendSuccessListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                // The conversation is removed locally only when the server returns data. Otherwise
                // the screen stays.
                ScheduleUtils.getInstance().dismiss();
                // The popup closes whether or not the deletion succeeded.
                popupWindow.dismiss();
                if (response.data != null) {
                    //删除环信数据库里的聊天消息列表
                    EMChatManager.getInstance().deleteConversation("easemob_" + userId);
                    finish();
                }
            }
        };
    }

    /**
     * 删除好友 接口
     */
    private void deleteFriend() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("friend", userId);
        param.put("owner", SharedPreferencesUtils.getInstance().getUserId());
        // isChoice is the iv_delet toggle: whether the other side loses this friend as well.
        param.put("deleteFromFriend", "" + isChoice);
        ScheduleUtils.getInstance().initDialog(this, "正在删除好友...");
        HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>(this);
        // No second class is passed because the listener only checks whether data is non-null.
        request.HttpVolleyRequestPost(Urls.COMMUNICATE_FRIEND_DELETE, param, BaseData.class, null,
                deleteFriendSuccessListener(), null);
    }

    private void showHead() {
        // Before the profile response arrives, userInfo is null and tapping the avatar does
        // nothing.
        if (userInfo != null) {
            Intent image = new Intent(this, ShowBigImage.class);
            image.putExtra("flag", 9999);
            image.putExtra("image", userInfo.head);
            startActivity(image);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_top_back:
                finish();
                break;
            // The two popup buttons and iv_delet share this listener, because showDiaolog
            // registers the activity on them.
            case R.id.login_popu_queren:// 删除好友
                deleteFriend();
                break;
            case R.id.login_pop_quxiao:
                popupWindow.dismiss();
                break;
            case R.id.iv_delet:
                // The popup is built once per activity, so the toggle keeps its state if the popup
                // is closed and reopened.
                isChoice = !isChoice;
                if (isChoice) {
                    iv_delet.setImageResource(R.mipmap.xuanze);
                } else {
                    iv_delet.setImageResource(R.mipmap.weixuanze);
                }
                break;
            case R.id.other_info_head:
                showHead();
                break;
            case R.id.other_mark_rel:
                showMotifyMark(other_mark);
                break;
            case R.id.other_info_commit:
                // Until the profile loads, isFriend is false, so this branch opens
                // FriendAddPopActivity with a null userInfo.
                if (isFriend) {
                    popupWindow.showAtLocation(other_commit, Gravity.CENTER_VERTICAL, 0, 0);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, FriendAddPopActivity.class);
                    Bundle bun = new Bundle();
                    bun.putSerializable("item", userInfo);
                    intent.putExtras(bun);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void showMotifyMark(TextView hisMark) {
        new DigUtils(this, hisMark, userId);
    }

    /**
     * 显示是否删除对话框
     */
    private void showDiaolog() {
        View view = LayoutInflater.from(this).inflate(R.layout.deleat_friend, null);
        // The popup fills the screen and is focusable, so it takes input while shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        // A non-null background lets the popup close on outside touches or the back key on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        TextView login_popu_queren = (TextView) view.findViewById(R.id.login_popu_queren);
        TextView login_pop_quxiao = (TextView) view.findViewById(R.id.login_pop_quxiao);
        // Kept in a field because onClick changes its image when isChoice flips.
        iv_delet = (ImageView) view.findViewById(R.id.iv_delet);
        login_popu_queren.setOnClickListener(this);
        login_pop_quxiao.setOnClickListener(this);
        iv_delet.setOnClickListener(this);
    }
}
