/*
 * Popup for a chat group that shows the group's image, its name and type and its owner, and lets
 * the user apply to join. The group details come either as a serialized CommunicateGroupInfo in
 * the intent, when "isgroupinfo" is true, or from a COMMUNICATE_GROUP_DETAIL request; both routes
 * end in initViewData filling the views. Joining uses the Easemob group manager on background
 * threads. It first fetches the group from the server, and only if the current chat user is not
 * yet a member does it send a join application, then reports the result in a toast.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.DialogUtils;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;

public class GroupAddPopActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_group_pic,iv_group_top_pic;
    private TextView tv_group,tv_join,tv_group_top;
    private String groupId;
    private EMGroup group;
    /**
     * Chooses the source of group details: true means they arrive in the intent, and false means
     * they are loaded from the server.
     */
    private Boolean isgroupinfo = false;
    private CommunicateGroupInfo groupinfo;
    /**
     * isJoin decides whether tapping the join label starts joinGroup. isStu is true when the
     * current user's id matches the group owner's stuUserId, ignoring case.
     */
    private Boolean isJoin,isStu=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.pop_add_group);
        // Intent data is read first and views are bound second, because both initViewData and
        // loadData's listener rely on groupId, groupinfo and the views.
        initData();
        initView();
        if (!isgroupinfo) {
            loadData();
        }else {
            initViewData();
        }
    }

    private void initView() {
        iv_group_pic = (ImageView)findViewById(R.id.iv_group_pic);
        iv_group_top_pic = (ImageView)findViewById(R.id.iv_group_top_pic);
        tv_group = (TextView)findViewById(R.id.tv_group);
        tv_group_top = (TextView)findViewById(R.id.tv_group_top);
        tv_join = (TextView)findViewById(R.id.tv_join);
        tv_join.setOnClickListener(this);
    }
    private void initData(){
        isJoin = getIntent().getBooleanExtra("isJoin",false);
        groupId=getIntent().getStringExtra("groupId");
        isgroupinfo = getIntent().getBooleanExtra("isgroupinfo",false);
        if (isgroupinfo) {
            groupinfo = (CommunicateGroupInfo) getIntent().getSerializableExtra("groupinfo");
            // Needs a groupinfo extra with a non-null stuUserId whenever isgroupinfo is true.
            isStu = groupinfo.stuUserId.equalsIgnoreCase(SharedPreferencesUtils.getInstance().getUserId());
        }
    }
    private void loadData() {
        HashMap<String,String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        param.put("groupId",groupId);

        ScheduleUtils.getInstance().initDialog(GroupAddPopActivity.this, "正在加载...");
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        // The response is parsed as BaseData with CommunicateGroupInfo as its item type, and the
        // listener reads data.groupinfo.
        request.HttpVolleyRequestPost(Urls.COMMUNICATE_GROUP_DETAIL,param, BaseData.class, CommunicateGroupInfo.class, successListener(), null);

    }
    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                // The dialog is dismissed before the null check, so it closes even when the
                // response carries no group info.
                ScheduleUtils.getInstance().dismiss();
                if (response.data != null && response.data.groupinfo != null) {
                    groupinfo=response.data.groupinfo;
                    initViewData();
                }
            }
        };
    }

    /**
     * Both Easemob calls are blocking network requests, so they run on worker threads; toasts and
     * finish go through runOnUiThread. If fetching the group fails, a long toast appears and the
     * popup stays open. If the application fails, a toast shows the message and the popup closes;
     * on success it also closes.
     */
    public void joinGroup(){

        new Thread(new Runnable() {
            public void run() {
                try {
                    group = EMGroupManager.getInstance().getGroupFromServer(groupId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Membership is checked against the current Easemob login user, not
                            // against the app's stored userId.
                            if (group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())) {
                                Toast.makeText(GroupAddPopActivity.this, "您已是该群成员！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                ScheduleUtils.getInstance().initDialog(GroupAddPopActivity.this, "正在提交...");
                                // A second thread is needed because this code is running on the UI
                                // thread at this point, and applyJoinToGroup blocks.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            EMGroupManager.getInstance().applyJoinToGroup(groupId,"求加入");
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    DialogUtils.cancleProgressDialog();
                                                    Toast.makeText(GroupAddPopActivity.this, "发送请求成功，等待群主同意", Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            });
                                        } catch (final EaseMobException e) {
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    DialogUtils.cancleProgressDialog();
                                                    Toast.makeText(GroupAddPopActivity.this,
                                                            "加入群聊失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
                } catch (final EaseMobException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(GroupAddPopActivity.this, "获取群聊信息失败: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void initViewData(){
        YzApplication.getInstance().setRoundNetworkImage(groupinfo.head,iv_group_pic);
        YzApplication.getInstance().setRoundNetworkImage(groupinfo.stuHead,iv_group_top_pic);

        // Shows "name/type" for the group and the owner's nickname followed by a fixed owner
        // label.
        tv_group.setText(groupinfo.name+"/"+groupinfo.groupTypeName);
        tv_group_top.setText(groupinfo.stuNickname+"/群主");
        iv_group_top_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the owner's avatar opens the profile screen with the owner's userId.
                startActivity(new Intent(GroupAddPopActivity.this, PersonalInfoActivity.class).putExtra("userId",groupinfo.stuUserId));
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_join:
                // The tap does nothing unless the launching intent set isJoin to true.
                if (isJoin)
                joinGroup();
                break;
        }
    }
}
