/*
 * Shows a group's notice, or lets the user edit and submit it. onCreate registers the activity in
 * the application's activity list and reads the group id, notice text, notice time and isStu flag
 * from the intent. initView then picks one of two layouts from that flag. In the editable layout,
 * the OK button posts the text and group id to the edit-notice endpoint. A response carrying data
 * shows a confirmation and closes the activity.
 */
package com.bm.yz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 查看或编辑群公告
 ***/
public class GroupNoticePopActivity extends Activity implements View.OnClickListener {
    private LinearLayout memberbgLl, stubgLl;
    private TextView noticeTv, okTv, noticeTimeTv;
    private EditText noticeEt;
    private List<UserInfo> mMembersList = new ArrayList<>();
    private ArrayList<String> mMemberNickNameList = new ArrayList<String>();

    private String groupId, notice, noticeTime;
    /**
     * Chooses the layout: true shows the notice in an editable field with an OK button, false
     * shows it read-only. The intent default is false.
     */
    private Boolean isStu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.pop_group_notice);

        try {
            groupId = getIntent().getStringExtra("groupId");
            notice = getIntent().getStringExtra("notice");
            noticeTime = getIntent().getStringExtra("noticeTime");
            isStu = getIntent().getBooleanExtra("isStu", false);
        } catch (Exception e) {
            Logger.e("GroupNoticePopActivity--54", "报空");
        }
        initView();

    }

    private void initView() {
        memberbgLl = (LinearLayout) findViewById(R.id.memberbg);
        noticeTv = (TextView) findViewById(R.id.notice);
        noticeTimeTv = (TextView) findViewById(R.id.notice_time);
        stubgLl = (LinearLayout) findViewById(R.id.stubg);
        okTv = (TextView) findViewById(R.id.ok);
        noticeEt = (EditText) findViewById(R.id.editnotice);
        noticeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On an editor action, text longer than 500 characters triggers the warning and
                // the field is emptied. Exactly 500 characters passes here but is refused by the
                // OK check in onClick.
                if (noticeEt.getText().toString().length() > 500) {
                    Toast.makeText(GroupNoticePopActivity.this, "公告内容要小于500字", Toast.LENGTH_SHORT).show();
                    noticeEt.setText("");
                }
                return false;
            }
        });

        if (isStu) {
            stubgLl.setVisibility(View.VISIBLE);
            memberbgLl.setVisibility(View.GONE);
            noticeEt.setText(notice);
            okTv.setOnClickListener(this);
        } else {
            memberbgLl.setVisibility(View.VISIBLE);
            stubgLl.setVisibility(View.GONE);
            // An empty notice shows a placeholder and leaves the time view unset. Otherwise
            // noticeTime is parsed as a long and formatted for display after the "发起于" prefix.
            if (!notice.equals("")) {
                noticeTv.setText(notice);
                noticeTimeTv.setText("发起于" + StringUtil.getDateFormLong(Long.parseLong(noticeTime)));
            } else
                noticeTv.setText("暂无群公告！！！");
        }
    }

    //编辑群公告
    private void editGroupNotice() {
        HashMap<String, String> param = new HashMap<>();
        param.put("notice", noticeEt.getText().toString());
        param.put("groupId", groupId);
        // The progress dialog opened here is dismissed as soon as the response arrives, whether or
        // not it carries data.
        ScheduleUtils.getInstance().initDialog(this, "正在提交...");
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost(Urls.COMMUNICATE_GROUP_EDIT_NOTICE, param, BaseData.class, null, successListener(), null);
    }

    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                // Without data, no toast is shown and the activity stays open, so the user can
                // submit again.
                if (response.data != null) {
                    Toast.makeText(GroupNoticePopActivity.this, R.string.commit_ok, Toast.LENGTH_SHORT).show();
                    GroupNoticePopActivity.this.finish();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Only texts of 0 to 499 characters are submitted; 500 or more shows the length
                // warning instead.
                if (noticeEt.getText().toString().length() < 500) {
                    editGroupNotice();
                } else
                    Toast.makeText(GroupNoticePopActivity.this, "公告内容要小于500字", Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
