/*
 * Shows the user's personal signature and saves a change to it. onCreate builds the views first,
 * then ivitData fetches the current signature, and the response fills the input. The save button
 * runs initData_word, which rejects text longer than 50 characters and otherwise posts the text.
 * After a successful save the activity closes.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.bean.Word;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.constant.Urls;

import java.util.HashMap;

/**
 * 我的签名界面
 */
public class UserSignatureActivity extends BaseActivity implements View.OnClickListener {

    private ImageView sign_back;//返回
    private TextView sign_title;//标题
    private Button sign_commit;//提交按钮
    private EditText sign_word;
    /**
     * Keeps the signature text loaded from the server; only the load callback writes it.
     */
    private String word;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.user_signature);
        initView();
        // Must run after initView, because the response writes into sign_word.
        ivitData();
    }

    /**
     * 初始化数据
     */
    private void ivitData() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
                this);
        // Word.class tells the request how to parse the data part of the reply, which the load
        // callback reads as response.data.word.word.
        request.HttpVolleyRequestPost(Urls.MySIGN, param,
                BaseData.class, Word.class, successListener(), null);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        sign_back = (ImageView) findViewById(R.id.ibt_top_back);// 左上角返回按钮
        sign_title = (TextView) findViewById(R.id.tv_center);// 标题
        sign_commit = (Button) findViewById(R.id.user_sign_signbn);// 保存按钮
        sign_word = (EditText) findViewById(R.id.user_sign_signet);// 签名输入框
        // 控制标题返回按钮
        sign_back.setVisibility(View.VISIBLE);
        sign_back.setImageResource(R.mipmap.ic_back);
        sign_title.setText("我的签名");

        sign_back.setOnClickListener(this);
        sign_commit.setOnClickListener(this);
    }


    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                // Any exception along the data.word.word chain, such as a missing data or word
                // object, is caught and printed. The input is then left empty or unchanged.
                try {
                    word = response.data.word.word;
                    sign_word.setText(word);
                } catch (Exception e) {
                    System.out.println("报空");
                }

            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_top_back:
                finish();
                break;
            case R.id.user_sign_signbn:
                initData_word();
                break;
        }
    }


    /**
     * 修改我的签名
     */
    private void initData_word() {
        // String.length counts UTF-16 units, so exactly 50 is allowed and 51 is refused. Empty
        // text passes and is saved as an empty signature.
        if (sign_word.getText().toString().length() > 50) {
            Toast.makeText(this, "输入字符超过50个", Toast.LENGTH_SHORT).show();
        } else {

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
            // The text is sent untrimmed, as typed.
            param.put("word", sign_word.getText().toString());
            HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
                    this);
            request.HttpVolleyRequestPost(Urls.SAVESIGN, param,
                    BaseData.class, UserInfo.class, successListener_word(), null);
        }
    }

    private Response.Listener<BaseData> successListener_word() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                Toast.makeText(UserSignatureActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                // Closes without calling setResult, so the caller is not told that the signature
                // changed.
                finish();
            }
        };
    }
}
