/*
 * Runs the login screen: it checks the phone and password fields, posts the phone and an MD5 hash
 * of the password to the login URL, and on a response with data stores the login state and user
 * info in shared preferences. It then logs into the Easemob chat server with "easemob_" plus the
 * stored user id and the same hash. When that succeeds it loads groups and conversations, builds
 * the contact map, stores it in memory and in the database, and opens MainActivity. The remember
 * flag is restored from preferences when the view is built, toggled by clicks, and read only when
 * a login response arrives.
 */
package com.bm.yz.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.ForgetActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.User;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.db.UserDao;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.MD5Tools;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Constant;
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

/**
 * 登录
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept across onCreateView calls so the layout is inflated once and reused.
	 */
	private View view;
	private EditText phone, passw;
	private Button login;
	private TextView forget;
	/**
	 * Starts from the saved "isRember" preference, flips on each tap of the remember row, and is
	 * saved only after a login succeeds.
	 */
	private boolean isRememberPsw;
	/**记住密码*/
	private LinearLayout ll_remember_psw;
	private ImageView login_checkbox;
	/**
	 * Lives as long as this fragment instance, so phones from earlier logins in it stay in the
	 * set.
	 */
	private Set<String> phones = new HashSet<String>();
	private List<String> savedPhones = new  ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view may still be attached to its old container, and Android lets a view have
		// only one parent, so it is detached before being returned.
		if (view == null) {
			view = inflater.inflate(R.layout.fg_login, container, false);
			initView();
		}else {
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(view);
			}
		}
		return view;
	}

	private void initView() {
		phone = (EditText) view.findViewById(R.id.phone);
		passw = (EditText) view.findViewById(R.id.passw);
		ll_remember_psw = (LinearLayout) view.findViewById(R.id.ll_remember_psw);
		login_checkbox  = (ImageView) view.findViewById(R.id.iv_remember_psw_checkbox);
		login = (Button) view.findViewById(R.id.login);
		forget = (TextView) view.findViewById(R.id.forget);
		ll_remember_psw.setOnClickListener(this);
		login.setOnClickListener(this);
		forget.setOnClickListener(this);
		isRememberPassWord();
	}

	/**
	 * The fields are assigned in initView, so this must be called after onCreateView has run.
	 */
	public void setAccount(String account,String pass) {
		phone.setText(account);
		passw.setText(pass);
	}
	/**
	 * 判断是否记住密码
	 * */
	private void isRememberPassWord() {
		// Only the exact string "true" restores the checked state; the saved phone is filled in
		// with the cursor placed after its last digit.
		if (SharedPreferencesUtils.getInstance().getInfo("isRember").equals("true")) {
			isRememberPsw = true;
			login_checkbox.setImageResource(R.mipmap.ic_rb_check);
			String phoneNumber = SharedPreferencesUtils.getInstance().getInfo("Phone");
			if (!TextUtils.isEmpty(phoneNumber)) {
				phone.setText(phoneNumber);
				phone.setSelection(phoneNumber.length());
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_remember_psw:
			//是否记住密码
			isRememberPsw=!isRememberPsw;
			if (isRememberPsw) {
				login_checkbox.setImageResource(R.mipmap.ic_rb_check);
			}else {
				login_checkbox.setImageResource(R.mipmap.ic_rb_uncheck);
			}
			break;
		case R.id.forget:
			//忘记密码
			Intent forIntent = new Intent(getActivity(), ForgetActivity.class);
			startActivity(forIntent);
			break;
		case R.id.login:
			//登陆
			if (canLogin()) {
				login();
			}
			break;

		}
	}
	
	/**判断输入是否合法*/
	private boolean canLogin() {
		boolean res = false;
		// Matches 11 digits: a 1, then 3, 4, 5, 7 or 8, then any digit, then eight more;
		// "13812345678" passes and "12812345678" fails on its second digit.
		String telRegex = "^(1([34578][0-9]))\\d{8}$";

		// Checks run in order (both empty, phone empty, phone format, password empty) and the
		// first failure shows its toast and leaves res false; the format test uses the untrimmed
		// text, so surrounding spaces make it fail.
		if (TextUtils.isEmpty(phone.getText().toString().trim()) && 
				TextUtils.isEmpty(passw.getText().toString().trim())) {
			Toast.makeText(getActivity().getApplicationContext(), "登录为空请输入您的用户信息", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(phone.getText().toString().trim())){
			Toast.makeText(getActivity().getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}else if(!phone.getText().toString().matches(telRegex)){
    		Toast.makeText(getActivity().getApplicationContext(), "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(passw.getText().toString().trim())){
			Toast.makeText(getActivity().getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			res = true;
		}
		
		return res;
	}
	

	private void login() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", phone.getText().toString());
		// The server receives only the MD5 hash, and the same hash later serves as the chat
		// password.
		param.put("password", MD5Tools.encodeByMD5(passw.getText().toString()).trim());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(getActivity());
		request.HttpVolleyRequestPost(Urls.LOGIN, param, BaseData.class,UserInfo.class,
				successListener(), null);
		// The progress dialog opens after the request is queued and is dismissed in the chat login
		// callbacks.
		ScheduleUtils.getInstance().initDialog(getActivity(), "正在登录...");
	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onResponse(BaseData response) {
				// A response whose data is null changes nothing here.
				if (response.data!=null) {
					// 保存已经登陆状态
					SharedPreferencesUtils.getInstance().saveInfo("isLogin", "true");
					YzApplication.isLogin = true;
					// Must come before getUserId below, since the chat user name is built from the
					// user info saved here.
					SharedPreferencesUtils.getInstance().saveUserInfo(response.data.userInfo);
					//记住密码
					if(isRememberPsw){
						SharedPreferencesUtils.getInstance().saveInfo("isRember", "true");
						SharedPreferencesUtils.getInstance().saveInfo("Phone", phone.getText().toString().trim());//记住帐号
						// Both branches store an empty password, so only the phone is ever kept.
						SharedPreferencesUtils.getInstance().saveInfo("PassWord", "");//只记住帐号，不存明文密码
						//记住手机号
						phones.add(phone.getText().toString().trim());
						// The current phone plus saved entries from index 1 onward are written
						// back; the HashSet folds duplicate numbers into one.
						savedPhones = SharedPreferencesUtils.getInstance().getList("userPhone");
						for (int i = 1; i < savedPhones.size(); i++) {
							phones.add(savedPhones.get(i));
						}
						SharedPreferencesUtils.getInstance().saveSet("userPhone", phones);
					}else{
						SharedPreferencesUtils.getInstance().saveInfo("isRember", "false");
						SharedPreferencesUtils.getInstance().saveInfo("PassWord", "");//清空密码
					}
					// 用户登录成功后 ，同时登录 环信系统
					Log.e("ssssss","easemob_"+ SharedPreferencesUtils.getInstance().getUserId());
					// For a stored user id of 42 the chat user name is "easemob_42".
					EasemobLogin("easemob_"+ SharedPreferencesUtils.getInstance().getUserId(), 
							MD5Tools.encodeByMD5(passw.getText().toString()).trim());
					
				}
			}
		};
	}

	private void EasemobLogin(final String username,final String password) {

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(username, password, new EMCallBack() {

			// Saves the chat credentials in the application, then loads chat data and goes to the
			// main screen.
			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名密码
				YzApplication.getInstance().setUserName(username);
				YzApplication.getInstance().setPassword(password);
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
					}
				});
				// Any exception while loading chat data is printed and swallowed, so the user
				// still reaches the main screen.
				try {
					//每次进行登录之后需加载群聊和联系人列表
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// 更新当前用户的nickname
					boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick( 
							SharedPreferencesUtils.getInstance().getNick());
					EMChatManager.getInstance().getCurrentUser().toString();
					if (!updatenick) {
						EMLog.e("LoginActivity", "update current user nick fail");
					}
					Logger.e("LoginActivitywowowowo", updatenick+"   "+EMChatManager.getInstance().getCurrentUser().toString());
					// 获取好友username
					List<String> usernames = EMContactManager.getInstance().getContactUserNames();
					EMLog.d("roster", "contacts size: " + usernames.size());
					// Keyed by user name, so the two fixed entries added below replace any contact
					// with the same name.
					Map<String, User> userlist = new HashMap<String, User>();
					for (String username : usernames) {
						User user = new User();
						user.setUsername(username);
						// A new User has no nick set here, so its header comes from the user name.
						setUserHearder(username, user);
						userlist.put(username, user);
					}
					// 添加user"申请与通知"
					User newFriends = new User();
					newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
					newFriends.setNick("申请与通知");
					newFriends.setHeader("");
					userlist.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
					// 添加"群聊"
					User groupUser = new User();
					groupUser.setUsername(Constant.GROUP_USERNAME);
					groupUser.setNick("群聊");
					groupUser.setHeader("");
					userlist.put(Constant.GROUP_USERNAME, groupUser);
					
					// 存入内存
					YzApplication.getInstance().setContactList(userlist);
					// 存入db
					UserDao dao = new UserDao(getActivity());
					// The values are copied into a list because the DAO takes a List.
					List<User> users = new ArrayList<User>(userlist.values());
					dao.saveContactList(users);
					//获取群聊列表
					EMGroupManager.getInstance().getGroupsFromServer(); 
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 进入主页面
				gotoMain();
				ScheduleUtils.getInstance().dismiss();
			}

			@Override
			public void onProgress(int progress, String status) {
				
			}

			@Override
			public void onError(int code, final String message) {
				// The dialog and toast are posted to the UI thread through the host activity.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						ScheduleUtils.getInstance().dismiss();
						Toast.makeText(getActivity().getApplicationContext(), "登录失败: " + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Sets the index letter used to group contacts: the nick if present, else the user name; the
	 * new-friends entry gets an empty header and a leading digit gives "#". Otherwise the first
	 * character's pinyin initial is upper-cased, so "zhang" gives "Z", and anything outside a to z
	 * becomes "#". The chosen name must be non-empty, because charAt(0) is read.
	 */
	@SuppressLint("DefaultLocale")
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals(Constant.NEW_FRIENDS_USERNAME)) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target
					.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
	
	private void gotoMain() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		startActivity(intent);
		// Finishing the host activity keeps the back button from returning to the login screen.
		getActivity().finish();
	}
	
}
