/*
 * Logs a user in with a phone number and password. It then signs the same account in to the
 * Easemob chat service and opens MainActivity. The form is filled from intent extras, or else from
 * phone and password values saved in SharedPreferences. The login button runs canLogin() before
 * login(), but an intent with "from" equal to 211 goes straight to login(). A successful server
 * response stores the user info, saves or clears the remembered password, and starts EasemobLogin.
 * EasemobLogin's success callback fills the contact list, then calls gotoMain and closes the
 * progress dialog.
 */
package com.bm.yz.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.bm.yz.bean.User;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.db.UserDao;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.MD5Tools;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("DefaultLocale")
public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView login_back, login_checkbox;
	private TextView login_center, forget, login_right;
	private EditText phone, passw;
	private Button login;
	private String phone_reg, password_reg;
	/**
	 * The "from" intent extra, or -1 when it is absent. initView compares it with 211 to decide
	 * whether to log in at once.
	 */
	private int from;

	// 定义一个boolean值，用来判断是否记住密码，默认为false
	private boolean isRememberPsw = false;

	/**
	 * Phones gathered for the "userPhone" preference. Being a HashSet, a repeated number is kept
	 * only once and the order of entries is lost.
	 */
	private Set<String> phones = new HashSet<String>();

	/**
	 * Replaced by the stored "userPhone" list each time a successful login has remember-password
	 * turned on.
	 */
	private List<String> savedPhones = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_login);
		initView();
	}
	
	private void initView(){
		// Extras supplied by the launching screen. When set, they take precedence over the saved
		// credentials.
		phone_reg = getIntent().getStringExtra("phone");
		password_reg = getIntent().getStringExtra("password");
		from = getIntent().getIntExtra("from", -1);
		login_center = (TextView) findViewById(R.id.tv_center);
		login_center.setText(R.string.login);
		
		//右边
		login_right = (TextView) findViewById(R.id.tv_right);
		login_right.setText(R.string.re);
		login_right.setOnClickListener(this);
		
		login_right.setVisibility(View.VISIBLE);
		login_back = (ImageView) findViewById(R.id.ibt_top_back);
		login_back.setVisibility(View.VISIBLE);
		login_back.setImageResource(R.mipmap.back_login);

		// 登陆
		login = (Button) findViewById(R.id.login);

		// 忘记密码
		forget = (TextView) findViewById(R.id.forget);

		login_checkbox = (ImageView) findViewById(R.id.iv_remember_psw_checkbox);

		// 输入手机号码
		phone = (EditText) findViewById(R.id.phone);

		// 输入密码
		passw = (EditText) findViewById(R.id.passw);

		if (!TextUtils.isEmpty(phone_reg))
		{
			phone.setText(phone_reg);
		}

		if (!TextUtils.isEmpty(password_reg))
		{
			passw.setText(password_reg);
		}

		forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 返回
		login_back.setOnClickListener(this);
		// 登陆
		login.setOnClickListener(this);
		// 忘记密码
		forget.setOnClickListener(this);
		// 记住密码
		login_checkbox.setOnClickListener(this);

		// 来源为211时直接登录，否则读取记住的密码
		if (from == 211){
			// This path skips canLogin(), so whatever the extras put into the fields is sent
			// without the format checks.
			login();
		}else{
			isRememberPassWord();
		}
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 返回键
			case R.id.ibt_top_back:
				finish();
				break;

			// 记住密码
			case R.id.iv_remember_psw_checkbox:
				// Only the in-memory flag and the icon change here. Nothing is saved until a login
				// succeeds and the response listener reads this flag.
				isRememberPsw = !(isRememberPsw);
				if (isRememberPsw)
				{
					login_checkbox.setImageResource(R.mipmap.xuanze);
				}
				else
				{
					login_checkbox.setImageResource(R.mipmap.weixuanze);
				}
				break;

			// 忘记密码
			case R.id.forget:
				Intent forIntent = new Intent(this,ForgetActivity.class);
				startActivity(forIntent);
				break;

			// 登陆
			case R.id.login:
				// 判断是否登陆
				if (canLogin())
				{
					login();
				}
				break;
			case R.id.tv_right:
				Intent intent = new Intent(this,RegisterActivity.class);
				startActivity(intent);
				break;
		}
	}

	//判断是否有存储的密码
	private void isRememberPassWord()
	{
		// 获得之前存储的信息
		String phoneNumber = SharedPreferencesUtils.getInstance().getInfo("Phone");
		String password = SharedPreferencesUtils.getInstance().getInfo("PassWord");

		// 若之前点击“记住密码”则将上次输入获取到
		if(TextUtils.isEmpty(phone_reg)){
			// Saved values are used only when no phone came in through the intent. The password is
			// filled only when a phone was also saved, and in that case the checkbox is shown as
			// checked.
			if (!TextUtils.isEmpty(phoneNumber))
			{
				phone.setText(phoneNumber);
				phone.setSelection(phoneNumber.length());
				if (!TextUtils.isEmpty(password))
				{
					passw.setText(password);
					passw.setSelection(password.length());
					isRememberPsw = true;
					login_checkbox.setImageResource(R.mipmap.xuanze);
				}
			}
		}
	}

	/**
	 * 判断是否可以登陆
	 */
	private boolean canLogin()
	{
		boolean flag = false;
		// Matches 11 digits that start with 1, then one of 3/4/5/7/8, then any digit. For example,
		// "13812345678" passes but "12812345678" fails. The empty checks use trimmed text, while
		// this match uses the raw text, so a number with surrounding spaces is rejected here.
		String telRegex = "^(1([34578][0-9]))\\d{8}$";

		if ((TextUtils.isEmpty(phone.getText().toString().trim())) && (TextUtils.isEmpty(passw.getText().toString().trim())))
		{
			Toast.makeText(getApplicationContext(), "登录为空请输入您的用户信息", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(phone.getText().toString().trim()))
		{
			Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (!phone.getText().toString().matches(telRegex))
		{
			Toast.makeText(getApplicationContext(), "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(passw.getText().toString().trim()))
		{
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
		}
		else
		{
			flag = true;
		}
		return flag;
	}

	/**
	 * The phone is sent as typed, and the password is sent as its MD5 hash. The progress dialog
	 * opens right after the request is queued and is closed by EasemobLogin's callbacks.
	 */
	private void login(){
		HashMap<String,String> param = new HashMap<String, String>();

		param.put("mobile",phone.getText().toString());
		param.put("password",MD5Tools.encodeByMD5(passw.getText().toString()).trim());

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.LOGIN,param,BaseData.class,UserInfo.class,successListenen(),null);
		ScheduleUtils.getInstance().initDialog(this,"正在提交...");
	}

	private Response.Listener<BaseData> successListenen(){
		return new Response.Listener<BaseData>()
		{
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onResponse(BaseData response)
			{
				// A response whose data is null leaves the user on this screen.
				if(response.data!=null){
					YzApplication.isLogin = true;
					SharedPreferencesUtils.getInstance().saveUserInfo(response.data.userInfo);

					// With remember on, the Phone and PassWord keys are saved and the number is
					// added to the "userPhone" set. Entries from the stored list are merged
					// starting at index 1, and the result is written back.
					if (isRememberPsw)
					{
						SharedPreferencesUtils.getInstance().saveInfo("Phone",phone.getText().toString().trim());
						SharedPreferencesUtils.getInstance().saveInfo("PassWord", passw.getText().toString().trim());

						phones.add(phone.getText().toString().trim());
						savedPhones = SharedPreferencesUtils.getInstance().getList("userPhone");
						for (int i = 1; i < savedPhones.size(); i++)
						{
							phones.add(savedPhones.get(i));
						}
						SharedPreferencesUtils.getInstance().saveSet("userPhone",phones);
					}
					else
					{
						// Only the password is cleared. "Phone" keeps its old value, so the next
						// visit fills the number but leaves the password empty.
						SharedPreferencesUtils.getInstance().saveInfo("PassWord", "");
					}

					// The chat username is "easemob_" followed by getUserId(), which is read only
					// after saveUserInfo has stored this response's user info.
					EasemobLogin("easemob_" + SharedPreferencesUtils.getInstance().getUserId(), MD5Tools.encodeByMD5(passw.getText().toString()).trim());

				}
			}
		};
	}

	private void gotoMain(){
		Intent intent = new Intent(getApplicationContext(),MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Callbacks come from EMChatManager. onError shows its toast through runOnUiThread.
	 */
	private void EasemobLogin(final String username, final String password)
	{
		EMChatManager.getInstance().login(username, password, new EMCallBack()
		{
			@Override
			public void onSuccess()
			{
				// The chat credentials are stored on the application object before the contact
				// data is loaded.
				YzApplication.getInstance().setUserName(username);
				YzApplication.getInstance().setPassword(password);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
					}

				});

				try
				{
					// Any exception in this block is caught and printed. The code after the catch
					// still calls gotoMain and dismiss, so a failed contact sync does not stop the
					// user from reaching the main screen.
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(SharedPreferencesUtils.getInstance().getNick());
					EMChatManager.getInstance().getCurrentUser().toString();
					if (!updatenick)
					{
						EMLog.e("LoginActivity", "update current user nick fail");
					}
					Logger.e("LoginActivitywowowowo", updatenick + "   " + EMChatManager.getInstance().getCurrentUser().toString());
					List<String> usernames = EMContactManager.getInstance().getContactUserNames();
					EMLog.d("roster", "contacts size: " + usernames.size());
					// Contacts are keyed by username. The two entries added below use the fixed
					// keys "item_new_friends" and "item_groups", and a contact with the same name
					// would be overwritten by them.
					Map<String, User> userlist = new HashMap<>();
					for (String username : usernames)
					{
						User user = new User();
						user.setUsername(username);
						setUserHearder(username, user);
						userlist.put(username, user);
					}
					// 添加user"申请与通知"
					User newFriends = new User();
					newFriends.setUsername("item_new_friends");
					newFriends.setNick("申请与通知");
					newFriends.setHeader("");
					userlist.put("item_new_friends", newFriends);
					// 添加"群聊"
					User groupUser = new User();
					groupUser.setUsername("item_groups");
					groupUser.setNick("群聊");
					groupUser.setHeader("");
					userlist.put("item_groups", groupUser);

					// 存入内存
					YzApplication.getInstance().setContactList(userlist);
					// 存入db
					UserDao dao = new UserDao(LoginActivity.this);
					// The same map is kept in memory on the application and saved through UserDao.
					List<User> users = new ArrayList<User>(userlist.values());
					dao.saveContactList(users);

					EMGroupManager.getInstance().getGroupsFromServer();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// MainActivity is started, and this activity finishes before the progress dialog
				// is dismissed.
				gotoMain();
				ScheduleUtils.getInstance().dismiss();
			}

			@Override
			public void onProgress(int progress, String status)
			{

			}

			@Override
			public void onError(final int code, final String message)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{

						ScheduleUtils.getInstance().dismiss();
						Toast.makeText(getApplicationContext(), "登录失败: " + message, Toast.LENGTH_SHORT).show();
					}
				});

			}
		});
	}

	/**
	 * 设置hearder属性
	 */
	@SuppressLint("DefaultLocale")
	protected void setUserHearder(String username, User user)
	{
		// The nick is preferred over the username. Contacts built in EasemobLogin have no nick
		// set, so their username is used.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick()))
		{
			headerName = user.getNick();
		}
		else
		{
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends"))
		{
			user.setHeader("");
		}
		else if (Character.isDigit(headerName.charAt(0)))
		{
			// A name starting with a digit goes under "#". For example, "123abc" gets "#".
			user.setHeader("#");
		}
		else
		{
			// Takes the first letter of the HanziToPinyin target for the first character and
			// upper-cases it. Anything that is not a–z after lower-casing falls back to "#".
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z')
			{
				user.setHeader("#");
			}
		}
	}
}
