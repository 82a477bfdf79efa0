/*
 * A user-center fragment: a profile header, a menu button and rows that open personal screens. The
 * layout is inflated in onCreateView, and initView binds it in onActivityCreated, making this
 * fragment the click listener for each control. Every onResume reloads the avatar and nickname
 * from SharedPreferencesUtils and posts the user id to GETMSGNUM. onClick sends most profile and
 * campaign targets through the static YzApplication.isLogin flag: if the user is not logged in,
 * the login screen opens instead. The title-bar right button logs the user out, or opens login if
 * no one is logged in.
 */
package com.bm.yz.personal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.CodeActivity;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.PresentActivity;
import com.bm.yz.activity.UserCampaignActivity;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.activity.UserSignatureActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CountBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.helpother.MyAcceptTaskActivity;
import com.bm.yz.helpother.MyTaskActivity;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.constant.Urls;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

public class UserCenterFragment_6 extends Fragment implements View.OnClickListener {

    private TextView center_title, center_go,center_taskcreate,center_taskorder;
    private ImageView center_back, iv_center_info, iv_center_sign;
    private SimpleDraweeView center_face;
    private TextView center_name;
    private RelativeLayout center_shouc, center_faqi, center_cany, rl_present;
    private RelativeLayout center_love, center_mycode;
    /**
     * A separate SharedPreferencesUtils instance created in initView; only the nickname is read
     * through it, while the other reads use getInstance().
     */
    private SharedPreferencesUtils share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getView() later returns this inflated tree, and initView looks up every control in it.
        return inflater.inflate(R.layout.fg_usercenter_6, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here because getView() is available only after onCreateView, and it must
        // bind center_face, center_name and share before onResume calls setUser.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both refreshes run each time the fragment returns to the foreground, so profile changes
        // saved to preferences while away appear without recreating the fragment.
        setUser();
        getData();
    }

    private void initView() {
        share = new SharedPreferencesUtils();
        center_back = (ImageView) getView().findViewById(R.id.info_tilee_back);
        center_title = (TextView) getView().findViewById(R.id.info_center_tv);
        center_go = (TextView) getView().findViewById(R.id.info_right_tv);
        iv_center_info = (ImageView) getView().findViewById(R.id.iv_center_info);
        iv_center_sign = (ImageView) getView().findViewById(R.id.iv_center_sign);
        center_face = (SimpleDraweeView) getView().findViewById(R.id.center_face);
        center_face.setOnClickListener(this);
        center_name = (TextView) getView().findViewById(R.id.center_nickname);
        center_shouc = (RelativeLayout) getView().findViewById(R.id.center_mystore);
        center_faqi = (RelativeLayout) getView().findViewById(R.id.center_mycreate);
        center_cany = (RelativeLayout) getView().findViewById(R.id.center_myjoin);
        center_love = (RelativeLayout) getView().findViewById(R.id.center_love);
        center_mycode = (RelativeLayout) getView().findViewById(R.id.center_mycode);
        center_taskcreate = (TextView) getView().findViewById(R.id.center_taskcreate);
        center_taskorder = (TextView) getView().findViewById(R.id.center_taskorder);
        center_title.setText(getActivity().getResources().getString(R.string.mycenter));
        center_go.setText(getActivity().getResources().getString(R.string.out));
        center_back.setVisibility(View.VISIBLE);
        center_go.setVisibility(View.VISIBLE);
        // The left title icon becomes a menu icon; its click opens the host's side menu rather
        // than going back.
        center_back.setImageResource(R.mipmap.ic_menu);
        center_back.setOnClickListener(this);
        center_go.setOnClickListener(this);
        iv_center_info.setOnClickListener(this);
        iv_center_sign.setOnClickListener(this);
        center_shouc.setOnClickListener(this);
        center_faqi.setOnClickListener(this);
        center_cany.setOnClickListener(this);
        center_love.setOnClickListener(this);
        center_mycode.setOnClickListener(this);
        center_taskcreate.setOnClickListener(this);
        center_taskorder.setOnClickListener(this);
        rl_present = (RelativeLayout) getView().findViewById(R.id.rl_present);
        rl_present.setOnClickListener(this);
    }

