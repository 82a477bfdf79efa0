/*
 * Lets the user change their phone number by asking the server to send a verification code and
 * then submitting the new number with that code. The send view runs createCode, which validates
 * the number and builds a six-digit random value; setCode signs the request with MD5 and posts it.
 * On success a 99-second TimeCount locks the send view and counts down on its label. Submitting
 * through isRight requires a valid number and a non-empty code, and it refuses once the countdown
 * has ended. A successful change returns the new number to the caller under result code 1003.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.bm.yz.utils.MD5Tools;
import com.bm.yz.constant.Urls;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

/**
 * 修改手机号界面
 */
public class UserPhoneUpdateActivity extends BaseActivity implements View.OnClickListener {
    private ImageView update_back;//返回箭头
    private TextView update_title;//标题
    private TextView update_send;//发送验证码
    private TextView update_commit;//提交
    private EditText update_phone;//手机号
    private EditText update_code;//验证码
    /**
     * Holds the last six-digit random built by createCode; it is cleared and rebuilt on every
     * send.
     */
    private String code = "123456";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.user_phone_update);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        update_back = (ImageView) findViewById(R.id.ibt_top_back);// 左上角返回按钮
        update_title = (TextView) findViewById(R.id.tv_center);// 标题
        update_send = (TextView) findViewById(R.id.user_update_send);// 发送验证码按钮
        update_commit = (TextView) findViewById(R.id.user_update_commit);// 提交按钮
        update_phone = (EditText) findViewById(R.id.user_update_num);// 手机号输入框
        update_code = (EditText) findViewById(R.id.user_update_write);// 验证码输入框

        // 控制标题返回按钮
        update_back.setVisibility(View.VISIBLE);
        update_back.setImageResource(R.mipmap.ic_back);
        update_title.setText("修改手机");

        update_back.setOnClickListener(this);
        update_send.setOnClickListener(this);
        update_commit.setOnClickListener(this);
    }

    /**
     * 提交新手机号
     */
    private void initData() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        // The mobile is sent untrimmed, while the code field is trimmed.
        param.put("mobile", update_phone.getText().toString());
        param.put("code", update_code.getText().toString().trim());

        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
                this);
        request.HttpVolleyRequestPost(Urls.UPDATE_PHONE, param,
                BaseData.class, UserInfo.class, successListener(), null);
    }

    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                // Stores the new number under the "phone" extra of the launching intent, which is
                // then returned with code 1003 so the caller can show it.
                getIntent().putExtra("phone", update_phone.getText().toString());
                setResult(1003, getIntent());
                finish();
                Toast.makeText(UserPhoneUpdateActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_top_back:
                finish();
                break;
            case R.id.user_update_send:
                createCode();//随机验证码
                break;
            case R.id.user_update_commit:
                isRight();
                break;
        }
    }

    /**
     * 请求签名用的随机数，验证码由服务器生成
     */
    private void createCode() {
        // Uses the same phone check as isRight, so the code request is sent only for a well-formed
        // number.
        String phoneNumber = update_phone.getText().toString().trim();
        String Regex = "^(1([34578][0-9]))\\d{8}$";
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!phoneNumber.matches(Regex)) {
            Toast.makeText(this, "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            // Resets the value so the six digits are appended to an empty string rather than to
            // the previous code.
            code = "";
            SecureRandom rd = new SecureRandom();
            for (int i = 0; i < 6; i++) {
                // Each nextInt(10) adds one digit from 0 to 9. Because they are joined as text,
                // leading zeros are kept, for example "048217".
                code += rd.nextInt(10);
            }
            setCode(code);
        }
    }

    /**
     * 验证码发送
     */
    private void setCode(String code) {
        HashMap<String, String> param = new HashMap<String, String>();
        String mobile = update_phone.getText().toString();
        param.put("mobile", mobile);
        // The timestamp is milliseconds since the epoch, taken at send time.
        String timestamp = String.valueOf(new Date().getTime());
        param.put("timestamp", timestamp);
        param.put("random", code);
        // token is the MD5 of the random value. url_token hashes mobile, timestamp, random and
        // token joined with no separators, for example "13812345678" + "1700000000000" + "048217"
        // + token.
        String token = MD5Tools.encodeByMD5(code);
        param.put("token", token);
        String url_token = MD5Tools.encodeByMD5(mobile + timestamp + code
                + token);
        param.put("url_token", url_token);

        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
                this);
        // Passes no bean class for the data and no error listener, so a failed send leaves the
        // send view untouched.
        request.HttpVolleyRequestPost(Urls.GET_CODE, param, BaseData.class,
                null, successListener_ok(), null);
    }

    private Response.Listener<BaseData> successListener_ok() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                // Clears any old code and makes the code field editable before the new countdown
                // starts.
                update_code.setText("");
                update_code.setFocusable(true);
                update_code.setFocusableInTouchMode(true);
                // Starts a 99-second countdown that ticks every second. The send view stays
                // unclickable while it runs, so another request cannot start a second timer.
                new TimeCount(99000, 1000).start();
                Toast.makeText(UserPhoneUpdateActivity.this, "验证码发送成功请注意接收", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * 校验输入后提交
     */
    public void isRight() {
        // 手机号
        String phoneNumber = update_phone.getText().toString().trim();
        String Regex = "^(1([34578][0-9]))\\d{8}$";
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!phoneNumber.matches(Regex)) {
            Toast.makeText(getApplicationContext(), "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(update_code.getText().toString())) {//如果验证码为空
            Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (update_send.getText().toString().equals("重新发送")) {
            Toast.makeText(getApplicationContext(), "验证码已过期", Toast.LENGTH_SHORT).show();
            // Clears the expired code so the user has to request and enter a new one.
            update_code.setText("");
        } else {
            initData();
        }
    }

    /**
     * 验证码重发倒计时
     */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            update_send.setClickable(false);
            update_send.setBackgroundResource(R.mipmap.down);
            // Integer division truncates the remaining milliseconds to whole seconds, for example
            // 98999 shows as "98秒".
            update_send.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // This label is what isRight compares against to treat the code as expired.
            update_send.setText("重新发送");
            update_send.setBackgroundResource(R.mipmap.up);
            update_send.setClickable(true);
        }
    }
}
