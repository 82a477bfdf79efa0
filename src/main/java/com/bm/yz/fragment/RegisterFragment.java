/*
 * Runs the sign-up screen. It checks the phone number, makes a six-digit verification code on the
 * device and posts it to the server. A 99-second countdown then runs on the send button, and the
 * form is checked field by field before a registration request goes out. The countdown and the
 * submit check share state through the send button's text: once the timer finishes, the button
 * shows the same text that registRequest treats as an expired code. A successful registration
 * hands the phone and password back to the host LoginRegistActivty.
 */
package com.bm.yz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.UserAgreement;
import com.bm.yz.bean.BaseData;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.MD5Tools;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class RegisterFragment extends Fragment implements View.OnClickListener {
	private View view;
	private TextView register_title, register_right, register_agreement;
	private ImageView register_back, register_checkBox;
	private EditText register_phone, register_nickname, register_code,
			register_pass, register_confirm;
	private Button register_commit, register_send;
	/**
	 * Holds the most recent generated code; createCode overwrites it and passes it to setCode as
	 * the request's "random" value.
	 */
	private String code = "123456";
	/**
	 * Agreement checkbox state, flipped by toggleAgreement; registRequest refuses to submit while
	 * it is false.
	 */
	private boolean isFileSelected = false;
	/**
	 * Countdown for the current send; replaced on every successful send and cancelled in
	 * onDestroy.
	 */
	private TimeCount tc;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The inflated view is kept across view recreations, so initView and its listeners run
		// only the first time.
		if (view == null) {
			view = inflater.inflate(R.layout.fg_register, container, false);
			initView();
		} else {
			// A cached view may still be attached to its previous container, and Android will not
			// add a view that already has a parent, so it is detached first.
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(view);
			}
		}
		return view;
	}

	private void initView() {
		register_nickname = (EditText) view.findViewById(R.id.user);
		register_phone = (EditText) view.findViewById(R.id.phone);
		register_code = (EditText) view.findViewById(R.id.verif);
		register_send = (Button) view.findViewById(R.id.verif_b);
		register_send.setOnClickListener(this);
		register_pass = (EditText) view.findViewById(R.id.passw);
		register_confirm = (EditText) view.findViewById(R.id.passw_confirm);
		register_checkBox = (ImageView) view.findViewById(R.id.iv_file_checkBox);
		register_checkBox.setOnClickListener(this);
		register_commit = (Button) view.findViewById(R.id.re_b);
		register_commit.setOnClickListener(this);
		register_agreement = (TextView) view.findViewById(R.id.file_agreement);
		register_agreement.setOnClickListener(this);

		register_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String num = register_phone.getText().toString().trim();
				// Eleven digits starting with 1, then one of 3, 4, 5, 7 or 8: 13812345678 passes,
				// while 12345678901 fails on its second digit.
				String telRegex = "^(1([34578][0-9]))\\d{8}$";
				// The number is checked only when focus leaves the field, so typing is never
				// interrupted.
				if (!hasFocus) {
					if (!num.matches(telRegex)) {
						Toast.makeText(
								getActivity().getApplicationContext(),
								"请输入正确的手机号",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.ibt_top_back:
				getActivity().finish();
				break;
			case R.id.verif_b:
				createCode();
				break;
			case R.id.iv_file_checkBox:
				toggleAgreement();
				break;
			case R.id.file_agreement:
				startActivity(new Intent(getActivity(), UserAgreement.class));
				break;
			case R.id.re_b:
				registRequest();
				break;
			case R.id.tv_right:
				getActivity().finish();
				break;
		}
	}

	private void toggleAgreement() {
		isFileSelected = !isFileSelected;

		if (isFileSelected)
			register_checkBox.setImageResource(R.mipmap.ic_rb_check);
		else
			register_checkBox.setImageResource(R.mipmap.ic_rb_uncheck);
	}

	private void createCode() {
		// The code field is enabled before validation, so it becomes editable even when the phone
		// number is rejected.
		register_code.setEnabled(true);
		String num = register_phone.getText().toString().trim();
		String telRegex = "^(1([34578][0-9]))\\d{8}$";
		if (TextUtils.isEmpty(num)) {
			Toast.makeText(getActivity(),
					"手机号不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (!num.matches(telRegex)) {
			Toast.makeText(getActivity(),
					"手机号码不正确，请重新输入",
					Toast.LENGTH_SHORT).show();
		} else {
			// Each nextInt(10) gives one digit from 0 to 9, so six appends always give six
			// characters, leading zeros included (e.g. "042917").
			code = "";
			Random rd = new SecureRandom();
			for (int i = 0; i < 6; i++) {
				code += rd.nextInt(10);
			}
			setCode(code);
		}
	}

	private void setCode(String code) {
		HashMap<String, String> param = new HashMap<>();
		String mobile = register_phone.getText().toString();
		param.put("mobile", mobile);
		String timestamp = String.valueOf(new Date().getTime());
		param.put("timestamp", timestamp);
		param.put("random", code);
		// token is the MD5 of the code, and url_token is the MD5 of mobile, timestamp, code and
		// token joined in that order.
		String token = MD5Tools.encodeByMD5(code);
		param.put("token", token);
		String url_token = MD5Tools.encodeByMD5(mobile + timestamp + code + token);
		param.put("url_token", url_token);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(getActivity());
		// Only a success listener is given; the countdown starts only when the server answers
		// successfully.
		request.HttpVolleyRequestPost(Urls.GET_CODE, param, BaseData.class, null, successListener_code(), null);
	}

	private Response.Listener<BaseData> successListener_code() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				//开启计时器
				register_code.setText("");
				register_code.setFocusable(true);
				register_code.setFocusableInTouchMode(true);
				// Counts down 99 000 ms in 1 000 ms steps, so the button shows whole seconds from
				// about 99 down to 0.
				tc = new TimeCount(99000, 1000);
				tc.start();
				Toast.makeText(getActivity(), "验证码发送成功请注意接收", Toast.LENGTH_SHORT).show();
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so its callbacks do not keep touching views after the fragment is gone.
		if (tc != null) {
			tc.cancel();
		}
	}

	private void registRequest() {
		String nickname = register_nickname.getText().toString().trim();
		String num = register_phone.getText().toString().trim();
		String vCode = register_code.getText().toString();
		String passw1 = register_pass.getText().toString().trim();
		String passw2 = register_confirm.getText().toString().trim();
		String telRegex = "^(1([34578][0-9]))\\d{8}$";

		// Checks run in this order, and the first failure shows its message and sends nothing.
		if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(getActivity().getApplicationContext(),
					"昵称不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(num)) {
			Toast.makeText(getActivity().getApplicationContext(),
					"手机号码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (!num.matches(telRegex)) {
			Toast.makeText(getActivity().getApplicationContext(),
					"手机号码不正确，请重新输入",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(vCode)) {
			Toast.makeText(getActivity().getApplicationContext(),
					"验证码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (register_send.getText().toString().equals("重新发送")) {
			Toast.makeText(getActivity().getApplicationContext(),
					"验证码已过期",
					Toast.LENGTH_SHORT).show();
			register_code.setText("");
		} else if (TextUtils.isEmpty(passw1)) {
			Toast.makeText(getActivity().getApplicationContext(),
					"密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (passw1.length() > 12 || passw1.length() < 6) {
			Toast.makeText(getActivity().getApplicationContext(),
					"密码长度限制6-12位",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passw2)) {
			Toast.makeText(getActivity().getApplicationContext(),
					"确认密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (!passw2.equals(passw1)) {
			Toast.makeText(getActivity().getApplicationContext(),
					"两次密码不一致,请重输入",
					Toast.LENGTH_SHORT).show();
		} else if (!isFileSelected) {
			Toast.makeText(getActivity().getApplicationContext(),
					"请选择接受用户协议",
					Toast.LENGTH_SHORT).show();
		} else {
			// A progress dialog opens here; successListener_register dismisses it.
			ScheduleUtils.getInstance().initDialog(getActivity(), "正在注册...");
			HashMap<String, String> param = new HashMap<>();
			param.put("nickname", register_nickname.getText().toString().trim());
			param.put("mobile", register_phone.getText().toString().trim());
			// Only the MD5 of the trimmed password is sent; the plain password is kept in the
			// field and passed to registerSuccess later.
			param.put("password", MD5Tools.encodeByMD5(register_pass.getText().toString().trim()));
			param.put("code", register_code.getText().toString().trim());
			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(getActivity());
			request.HttpVolleyRequestPost(Urls.REGIST, param, BaseData.class, null, successListener_register(), null);
		}
	}

	private Response.Listener<BaseData> successListener_register() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// Success is recognised only by a non-null data field; the dialog dismissal, the
				// toast and the hand-off all depend on it.
				if (response.data != null) {
					ScheduleUtils.getInstance().dismiss();
					Toast.makeText(getActivity().getApplicationContext(), R.string.regiseter_success, Toast.LENGTH_SHORT).show();
					((LoginRegistActivty) getActivity()).registerSuccess(register_phone.getText().toString().trim(), register_pass.getText().toString().trim());
				}
			}
		};
	}

	/**
	 * Drives the send button: while ticking it is unclickable and grey and shows the remaining
	 * seconds; when finished it shows the resend text and is clickable again.
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The timer can outlive the fragment's attachment, and getResources needs an attached
			// fragment, so ticks are skipped once there is no activity.
			if (getActivity() != null) {
				register_send.setClickable(false);
				register_send.setTextColor(getResources().getColor(R.color.gray_pressed));
				// Integer division truncates: 45 300 ms left shows 45.
				register_send.setText(millisUntilFinished / 1000 + "秒");
			}
		}

		@Override
		public void onFinish() {
			if (getActivity() != null) {
				register_send.setText("重新发送");
				register_send.setTextColor(getResources().getColor(R.color.white));
				register_send.setClickable(true);
			}
		}
	}

}
