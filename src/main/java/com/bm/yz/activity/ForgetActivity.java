/*
 * Handles password reset by phone: validates the number, asks the server to send an SMS code, then
 * submits the new password with that code. Clicks are routed through onClick. The code request
 * signs its parameters with MD5 over a client-side random string and a timestamp. Its success
 * starts TimeCount, which locks the send button while the code is valid. When the countdown ends
 * the button label becomes "重新发送", and canModifyPsw reads that label as the expiry flag. A
 * successful reset shows a full-screen popup whose button opens the login screen with the phone
 * number.
 */
package com.bm.yz.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ErrorUtils;
import com.bm.yz.utils.MD5Tools;
import com.bm.yz.constant.Urls;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

@SuppressLint("CutPasteId")
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created anew on each successful code request and cancelled in onDestroy; null until the
	 * first success.
	 */
	private TimeCount tc;
	// 所有组件
	private ImageView forget_back;
	private TextView forget_title;

	private Button forget_commit;
	private Button forget_send;
	private EditText forget_phone;
	private EditText forget_code;
	private EditText forget_pass;
	private EditText forget_confirm;
	/**
	 * Confirmation popup built once in initview and shown only from successListener after the
	 * reset request succeeds.
	 */
	private PopupWindow forget_dig;
	private TextView login_popu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_forget);
		inittitle();
		initview();
	}

	/**
	 * 初始化所有组件
	 */
	private void initview() {
		forget_commit = (Button) findViewById(R.id.over);
		forget_commit.setOnClickListener(this);
		forget_phone = (EditText) findViewById(R.id.phone);
		forget_code = (EditText) findViewById(R.id.verif);
		forget_send = (Button) findViewById(R.id.verif_b);
		forget_send.setOnClickListener(this);
		forget_pass = (EditText) findViewById(R.id.passw);
		// onTextChanged stores the current text in temp, and afterTextChanged uses it to undo
		// input past 12 characters, giving an upper limit while typing.
		forget_pass.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private int editStart;// 光标开始位置
			private int editEnd;// 光标结束位置

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = forget_pass.getSelectionStart();
				editEnd = forget_pass.getSelectionEnd();
				// Over 12 characters, the character just before the cursor is removed, which is
				// normally the one just typed. Example: typing a 13th character at the end gives
				// cursor 13, so range 12..13 is deleted.
				if (temp.length() > 12) {
					Toast.makeText(ForgetActivity.this, "密码长度限制6-12位", Toast.LENGTH_SHORT)
							.show();
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					forget_pass.setText(s);
					forget_pass.setSelection(tempSelection);
				}
			}
		});

		// The minimum length of 6 is only announced here when focus leaves the field; canModifyPsw
		// is what actually blocks a short password.
		forget_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (forget_pass.getText().toString().length() < 6) {
						Toast.makeText(getApplicationContext(), "密码长度限制6-12位",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		forget_confirm = (EditText) findViewById(R.id.passw_confirm);
		View view = LayoutInflater.from(this).inflate(
				R.layout.register_pup_view, null);

		// The popup fills the screen and is focusable. A background drawable is set because
		// PopupWindow needs one on older platform versions to react to outside touches and the
		// back key.
		forget_dig = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		forget_dig.setBackgroundDrawable(new BitmapDrawable());

		login_popu = (TextView) view.findViewById(R.id.login_popu);
		login_popu.setOnClickListener(this);
		// Refers to the same view as login_popu, so the label and click listener are applied to
		// one button.
		TextView login = (TextView) view.findViewById(R.id.login_popu);
		login.setText(R.string.ok_f);
		TextView tip = (TextView) view.findViewById(R.id.tip);
		tip.setText(R.string.tip_f);
		login.setOnClickListener(this);
		// Any touch that reaches the popup's root view closes it. Returning false leaves the event
		// to normal handling.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (forget_dig != null && forget_dig.isShowing()) {
					forget_dig.dismiss();
				}
				return false;
			}
		});

	}

	/**
	 * 初始化头部标题
	 */
	private void inittitle() {
		forget_title = (TextView) findViewById(R.id.tv_center);
		forget_title.setText(R.string.forget);
		forget_back = (ImageView) findViewById(R.id.ibt_top_back);
		forget_back.setVisibility(View.VISIBLE);
		forget_back.setImageResource(R.mipmap.ic_back);
		forget_back.setOnClickListener(this);
	}

	/**
	 * 处理所有发生的点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// One handler serves the title back icon, the send and submit buttons, and the popup's
		// button, told apart by view id.
		switch (v.getId()) {
		case R.id.ibt_top_back:
			// 返回键
			finish();
			break;
		case R.id.verif_b:
			// 验证码按钮点击事件
			createCode();
			break;
		case R.id.over:
			// 提交点击事件
			canModifyPsw();
			break;
		case R.id.login_popu:
			isOk();
			break;
		default:
			break;
		}
	}

	/**
	 * 我知道了 点击事件
	 */
	private void isOk() {
		// Hands the trimmed phone number to the login screen and finishes, so Back does not return
		// to this form.
		Intent inte = new Intent(getApplicationContext(),
				LoginRegistActivty.class);
		inte.putExtra("phone", forget_phone.getText().toString().trim());
		startActivity(inte);
		finish();
	}

	/**
	 * 产生请求签名用的随机数，验证码由服务器生成
	 */
	private void createCode() {
		// The regex accepts 11 digits starting with 13, 14, 15, 17 or 18. "13812345678" passes;
		// "12812345678" is rejected before any request is made.
		String phoneNumber = forget_phone.getText().toString().trim();
		String telRegex = "^(1([34578][0-9]))\\d{8}$";
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (!phoneNumber.matches(telRegex)) {
				Toast.makeText(this, "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
			} else {
				// Builds six decimal digits by string concatenation, so leading zeros are kept,
				// e.g. "048213". The value is sent as the "random" parameter.
				code = "";
				Random rd = new SecureRandom();
				for (int i = 0; i < 6; i++) {
					code += rd.nextInt(10);
				}
				setCode(code);
			}
		}
	}

	/**
	 * Replaced by createCode before each code request; the initial value is only held until the
	 * first request.
	 */
	private String code = "123456";

	/**
	 * 获取验证码请求
	 * 
	 * @param codeNo
	 */
	private void setCode(String codeNo) {

		// Signature: token = MD5(random) and url_token = MD5(mobile + timestamp + random + token),
		// joined with no separators. The mobile here is untrimmed, while createCode validated the
		// trimmed value.
		HashMap<String, String> param = new HashMap<String, String>();
		String mobile = forget_phone.getText().toString();
		param.put("mobile", mobile);
		// Milliseconds since the epoch as decimal text, also part of url_token.
		String timestamp = String.valueOf(new Date().getTime());
		param.put("timestamp", timestamp);
		param.put("random", codeNo);
		String token = MD5Tools.encodeByMD5(codeNo);
		param.put("token", token);
		String url_token = MD5Tools.encodeByMD5(mobile + timestamp + codeNo
				+ token);
		param.put("url_token", url_token);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		// Only a success listener is supplied, so the countdown starts only after the server
		// confirms the send.
		request.HttpVolleyRequestPost(Urls.GET_CODE, param, BaseData.class, null,
				successListener_send(), null);

	}

	/**
	 * 获取验证码成功
	 * 
	 * @return
	 */
	private Response.Listener<BaseData> successListener_send() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// Clears any old code and makes the field editable before the countdown starts.
				forget_code.setText("");
				forget_code.setFocusable(true);
				forget_code.setFocusableInTouchMode(true);
				// 99 seconds total with a tick each second; the button stays locked for that
				// period.
				tc = new TimeCount(99000, 1000);
				tc.start();
				Toast.makeText(ForgetActivity.this, "验证码发送成功请注意接收", Toast.LENGTH_SHORT).show();

			}
		};
	}

	/**
	 * 计时器
	 */
	public class TimeCount extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive {@link #onTick(long)}
		 *            callbacks.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * 计时中
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Disables the button on every tick and shows whole seconds left by integer division,
			// e.g. 45300 ms shows "45秒".
			forget_send.setClickable(false);
			forget_send.setText(millisUntilFinished / 1000 + "秒");
		}

		/**
		 * 计时完成
		 */
		@Override
		public void onFinish() {
			// This exact label is the expiry marker compared in canModifyPsw, so both strings must
			// change together.
			forget_send.setText("重新发送");
			forget_send.setClickable(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it does not keep updating the button after the activity is
		// destroyed.
		if (tc != null) {
			tc.cancel();
		}
	}

	/**
	 * 修改密码请求
	 */
	private void modifyPasswordRequest() {
		// The password is sent as the MD5 of its trimmed text, together with the trimmed phone and
		// code.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", forget_phone.getText().toString().trim());
		param.put("password",
				MD5Tools.encodeByMD5(forget_pass.getText().toString().trim()));
		param.put("code", forget_code.getText().toString().trim());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		request.HttpVolleyRequestPost(Urls.FORGET, param, BaseData.class, null,
				successListener(), null);
		// On failure, a generic toast is followed by the server error text via ErrorUtils; empty
		// data is ignored.
		request.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {

			@Override
			public void OnFailData(String error) {
				Toast.makeText(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
				ErrorUtils.showErrorMsg(getApplicationContext(), error);
			}

			@Override
			public void OnEmptyData() {
			}
		});
	}

	/**
	 * 请求成功
	 * 
	 * @return
	 */
	private Response.Listener<BaseData> successListener() {

		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// Uses the submit button only to reach the window, and centres the full-screen
				// popup vertically.
				forget_dig.showAtLocation((View) findViewById(R.id.over),
						Gravity.CENTER_VERTICAL, 0, 0);
			}
		};
	}

	/**
	 * 判断能否修改密码
	 */
	private void canModifyPsw() {
		// Checks run in a fixed order. The first failure shows its toast and stops, and the
		// request is sent only when all pass.
		String phoneNumber = forget_phone.getText().toString().trim();
		String verifCode = forget_code.getText().toString().trim();
		String passwordFirst = forget_pass.getText().toString().trim();
		String passwordSecond = forget_confirm.getText().toString().trim();
		String telRegex = "^(1([34578][0-9]))\\d{8}$";
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!phoneNumber.matches(telRegex)) {
			Toast.makeText(getApplicationContext(), "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(verifCode)) {
			Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if (forget_send.getText().toString().equals("重新发送")) {
			Toast.makeText(getApplicationContext(), "验证码已过期,请重新获取", Toast.LENGTH_SHORT).show();
			forget_code.setText("");
		} else if (TextUtils.isEmpty(passwordFirst)) {
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (passwordFirst.length() > 12 || passwordFirst.length() < 6) {
			Toast.makeText(getApplicationContext(), "密码长度限制6-12位", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passwordSecond)) {
			Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!passwordFirst.equals(passwordSecond)) {
			Toast.makeText(getApplicationContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			modifyPasswordRequest();
		}
	}
}
