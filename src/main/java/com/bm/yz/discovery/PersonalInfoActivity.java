/*
 * Shows another user's profile and lets the current user edit a remark, add or delete the friend,
 * or open a chat. The profile is fetched from the server every time the screen resumes and stored
 * in userInfo, which every later action reads. Its isfriend flag decides which controls are
 * enabled and whether the friend button adds or deletes. Adding goes through the Easemob contact
 * manager on a background thread, while details, remarks and deletion are HTTP posts through
 * HttpVolleyRequest. The add and delete dialogs share one Dialog field, and the delete dialog
 * sends its button clicks back into onClick.
 */
package com.bm.yz.discovery;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.AlertDialog;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.activity.ChatActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

/**
 * 个人信息详情
 */
public class PersonalInfoActivity extends BaseActivity {

    private SimpleDraweeView sdvPic;
    private TextView tvNickname,tvSign,tvName,tvCollege,tvSchool,tvMajor,tvFriend;
    private EditText etRemarks;
    private RelativeLayout rlFriend,rlChat;
    private ImageView ivBack,ivChat,iv_modify;
    /**
     * Id of the profile being shown, read from the "userId" intent extra and sent with each server
     * request on this screen.
     */
    private String userId;
    /**
     * Null until the first successful detail response; the remark and friend-button handlers check
     * it before reading friend state.
     */
    private UserInfo userInfo;
    /**
     * Shared by the add-friend and delete-friend dialogs; initDialog replaces it with a new Dialog
     * each time either one opens.
     */
    private Dialog alertDialog;
    /**
     * Checkbox image inside the delete dialog, bound again each time that dialog is built.
     */
    private ImageView iv_delet;
    /**
     * Checkbox state of the delete dialog, reset to false whenever the dialog opens and sent as
     * the deleteFromFriend parameter.
     */
    private boolean isChoice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_personal_info);
        userId = getIntent().getStringExtra("userId");
        assignViews();
    }
    @Override
    protected void onResume() {
        // Details reload on every resume rather than once in onCreate, so friend state and remarks
        // are refreshed when the user comes back from another screen such as chat.
        super.onResume();
        getDetailsRequest();
    }
    private void assignViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        sdvPic = (SimpleDraweeView) findViewById(R.id.sdv_pic);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCollege = (TextView) findViewById(R.id.tv_college);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvMajor = (TextView) findViewById(R.id.tv_major);
        etRemarks = (EditText) findViewById(R.id.et_remarks);
        rlFriend = (RelativeLayout) findViewById(R.id.rl_friend);
        tvFriend = (TextView) findViewById(R.id.tv_friend);
        rlChat = (RelativeLayout) findViewById(R.id.rl_chat);
        ivChat = (ImageView) findViewById(R.id.iv_chat);
        iv_modify = (ImageView) findViewById(R.id.iv_modify);

        // All four views share this activity's onClick, which dispatches on the view id.
        iv_modify.setOnClickListener(this);
        ivChat.setOnClickListener(this);
        tvFriend.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_modify:
                // Saves the remark only for a friend and only when the trimmed text differs from
                // the stored fnote. The success listener updates fnote, so a second tap without
                // editing sends nothing.
                if (userInfo != null && userInfo.isfriend.equals("1") && !etRemarks.getText().toString().trim().equals(userInfo.fnote)) {
                    modifyRemarks(userId);
                }
                break;
            case R.id.tv_friend:
                if (userInfo == null) {
                    break;
                }
                // Any isfriend value other than "0" counts as already a friend, so the button
                // opens the delete dialog.
                if (userInfo.isfriend.equals("0")) {
                    addFriendly();
                } else {
                    deleteFriend();
                }
                break;
            case R.id.iv_chat:
                Intent intent=new Intent();
                intent.setClass(PersonalInfoActivity.this,ChatActivity.class);
                // The chat screen receives the Easemob account name derived from the user id, not
                // the raw id.
                intent.putExtra("userId", YzApplication.getInstance().installEasemobName(userInfo.id));
                startActivity(intent);
                break;
            // This case and the next two handle views inside the delete dialog, which deleteFriend
            // wires to this activity's onClick.
            case R.id.login_popu_queren:
                deleteFriendRequest();
                break;
            case R.id.login_pop_quxiao:
                alertDialog.dismiss();
                break;
            case R.id.iv_delet:
                // Each tap flips the choice and swaps the image: unchecked, then a tap sets
                // isChoice to true and shows xuanze, and a second tap goes back to weixuanze.
                isChoice=!isChoice;
                if (isChoice) {
                    iv_delet.setImageResource(R.mipmap.xuanze);
                } else {
                    iv_delet.setImageResource(R.mipmap.weixuanze);

                }
                break;
        }
    }
    // 好友删除成功回调
    private Response.Listener<BaseData> deleteFriendSuccessListener(){
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                // Closes both the progress dialog and the confirmation dialog. Only when data is
                // present does it remove the local Easemob conversation keyed "easemob_" plus the
                // user id and close the profile.
                ScheduleUtils.getInstance().dismiss();
                alertDialog.dismiss();
                if (baseData.data != null) {
                    EMChatManager.getInstance().deleteConversation("easemob_" + userInfo.id);
                    finish();
                }
            }
        };
    }
    // 好友删除请求
    private void deleteFriendRequest(){
        HashMap<String, String> map = new HashMap<>();
        map.put("friend", userId);
        map.put("owner", SharedPreferencesUtils.getInstance().getUserId());
        // The boolean is sent as the text "true" or "false".
        map.put("deleteFromFriend", String.valueOf(isChoice));
        ScheduleUtils.getInstance().initDialog(PersonalInfoActivity.this, "正在删除好友...");
        HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<BaseData>(PersonalInfoActivity.this);
        httpVolleyRequest.HttpVolleyRequestPost(Urls.COMMUNICATE_FRIEND_DELETE, map, BaseData.class, null, deleteFriendSuccessListener(), null);
    }
    // 删除好友
    private void deleteFriend(){
        // Each delete dialog starts unchecked, so an earlier dialog's choice never carries over.
        isChoice = false;
        initDialog();
        // initDialog has already shown an empty dialog, so this layout becomes its body after it
        // appears.
        alertDialog.getWindow().setContentView(R.layout.deleat_friend);
        TextView login_popu_queren = (TextView) alertDialog.getWindow().findViewById(R.id.login_popu_queren);
        TextView login_pop_quxiao = (TextView) alertDialog.getWindow().findViewById(R.id.login_pop_quxiao);
        iv_delet = (ImageView) alertDialog.getWindow().findViewById(R.id.iv_delet);
        login_popu_queren.setOnClickListener(this);
        login_pop_quxiao.setOnClickListener(this);
        iv_delet.setOnClickListener(this);
    }
    // 初始化Dialog
    private void initDialog() {
        alertDialog = new Dialog(PersonalInfoActivity.this, R.style.MyDialogStyle);
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.AnimPop);
        // The window is shown before setLayout, so the width override applies to the live window:
        // the full display width, with the height wrapping the content.
        alertDialog.show();
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.setCanceledOnTouchOutside(true);
    }
    // 添加好友
    private void addFriendly() {
        initDialog();
        alertDialog.getWindow().setContentView(R.layout.dlg_addfriends);
        TextView tv_nickname = (TextView) alertDialog.getWindow().findViewById(R.id.tv_nickname);
        TextView tv_send = (TextView) alertDialog.getWindow().findViewById(R.id.tv_send);
        EditText et_message = (EditText) alertDialog.getWindow().findViewById(R.id.et_message);


        // Fills in a greeting using the user's real name, or the nickname when the name is empty,
        // placed between two string resources.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getName())) {
        et_message.setText(getResources().getString(R.string.woshi)+" "+SharedPreferencesUtils.getInstance().getNick()+ getResources().getString(R.string.xiangjianiweihaoyou));
    } else {
        et_message.setText(getResources().getString(R.string.woshi)+" "+SharedPreferencesUtils.getInstance().getName()+getResources().getString(R.string.xiangjianiweihaoyou));
    }



        tv_nickname.setText(userInfo.nickname);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog, then sends whatever the message box holds as the request
                // reason.
                alertDialog.cancel();
                addFriendlyRequest(et_message.getText().toString());
            }
        });
    }
    private void addFriendlyRequest(String reason) {
        // Both the self check and the contact-list check use the Easemob account name rather than
        // the raw id.
        final String username = YzApplication.getInstance().installEasemobName(userInfo.id);
        // Trying to add oneself opens an error screen with a message and closes this profile.
        if (YzApplication.getInstance().getUserName().equals(username)) {
            startActivity(new Intent(PersonalInfoActivity.this, AlertDialog.class)
                    .putExtra("msg",  "不能添加自己"));
            finish();
        } else {
            // 先检查是否已经是好友
            if(YzApplication.getInstance().getContactList().containsKey(username)) {
                // A name already in the local contact list only triggers a notice, and no request
                // is sent.
                startActivity(new Intent(PersonalInfoActivity.this, AlertDialog.class).putExtra("msg",
                        "你已经申请过了"));

            } else {

                ScheduleUtils.getInstance().initDialog(PersonalInfoActivity.this, "正在提交...");
                // addContact runs on a worker thread. Both outcomes return to the UI thread
                // through runOnUiThread to dismiss the progress dialog and show a toast; the
                // failure toast includes the exception message.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            EMContactManager.getInstance().addContact(username, reason);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ScheduleUtils.getInstance().dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "发送请求成功,等待对方验证" , Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ScheduleUtils.getInstance().dismiss();
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        }
                    }
                }).start();

            }
        }
    }
    private void modifyRemarks(String userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("currId", SharedPreferencesUtils.getInstance().getUserId());
        // The remark is sent trimmed, matching the comparison made in onClick.
        map.put("fnote", etRemarks.getText().toString().trim());
        HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<BaseData>(PersonalInfoActivity.this);
        httpVolleyRequest.HttpVolleyRequestPost(Urls.UPDATEFNOTE, map, BaseData.class, null, modifyRemarksListener(), null);
    }

    private Response.Listener<BaseData> modifyRemarksListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                // Stores the saved text as the new fnote, so onClick's unchanged check compares
                // against it next time.
                userInfo.fnote = etRemarks.getText().toString().trim();
                Toast.makeText(PersonalInfoActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void getDetailsRequest() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("currUserId", SharedPreferencesUtils.getInstance().getUserId());
        ScheduleUtils.getInstance().initDialog(PersonalInfoActivity.this, getResources().getString(R.string.get_data));
        HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<BaseData>(PersonalInfoActivity.this);
        // Passing UserInfo.class makes the response data arrive as baseData.data.userInfo. The
        // progress dialog opened above is dismissed in successListener.
        httpVolleyRequest.HttpVolleyRequestPost(Urls.HOST + "person/getDetail", map, BaseData.class, UserInfo.class, successListener(), null);
    }

    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>()
        {
            @Override
            public void onResponse(BaseData baseData) {
                ScheduleUtils.getInstance().dismiss();
                // The screen is updated only for status "0" with data present; otherwise the
                // previous contents stay.
                if(baseData.status.equals("0") && baseData.data!=null) {
                    userInfo = baseData.data.userInfo;
                    if(userInfo!=null) {
                        sdvPic.setImageURI(Uri.parse(userInfo.head));
                        tvNickname.setText(userInfo.nickname);
                        // sex "0" selects the boy icon and any other value the girl icon. Bounds
                        // are set by hand because setCompoundDrawables, unlike its
                        // WithIntrinsicBounds variant, does not size the drawable itself.
                        Drawable drawable  = getResources().getDrawable(userInfo.sex.equals("0")? R.mipmap.ic_boy: R.mipmap.ic_girl);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        tvNickname.setCompoundDrawables(null, null, drawable, null);
                        tvName.setText(userInfo.name);
                        tvSign.setText(userInfo.word);
                        tvCollege.setText(userInfo.collegeName);
                        tvSchool.setText(userInfo.schoolName);
                        tvMajor.setText(userInfo.specialtyName);
                        // For a friend (isfriend "1") the remark box is editable, the button reads
                        // 删除 on a gray circle, and the chat row is visible. Otherwise the remark
                        // box is disabled, the button shows the add-friend image with no text, and
                        // chat is hidden.
                        etRemarks.setEnabled(userInfo.isfriend.equals("1"));
                        etRemarks.setText(userInfo.fnote);
                        tvFriend.setText(userInfo.isfriend.equals("1")?"删除":"");
                        tvFriend.setBackgroundResource(userInfo.isfriend.equals("1")?R.mipmap.ic_gray_circle:R.mipmap.btn_add_friend);
                        rlChat.setVisibility(userInfo.isfriend.equals("1")?View.VISIBLE:View.GONE);
                    }
                }
            }
        };
    }
}
