package com.bm.yz.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.bm.yz.activity.LoginActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.PresentActivity;
import com.bm.yz.activity.TaskListActivity;
import com.bm.yz.activity.UserCampaignActivity;
import com.bm.yz.activity.UserCenterMoneyActivity;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.activity.UserSignatureActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CountBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.constant.Urls;

import java.util.HashMap;

import togglebutton.ToggleButton;

/**
 * 用户中心
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {

    private ImageView center_back, center_face;
    private TextView center_title, center_go, center_name, center_shouc,
            center_faqi, center_cany, center_actmsgnum;

    // 设置昵称
    private SharedPreferencesUtils share;
    private RelativeLayout center_info, center_sign, center_love, center_mycode, rl_present;
    private ToggleButton centent_toggle;

    private TextView center_taskcreate, center_taskorder, center_taskmsgnum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout params from the XML are not applied
        // against the container.
        return inflater.inflate(R.layout.ac_usercenter, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, not in onCreateView, because getView() only returns the
        // inflated root once onCreateView has returned.
        initView();
    }

    /**
     * Runs on every resume, so the nickname, avatar and badges refresh after returning from any
     * page started here.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUser();
        getData();
    }

    private void initView() {
        share = new SharedPreferencesUtils();

        center_back = (ImageView) getView().findViewById(R.id.info_tilee_back);
        center_title = (TextView) getView().findViewById(R.id.info_center_tv);
        center_go = (TextView) getView().findViewById(R.id.info_right_tv);
        center_info = (RelativeLayout) getView().findViewById(R.id.center_info);
        center_sign = (RelativeLayout) getView().findViewById(R.id.center_sign);
        center_face = (ImageView) getView().findViewById(R.id.center_face);
        center_name = (TextView) getView()
                .findViewById(R.id.center_nickname);
        center_shouc = (TextView) getView().findViewById(R.id.center_mystore);
        center_faqi = (TextView) getView().findViewById(R.id.center_mycreate);// 我筹办的
        center_cany = (TextView) getView().findViewById(R.id.center_myjoin);// 我砿预的
        center_love = (RelativeLayout) getView().findViewById(
                R.id.center_love);
        center_mycode = (RelativeLayout) getView().findViewById(
                R.id.center_mycode);
        centent_toggle = (ToggleButton) getView().findViewById(
                R.id.center_togglebn);
        center_actmsgnum = (TextView) getView().findViewById(
                R.id.center_camp_msgnum);
        center_taskmsgnum = (TextView) getView().findViewById(
                R.id.center_task_msgnum);
        center_taskcreate = (TextView) getView().findViewById(
                R.id.center_myduty);
        center_taskorder = (TextView) getView().findViewById(
                R.id.center_otherduty);

        // First run has no stored "togglestatus"; default it to "1" (receive) so the equals check
        // below never sees an absent value.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getInfo(
                "togglestatus"))) {
            SharedPreferencesUtils.getInstance().saveInfo("togglestatus", "1");
            centent_toggle.setToggleOn();
            centent_toggle.setVisibility(View.VISIBLE);
        }

        // Restores the toggle from the saved preference on every view creation; "1" means on,
        // anything else means off.
        if (SharedPreferencesUtils.getInstance().getInfo("togglestatus")
                .equals("1")) {
            centent_toggle.setToggleOn();
            centent_toggle.setVisibility(View.VISIBLE);
        } else {
            centent_toggle.setToggleOff();
            centent_toggle.setVisibility(View.VISIBLE);
        }

        center_title.setText(getActivity().getResources().getString(
                R.string.mycenter));

        center_go.setText(getActivity().getResources().getString(R.string.out));

        center_back.setVisibility(View.VISIBLE);
        center_go.setVisibility(View.VISIBLE);

        center_back.setImageResource(R.mipmap.sangang);

        center_back.setOnClickListener(this);
        center_go.setOnClickListener(this);
        center_info.setOnClickListener(this);
        center_sign.setOnClickListener(this);
        center_shouc.setOnClickListener(this);
        center_faqi.setOnClickListener(this);
        center_cany.setOnClickListener(this);
        center_love.setOnClickListener(this);
        center_mycode.setOnClickListener(this);
        center_taskcreate.setOnClickListener(this);
        center_taskorder.setOnClickListener(this);
        rl_present = (RelativeLayout) getView().findViewById(R.id.rl_present);
        rl_present.setOnClickListener(this);
        // Persists each toggle change immediately as "1" or "0", the same values read back above
        // when the view is created again.
        centent_toggle
                .setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    public void onToggle(boolean on) {
                        if (on) {
                            // 接收
                            SharedPreferencesUtils.getInstance().saveInfo(
                                    "togglestatus", "1");
                        } else {
                            // 拒收
                            SharedPreferencesUtils.getInstance().saveInfo(
                                    "togglestatus", "0");
                        }
                    }
                });
    }

    /**
     * Every start made through here carries the int extra "from", which the target uses to pick a
     * mode. For example, UserCampaignActivity gets 1, 0 or 2 from the three list entries below.
     */
    public void goToActivity(Context context, Class<?> cls, int from) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("from", from);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Shared login intent, used by the cases below when the user is not logged in.
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        switch (v.getId()) {

            case R.id.info_tilee_back:
                ((MainActivity) getActivity()).resideMenu.openMenu(0);
                break;
            case R.id.info_right_tv:
                // Logout clears the login flag and stored user data, then opens login with "from"
                // 0 and finishes the host activity. When not logged in, it only opens login and
                // the host stays.
                if (YzApplication.isLogin) {
                    YzApplication.getInstance().mylogout();
                    YzApplication.isLogin = false;
                    SharedPreferencesUtils.getInstance().cancellation();
                    goToActivity(getActivity(), LoginActivity.class, 0);
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            //跳转到个人信息页面
            case R.id.center_info:
                if (YzApplication.isLogin) {
                    goToActivity(getActivity(), UserInfoActivity_6.class, -1);
                } else {
                    getActivity().startActivity(loginIntent);
                }
                break;
            // 跳转到个性签名界面
            case R.id.center_sign:
                if (YzApplication.isLogin) {
                    goToActivity(getActivity(), UserSignatureActivity.class, 0);
                } else {
                    getActivity().startActivity(loginIntent);
                }
                break;
            // 跳转到我关注
            case R.id.center_mystore:
                if (YzApplication.isLogin) {
                    goToActivity(getActivity(), UserCampaignActivity.class, 1);
                } else {
                    getActivity().startActivity(loginIntent);
                }
                break;
            // 跳转到我筹办
            case R.id.center_mycreate:
                if (YzApplication.isLogin) {
                    goToActivity(getActivity(), UserCampaignActivity.class, 0);
                } else {
                    getActivity().startActivity(loginIntent);
                }
                break;
            // 跳转到我砿预
            case R.id.center_myjoin:
                if (YzApplication.isLogin) {
                    goToActivity(getActivity(), UserCampaignActivity.class, 2);
                } else {
                    getActivity().startActivity(loginIntent);
                }
                break;
            // 跳转到我的砿U
            case R.id.center_love:
                if (YzApplication.isLogin) {
                    goToActivity(getActivity(), UserCenterMoneyActivity.class, 1);
                } else {
                    getActivity().startActivity(loginIntent);
                }
                break;
            // These task, code and present entries open without the login check used by the other
            // entries.
            case R.id.center_myduty:
                // 我发布的
                startActivity(new Intent(getActivity(), TaskListActivity.class).putExtra("flag", 1212));
                break;
            case R.id.center_otherduty:
                // 我的订单
                startActivity(new Intent(getActivity(), TaskListActivity.class).putExtra("flag", 2121));
                break;
            case R.id.center_mycode:
                // Passes the stored user id as "ID" with type 0.
                startActivity(new Intent(getActivity(), CodeActivity.class).putExtra("type", 0).putExtra("ID", SharedPreferencesUtils.getInstance().getUserId()));
                break;
            case R.id.rl_present:
                startActivity(new Intent(getActivity(),PresentActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 设置用户数据
     */
    private void setUser() {
        // The avatar is only loaded when a head URL is stored, so with none the face view keeps
        // whatever image it had.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getHead()))
            YzApplication.getInstance().setFilletNetworkImage(
                    SharedPreferencesUtils.getInstance().getHead(), center_face);
        center_name.setText(share.getNick());
    }

    /**
     * 请求用户中心数据
     */
    private void getData() {
        HashMap<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("userId", SharedPreferencesUtils.getInstance().getUserId());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
                getActivity());
        // Posts the user's id; the response body is parsed into BaseData with CountBean
        // as the data type. No error listener is given.
        request.HttpVolleyRequestPost(Urls.GETMSGNUM, paramsList,
                BaseData.class, CountBean.class, successlistener(),
                null);
    }

    /**
     * 成功的回调
     */
    private Response.Listener<BaseData> successlistener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                // The badges are only updated when the response carries a count; otherwise they
                // keep their previous visibility.
                if (response.data.count != null) {
                    CountBean count = response.data.count;

                    // The badge shows only for a non-empty count other than "0"; a value like "00"
                    // still shows it, since this is a string comparison.
                    if (!TextUtils.isEmpty(count.act_count)
                            && !count.act_count.equals("0"))
                        center_actmsgnum.setVisibility(View.VISIBLE);
                    else
                        center_actmsgnum.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(count.task_count)
                            && !count.task_count.equals("0"))
                        center_taskmsgnum.setVisibility(View.VISIBLE);
                    else
                        center_taskmsgnum.setVisibility(View.GONE);
                }
            }
        };
    }
}
