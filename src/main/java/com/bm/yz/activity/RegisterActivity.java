/*
 * Runs the sign-up screen, where the user enters a nickname, phone number, SMS code and a password
 * twice, then ticks the agreement box. Tapping the send button checks the phone number, builds six
 * random digits and posts a signed code request. On success, TimeCount runs a 99-second countdown
 * on that button. Submitting runs a fixed chain of checks and posts the registration with the
 * password MD5-hashed. isFileSelected and the send button's label are the shared state those
 * checks read, and a response carrying data opens LoginActivity with the phone and password.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.MD5Tools;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText register_nickname, register_phone, register_code,
			register_pass, register_confirm;
	private Button register_send, register_commit;
	/**
	 * createCode replaces this with six fresh random digits before each code request.
	 */
	private String code = "123456";
	private ImageView register_checkBox;
	/**
	 * point() toggles this, and registration is refused while it is false.
	 */
	private boolean isFileSelected = false; // 勾选状态
	private TextView register_agreement;
	private ImageView register_back;
	private TextView register_title, register_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to the application-wide activity list.
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_register);
		initview();
		inittitle();
	}

	private void inittitle() {
		register_title = (TextView) findViewById(R.id.tv_center);
		register_title.setText(R.string.re);
		register_right = (TextView) findViewById(R.id.tv_right);
		register_right.setText(R.string.login);
		register_right.setVisibility(View.VISIBLE);
		register_right.setOnClickListener(this);
		register_back = (ImageView) findViewById(R.id.ibt_top_back);
		register_back.setVisibility(View.VISIBLE);
		register_back.setImageResource(R.mipmap.ic_back);
		register_back.setOnClickListener(this);
	}

	private void initview() {
		register_nickname = (EditText) findViewById(R.id.user);
		register_phone = (EditText) findViewById(R.id.phone);
		register_code = (EditText) findViewById(R.id.verif);
		register_send = (Button) findViewById(R.id.verif_b);
		register_send.setOnClickListener(this);
		register_pass = (EditText) findViewById(R.id.passw);
		register_confirm = (EditText) findViewById(R.id.passw_confirm);
		register_checkBox = (ImageView) findViewById(R.id.iv_file_checkBox);
		register_checkBox.setOnClickListener(this);
		register_commit = (Button) findViewById(R.id.re_b);
		register_commit.setOnClickListener(this);
		register_agreement = (TextView) findViewById(R.id.file_agreement);
		register_agreement.setOnClickListener(this);
		register_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String phoneNumber = register_phone.getText().toString().trim();
				// Eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits, so a
				// number starting 12 fails.
				String telRegex = "^(1([34578][0-9]))\\d{8}$";
				// Checks only when focus leaves the field, and only warns; the typed text is kept.
				if (!hasFocus) {
					if (!phoneNumber.matches(telRegex)) {
						Toast.makeText(getApplicationContext(), "请输入正确的手机号",
								Toast.LENGTH_SHORT).show();

					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.verif_b:// 获取验证码
			createCode();
			break;
		case R.id.iv_file_checkBox:// 接受用户协议点击框
			point();
			break;
		case R.id.file_agreement: // 协议
			startActivity(new Intent(RegisterActivity.this,
					UserAgreement.class));
			break;
		case R.id.re_b:// 提交注册
			registRequest();
			break;
		// The login link does the same as back: it only closes this screen.
		case R.id.tv_right:// 登录
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择接受用户协议
	 */
	private void point() {
		isFileSelected = !isFileSelected;
		if (isFileSelected) {
			register_checkBox.setImageResource(R.mipmap.xuanze);
		} else {
			register_checkBox.setImageResource(R.mipmap.weixuanze);
		}
	}

	/**
	 * 产生请求签名用的6位随机数，验证码由服务器生成
	 */
	private void createCode() {
		// The code field is enabled before validation, so it stays enabled even when the phone
		// checks below fail.
		register_code.setEnabled(true);
		String phoneNumber = register_phone.getText().toString().trim();
		String telRegex = "^(1([34578][0-9]))\\d{8}$";

		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!phoneNumber.matches(telRegex)) {
			Toast.makeText(this, "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			// The value is built digit by digit as text, so leading zeros survive; draws 0, 4, 7,
			// 1, 9, 2 give "047192".
			code = "";
			Random rd = new SecureRandom();
			for (int i = 0; i < 6; i++) {
				code += rd.nextInt(10);
			}
			setCode(code);

		}

	}

	/**
	 * 获取验证码请求数据
	 * 
	 * @param code
	 */

	private void setCode(String code) {

		// Signs the code request: token is the MD5 of the random digits, and url_token is the MD5
		// of mobile, timestamp, random digits and token joined in exactly this order, so changing
		// any field or the order changes the signature.
		HashMap<String, String> param = new HashMap<String, String>();
		String mobile = register_phone.getText().toString();
		param.put("mobile", mobile);
		// Milliseconds since the epoch, as decimal text.
		String timestamp = String.valueOf(new Date().getTime());
		param.put("timestamp", timestamp);

		param.put("random", code);
		String token = MD5Tools.encodeByMD5(code);
		param.put("token", token);
		String url_token = MD5Tools.encodeByMD5(mobile + timestamp + code
				+ token);
		param.put("url_token", url_token);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		request.HttpVolleyRequestPost(Urls.GET_CODE, param,
				BaseData.class, null, successListener(), null);

	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				// Clears any earlier entry and makes the field editable before the countdown
				// starts.
				register_code.setText("");
				register_code.setFocusable(true);
				register_code.setFocusableInTouchMode(true);
				// 99 seconds in total, ticking once a second.
				new TimeCount(99000, 1000).start();
				Toast.makeText(RegisterActivity.this, "验证码发送成功请注意接收",
						Toast.LENGTH_SHORT).show();

			}
		};
	}

	/**
	 * The checks run in a fixed order and stop at the first failure with a single toast; the
	 * request is sent only when every check passes.
	 */
	private void registRequest() {
		String nickname = register_nickname.getText().toString().trim();
		String phoneNumber = register_phone.getText().toString().trim();
		String verifCode = register_code.getText().toString();
		String passwFirst = register_pass.getText().toString().trim();
		String passwSecond = register_confirm.getText().toString().trim();
		String telRegex = "^(1([34578][0-9]))\\d{8}$";
		if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(getApplicationContext(), "昵称不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (!phoneNumber.matches(telRegex)) {
			Toast.makeText(getApplicationContext(), "手机号码不正确，请重新输入",
					Toast.LENGTH_SHORT).show();
		}

		else if (TextUtils.isEmpty(verifCode)) {
			Toast.makeText(getApplicationContext(), "验证码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (register_send.getText().toString().equals("重新发送")) {
			Toast.makeText(getApplicationContext(), "验证码已过期",
					Toast.LENGTH_SHORT).show();
			register_code.setText("");
		} else if (TextUtils.isEmpty(passwFirst)) {
			Toast.makeText(getApplicationContext(), "密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (!(passwFirst.length() <= 12 && passwFirst.length() >= 6)) {
			Toast.makeText(getApplicationContext(), "密码长度限制6-12位",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passwSecond)) {
			Toast.makeText(getApplicationContext(), "确认密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (!passwSecond.equals(passwFirst)) {
			Toast.makeText(getApplicationContext(), "两次密码不一致,请重输入",
					Toast.LENGTH_SHORT).show();
		} else if (!isFileSelected) {
			Toast.makeText(getApplicationContext(), "请选择接受用户协议",
					Toast.LENGTH_SHORT).show();
		} else {
			// Shows a progress dialog that the success listener dismisses.
			ScheduleUtils.getInstance().initDialog(this, "正在注册...");
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("nickname", register_nickname.getText().toString().trim());
			param.put("mobile", register_phone.getText().toString().trim());
			// Only the MD5 hash of the trimmed password is posted.
			param.put("password",
					MD5Tools.encodeByMD5(register_pass.getText().toString()
							.trim()));
			param.put("code", register_code.getText().toString().trim());
			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
					this);
			request.HttpVolleyRequestPost(Urls.REGIST, param,
					BaseData.class, null, successListenen(), null);

		}

	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// Acts only when the response carries data, passing the phone and the plain
				// password to LoginActivity as extras with from set to 211.
				if (response.data != null) {
					ScheduleUtils.getInstance().dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.regiseter_success, Toast.LENGTH_SHORT)
							.show();
					Intent loginInetnt = new Intent(RegisterActivity.this,
							LoginActivity.class);
					loginInetnt.putExtra("phone", register_phone.getText()
							.toString().trim());
					loginInetnt.putExtra("password", register_pass.getText()
							.toString().trim());
					loginInetnt.putExtra("from", 211);
					startActivity(loginInetnt);
					// Finishing removes this screen, so back from the login screen does not return
					// here.
					finish();
				}

			}
		};
	}

	/**
	 * 验证码重发倒计时
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Re-enables the button with the resend label, which registRequest reads as an expired
		 * code.
		 */
		@Override
		public void onFinish() {// 计时时间走完结束后的操作
			register_send.setText("重新发送");
			register_send.setBackgroundResource(R.mipmap.up);
			register_send.setClickable(true);

		}

		/**
		 * Integer division drops the fraction, so 45600 ms shows as 45秒; the button stays
		 * unclickable on every tick.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// millisUntilFinished 为剩余毫秒数，按秒显示
			register_send.setClickable(false);
			register_send.setBackgroundResource(R.mipmap.down);
			register_send.setText(millisUntilFinished / 1000 + "秒");

		}
	}

}
