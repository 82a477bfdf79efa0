/*
 * Lets the user request an identity check done with another person's help: a phone number and a
 * name are posted to the server for review. onCreate builds the views, and a tap on the submit
 * view runs isRight. isRight validates the phone number and checks the locally stored status
 * before initData sends the request. On success the activity returns result code 1005 and closes.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.constant.Urls;

import java.util.HashMap;

public class UserOtherCheckActivity extends BaseActivity implements View.OnClickListener {

    private ImageView other_back;//返回按钮
    private TextView other_title;//标题
    private EditText other_phone;//手机号
    private EditText other_name;//姓名
    private TextView other_commit;//提交审核

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the list kept by YzApplication, alongside the other screens
        // that do the same.
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.user_other_check);
        initView();
    }

    /**
     * 提交认证信息
     */
    private void initData() {
        // Sends the stored user id with the phone and name fields as typed. The validated phone
        // was trimmed, but this value is not, and the name is not checked at all, so an empty name
        // is sent as an empty string.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        param.put("mobile", other_phone.getText().toString());
        param.put("name", other_name.getText().toString());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
                this);
        // No error listener is passed, so this class does nothing itself when the request fails.
        request.HttpVolleyRequestPost(Urls.OTHER_CHEACK, param,
                BaseData.class, UserInfo.class, successListener(), null);
    }

    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                Toast.makeText(UserOtherCheckActivity.this, "后台正在审核，请耐心等待。。。", Toast.LENGTH_SHORT).show();
                // Hands the launching intent back unchanged under code 1005, so the caller can
                // tell that a submission was accepted.
                setResult(1005, getIntent());
                finish();
            }
        };
    }

    /**
     * 初始化界面
     */
    private void initView() {
        other_back = (ImageView) findViewById(R.id.ibt_top_back);// 左上角返回按钮
        other_title = (TextView) findViewById(R.id.tv_center);// 标题
        other_phone = (EditText) findViewById(R.id.user_other_check_et1);// 手机
        other_name = (EditText) findViewById(R.id.user_other_check_et2);// 姓名
        other_commit = (TextView) findViewById(R.id.user_other_check_commit);// 提交
        // 控制标题返回按钮
        other_back.setVisibility(View.VISIBLE);
        other_back.setImageResource(R.mipmap.ic_back);
        other_title.setText("他人协助认证");

        other_back.setOnClickListener(this);
        // The phone and name fields get click handlers only so that onClick can turn their cursor
        // back on.
        other_phone.setOnClickListener(this);
        other_name.setOnClickListener(this);
        other_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_top_back:
                finish();
                break;
            case R.id.user_other_check_et1:
                other_phone.setCursorVisible(true);// 再次点击显示光标
                break;
            case R.id.user_other_check_et2:
                other_name.setCursorVisible(true);// 再次点击显示光标
                break;
            case R.id.user_other_check_commit:
                isRight();
                break;
        }
    }

    /**
     * 校验输入后提交
     */
    public void isRight() {
        // 手机号码
        String phoneNumber = other_phone.getText().toString().trim();
        // Accepts exactly 11 digits: a 1, then 3, 4, 5, 7 or 8, then nine more digits. For
        // example, 13812345678 passes, while 16012345678 and 1381234567 fail.
        String Regex = "^(1([34578][0-9]))\\d{8}$";
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!phoneNumber.matches(Regex)) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            // A stored status of "3" blocks sending again. The success handler does not write this
            // status, so it changes only wherever the preferences are updated.
            if ("3".equals(SharedPreferencesUtils.getInstance().getStatus())) {
                Toast.makeText(getApplicationContext(), "正在等待审核，请不要重复提交", Toast.LENGTH_SHORT).show();
            } else {
                initData();
            }
        }
    }
}