    /**
     * Puts an int extra "from" so the target can tell which entry opened it: -1 for profile, 0, 1
     * or 2 for UserCampaignActivity, and 0 for signature and logout. con only builds the intent;
     * the launch always goes through getActivity().
     */
    public void goToActivity(Context con, Class<?> cls, int from) {
        Intent intent = new Intent(con, cls);
        intent.putExtra("from", from);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The login intent is built before the switch so every login-gated branch can launch it
        // when isLogin is false.
        Intent intt = new Intent(getActivity(), LoginRegistActivty.class);
        switch (v.getId()) {
            case R.id.info_tilee_back:
                ((MainActivity) getActivity()).resideMenu.openMenu(0);
                break;
            case R.id.info_right_tv:
                // Logout runs in this order: the application's mylogout, clear the static flag,
                // store "false" under isLogin, call cancellation, open login with from 0, then
                // finish the host so Back does not return to the logged-out center.
                if (YzApplication.isLogin == true) {
                    YzApplication.getInstance().mylogout();
                    YzApplication.isLogin = false;
                    SharedPreferencesUtils.getInstance().saveInfo("isLogin", "false");
                    SharedPreferencesUtils.getInstance().cancellation();
                    goToActivity(getActivity(), LoginRegistActivty.class, 0);
                    getActivity().finish();
                } else {
                    // When not logged in, the button only opens login and leaves the host running.
                    Intent intent = new Intent(getActivity(), LoginRegistActivty.class);
                    getActivity().startActivity(intent);
                }


                break;
            case R.id.center_face:
                if (YzApplication.isLogin == true) {
                    goToActivity(getActivity(), UserInfoActivity_6.class, -1);
                } else {
                    getActivity().startActivity(intt);
                }

                break;
            case R.id.center_mystore:
                if (YzApplication.isLogin == true) {
                    // The three campaign rows open the same activity and differ only by from: 1
                    // for the store row, 0 for create and 2 for join.
                    goToActivity(getActivity(), UserCampaignActivity.class, 1);
                } else {
                    getActivity().startActivity(intt);
                }
                break;
            case R.id.center_mycreate:
                if (YzApplication.isLogin == true) {
                    goToActivity(getActivity(), UserCampaignActivity.class, 0);
                } else {
                    getActivity().startActivity(intt);
                }

                break;
            case R.id.center_myjoin:
                if (YzApplication.isLogin == true) {
                    goToActivity(getActivity(), UserCampaignActivity.class, 2);
                } else {
                    getActivity().startActivity(intt);
                }

                break;
            case R.id.center_love:
                if (YzApplication.isLogin == true) {
                    // The wallet opens through the fragment's own startActivity with no from
                    // extra.
                    startActivity(new Intent(getActivity(), MyWalletActivity_6.class));
                } else {
                    getActivity().startActivity(intt);
                }

                break;

            case R.id.center_mycode:
                // Not login-gated: CodeActivity gets type 0 and ID set to whatever user id is
                // stored in preferences.
                startActivity(new Intent(getActivity(), CodeActivity.class).putExtra("type", 0).putExtra("ID", SharedPreferencesUtils.getInstance().getUserId()));
                break;
            case R.id.rl_present:
                // PresentActivity and the two task screens below open without a login check.
                startActivity(new Intent(getActivity(), PresentActivity.class));
                break;
            case R.id.iv_center_info:
                if (YzApplication.isLogin == true) {
                    goToActivity(getActivity(), UserInfoActivity_6.class, -1);
                } else {
                    getActivity().startActivity(intt);
                }
                break;

            case R.id.iv_center_sign:
                if (YzApplication.isLogin == true) {
                    goToActivity(getActivity(), UserSignatureActivity.class, 0);
                } else {
                    getActivity().startActivity(intt);
                }
                break;
            case R.id.center_taskcreate:
                startActivity(new Intent(getActivity(), MyTaskActivity.class));
                break;
            case R.id.center_taskorder:
                startActivity(new Intent(getActivity(), MyAcceptTaskActivity.class));
                break;
        }

    }

    private void setUser() {
        // The avatar is set only when a head URL is stored; otherwise the view keeps its current
        // image.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getHead())) {
            center_face.setImageURI(Uri.parse(SharedPreferencesUtils.getInstance().getHead()));
        }
        center_name.setText(share.getNick());
    }

    private void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(getActivity());
        // CountBean.class is passed along with the request, and the listener reads the result from
        // response.data.count.
        request.HttpVolleyRequestPost(Urls.GETMSGNUM, params, BaseData.class, CountBean.class, successlistener(), null);
    }

    private Response.Listener<BaseData> successlistener() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                // Count handling runs only when the response contains a count object.
                if (response.data.count != null) {
                    CountBean count = response.data.count;
                    if (!TextUtils.isEmpty(count.act_count) && !count.act_count.equals("0")) {
                    } else {
                    }
                    if (!TextUtils.isEmpty(count.task_count) && !count.task_count.equals("0")) {
                    } else {
                    }

                }

            }
        };
    }
}
