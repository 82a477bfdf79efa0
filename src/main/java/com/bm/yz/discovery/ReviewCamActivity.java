/*
 * Lets the user write a comment on an activity and posts it to the server when the submit image is
 * tapped. The activity's id comes from the "id" intent extra. Empty input is refused with a toast;
 * once the server replies, the screen shows a success toast and closes.
 */
package com.bm.yz.discovery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.constant.Urls;

import java.util.HashMap;

/**
 * 写评论
 */
public class ReviewCamActivity extends BaseActivity {

    private ImageView ivBack, ivSubmit;
    private String id;
    private EditText etReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_review_cam);
        // Id of the activity being commented on, sent as activityId with the comment.
        id = getIntent().getStringExtra("id");
        assignViews();
    }

    private void assignViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivSubmit = (ImageView) findViewById(R.id.iv_submit);
        etReview = (EditText) findViewById(R.id.et_review);

        ivBack.setOnClickListener(this);
        ivSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_submit:
                pinglun();
                break;
        }
    }

    private void pinglun() {
        // Input made only of whitespace counts as empty, but accepted text is sent untrimmed,
        // keeping any surrounding spaces.
        if (TextUtils.isEmpty(etReview.getText().toString().trim())) {
            Toast.makeText(ReviewCamActivity.this,"说点什么呗",Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", SharedPreferencesUtils.getInstance().getUserId());
            map.put("content", etReview.getText().toString());
            map.put("activityId", id);
            HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<BaseData>(ReviewCamActivity.this);
            httpVolleyRequest.HttpVolleyRequestPost(Urls.CAMPAIGNDETAILS_COMMENT, map, BaseData.class, null, pinglunSuccessListenen(), null);
        }
    }

    private Response.Listener<BaseData> pinglunSuccessListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                // Once the response arrives, shows the success toast and closes the screen,
                // returning the user to the previous screen.
                Toast.makeText(getApplicationContext(),"评论成功",Toast.LENGTH_SHORT).show();
                finish();
            }
        };
    }

}
