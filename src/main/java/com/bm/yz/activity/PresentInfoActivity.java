/*
 * Shows the details of one gift that the caller passes as the "present" intent extra. Price, name,
 * exchange count, image and the exchange status are filled straight from that bean. A detail
 * request by gift_id then loads an HTML description into a WebView and a list of UserBean rows
 * into a photo grid. The exchange button opens a confirmation dialog, and confirming posts an
 * exchange of one unit; success shows a toast and closes the screen.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.adapter.PresentPhotoAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.PresentBean;
import com.bm.yz.bean.PresentDetailBean;
import com.bm.yz.bean.UserBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PresentInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ibt_top_back;
    private TextView tv_top_content;
    private WebView wv_desc;
    /**
     * This bean is read from the intent in onCreate and used by initView, onClick and getData for
     * the life of the activity.
     */
    private PresentBean present;
    private List<UserBean> list;
    private PresentPhotoAdapter adapter;
    private TextView tv_recharge;
    private GridView gv_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.ac_present_info);
        // The extra has to be read before initView and getData, because both dereference its
        // fields at once.
        present = (PresentBean) getIntent().getSerializableExtra("present");
        initView();
        getData(present.gift_id);
    }

    private void initView() {
        tv_top_content = (TextView) findViewById(R.id.tv_center);
        tv_top_content.setText(R.string.present_detail_title);
        ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
        ibt_top_back.setVisibility(View.VISIBLE);
        ibt_top_back.setImageResource(R.mipmap.ic_back);
        ibt_top_back.setOnClickListener(this);
        gv_photo = (GridView) findViewById(R.id.gv_photo);
        list = new ArrayList<>();
        adapter = new PresentPhotoAdapter(list, this);
        gv_photo.setAdapter(adapter);

        ImageView iv_present_image = (ImageView) findViewById(R.id.iv_present_image);
        // The picture URL comes from the passed bean, not from the detail response, so the image
        // shows before the request returns.
        YzApplication.getInstance().setDelfaltNetworkImage(present.gift_pic, iv_present_image);

        TextView tv_price = (TextView)findViewById(R.id.tv_price);
        // Appending an empty string turns the number into text. Passing an int to setText would
        // make Android look it up as a string resource id.
        tv_price.setText(present.gift_coin+"");

        TextView tv_present_name = (TextView)findViewById(R.id.tv_present_name);
        tv_present_name.setText(present.gift_name);

        TextView tv_count = (TextView)findViewById(R.id.tv_count);
        tv_count.setText(present.gift_exchange_nums+"人兑换");

        TextView tv_canExcharge = (TextView)findViewById(R.id.tv_canExcharge);
        if(present.isExchange.equals("0")){//足够兑换
            tv_canExcharge.setText("足够兑换");
        }else{//不足兑换
            tv_canExcharge.setText("不足兑换");
        }

        wv_desc = (WebView) findViewById(R.id.wv_desc);
        // This encoding matches the "utf-8" given later to loadDataWithBaseURL for the description
        // HTML.
        wv_desc.getSettings().setDefaultTextEncodingName("UTF-8");

        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_recharge.setOnClickListener(this);

        iv_present_image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_top_back:
                finish();
                break;
            case R.id.tv_recharge:
                // The dialog is final so both anonymous button listeners can dismiss it. Only the
                // positive button goes on to call recharge.
                final DigUtils dialog = new DigUtils(this);
                dialog.setTitle("您确认后将会扣除爱佑币");
                dialog.setPositiveButton(getResources().getString(R.string.setting_ok), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                        // The quantity is fixed at 1, so each confirmation exchanges a single
                        // gift.
                        recharge(present.gift_id,1);
                    }
                });
                dialog.setNegativeButton(getResources().getString(R.string.setting_cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();


                    }
                });

                break;
            case R.id.iv_present_image:
                // The gift picture URL is forwarded under "image" together with a "flag" extra of
                // 9999.
                startActivity(new Intent(this, ShowBigImage.class).putExtra("flag", 9999).putExtra("image", present.gift_pic));
                break;
        }
    }

    private void getData(String id) {
        ScheduleUtils.getInstance().initDialog(this, "正在加载...");
        HashMap<String, String> param = new HashMap<>();
        param.put("gift_id", id);
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
        // UserBean.class is given as the element type here, and the callback reads the grid rows
        // from data.list.
        request.HttpVolleyRequestPost(Urls.PRESENT_DETAIL, param, BaseData.class, UserBean.class, successListenen(), null);
    }

    private Response.Listener<BaseData> successListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                // When gift_detail is absent, only the description load is skipped. The photo list
                // below is still refreshed.
                if (response.data.gift_detail != null) {
                    Logger.e("gift_desc", (response.data.gift_detail.gift_desc + "哈哈"));
                    // A null base URL with the "text/html" type renders the description string
                    // directly as markup.
                    wv_desc.loadDataWithBaseURL(null, response.data.gift_detail.gift_desc, "text/html", "utf-8", null);
                }
                // The list is cleared whether or not a new list arrives, so a response without
                // data.list leaves the grid empty.
                list.clear();
                if (response.data.list != null) {
                    list.addAll(response.data.list);
                }
                adapter.notifyDataSetChanged();
            }
        };
    }
    //gift_id：礼品ID;  userId:用户ID ;nums:兑换的数量
    private void recharge(String gift_id,int nums) {

        HashMap<String, String> param = new HashMap<>();
        param.put("gift_id", gift_id);
        // The userId is added only while logged in. Otherwise the request carries just gift_id and
        // nums.
        if(YzApplication.isLogin){
            param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        }
        // The parameter map holds only strings, so the count is converted. For example, 1 becomes
        // "1".
        param.put("nums", String.valueOf(nums));

        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost(Urls.PRESENT_EXCHANGE, param, BaseData.class, PresentDetailBean.class, rechargeListenen(), null);

    }

    private Response.Listener<BaseData> rechargeListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                // The response body is not inspected. Reaching this listener is enough to show the
                // toast and finish.
                Toast.makeText(PresentInfoActivity.this,"兑换成功",Toast.LENGTH_SHORT).show();
                PresentInfoActivity.this.finish();
            }
        };
    }
}
