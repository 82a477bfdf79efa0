/*
 * Application-wide setup and shared state. onCreate configures the HTTP request manager, the image
 * loader and a JSON disk cache. It then initializes the Easemob chat SDK in the main process only,
 * downloads filter words into shared preferences, writes the feed toggle and starts Fresco. Login
 * state lives here as well. The user name and password are cached in fields and persisted in
 * default SharedPreferences, and the contact map is loaded lazily from UserDao. The network-image
 * helpers check ImageCache before using the loader. mylogout posts a logout request, and only its
 * success response runs logout(), which ends the chat session, closes the database and clears the
 * stored password and contacts.
 */
package com.bm.yz;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.bm.yz.activity.ChatActivity;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.User;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.cache.DataCache;
import com.bm.yz.db.DbOpenHelper;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.db.UserDao;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.http.RequestManager;
import com.bm.yz.receiver.CallReceiver;
import com.bm.yz.utils.CommonUtils;
import com.bm.yz.utils.ImageCache;
import com.bm.yz.utils.ImageUtils;
import com.bm.yz.utils.PreferenceUtils;
import com.bm.yz.constant.Urls;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YzApplication extends Application {

	/**
	 * Set in onCreate. Anonymous listeners, preference access and UserDao all use it, so these
	 * must not run before onCreate.
	 */
	public static Context applicationContext;
	/**
	 * Set by both the constructor and onCreate, so it normally points to the framework-created
	 * Application.
	 */
	static YzApplication instance;
	public final String PREF_USERNAME = "username";
	// 是否开启日志，调试工具
	public static final boolean isDebug = true;
	/**
	 * Divisor applied to the memory class in initImageLoader. At 1, a 64 MB memory class gives a
	 * 64 MB loader memory cache.
	 */
	private static final int RATE = 1;
	public static String currentUserNick = "";
	/**
	 * Read by the notification-click handler and by mylogout. Nothing in this class sets it to
	 * true.
	 */
	public static boolean isLogin = false;
	/**
	 * userName and password are lazy caches of the preference values. null means "not read yet".
	 */
	private String userName = null;
	private String password = null;

	private static final String PREF_PWD = "pwd";
	public DataCache dataCache;// 缓存

	/**
	 * null means not loaded. getContactList retries loading while it stays null.
	 */
	private Map<String, User> contactList;

	/**
	 * Filled by addActivity and finished all together in exit. Nothing here removes entries.
	 */
	public List<Activity> activityList = new ArrayList<Activity>();// 关闭应用

	public YzApplication() {
		instance = this;
	}

	public static synchronized YzApplication getInstance() {
		if (instance == null) {
			instance = new YzApplication();
		}
		return instance;
	}

	/**
	 * 图片加载三方框架
	 */
	public ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		// applicationContext and instance are assigned before init and onInit, because both depend
		// on them.
		super.onCreate();
		applicationContext = this;
		instance = this;
		init();
		// 初始化环信
		onInit();
		// 初始化过滤词
		getFiltList();
		// 初始化朋友圈开关
		initToggle();
		// 初始化 Fresco
		Fresco.initialize(this);
	}

	private void initToggle() {
		// Runs on every start, so any stored toggle value is reset to "1".
		SharedPreferencesUtils.getInstance().saveInfo("togglestatus", "1");
	}

	/** 添加Activity到容器中 **/
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 遍历关闭所有Activity **/
	public void exit() {
		try {
			// Each tracked activity is finished, and then System.exit ends the whole process.
			for (Activity activity : activityList) {
				activity.finish();
			}
			System.exit(0);
		} catch (Exception e) {

		}
	}

	/**
	 * 初始化环信
	 */
	private void onInit() {
		final int pid = android.os.Process.myPid();
		// getAppName returns null for a process whose name is not an installed package name, such
		// as a secondary process. The SDK is then left uninitialized there.
		String processAppName = getAppName(pid);
		// 查不到当前进程名时不初始化环信SDK
		if (processAppName == null || processAppName.equals("")) {
			return;
		}
		EMChat.getInstance().init(applicationContext);
		EMChat.getInstance().setDebugMode(isDebug);// 打印日志
		Log.d("EMChat Demo", "initialize EMChat SDK");

		// Chat options: invitations are not accepted automatically, the roster is used, and the
		// sound, vibrate and speaker settings come from stored user preferences.
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setAcceptInvitationAlways(false);
		options.setUseRoster(true);
		options.setNotifyBySoundAndVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgNotification());
		options.setNoticeBySound(PreferenceUtils.getInstance(applicationContext).getSettingMsgSound());
		options.setNoticedByVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgVibrate());
		options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext).getSettingMsgSpeaker());
		// 默认在后台也开启消息提醒
		options.setShowNotificationInBackgroud(true);

		// 设置通知消息点击时，跳转的intent为自定义的intent
		options.setOnNotificationClickListener(getNotificationClickListener());
		// 设置收到消息时的提示信息
		options.setNotifyText(getMessageNotifyListener());

		// 添加连接状态监听
		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());

		// 注册来电广播接收者
		IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingVoiceCallBroadcastAction());
		// The receiver is registered on the application context, so incoming voice-call broadcasts
		// reach it as long as the process lives.
		CallReceiver callReceiver = new CallReceiver();
		registerReceiver(callReceiver, callFilter);
	}

	/** 初始化请求 **/
	private void init() {
		RequestManager.init(this);
		initImageLoader();
		// JSON responses are cached on external storage under /yz/json/.
		String catchPath = Environment.getExternalStorageDirectory() + "/yz/json/";
		dataCache = DataCache.get(new File(catchPath));
	}

	public DataCache getCache() {
		return dataCache;
	}

	// =========================================================图片加载===========================================
	/** 设置网络图片，头像设置默认图片 **/
	public void setDelfaltNetworkImage(String url, ImageView imageView) {
		// A bitmap already in ImageCache is shown directly after cancelling any pending loader
		// task for this view, so a late download cannot overwrite it. Otherwise the loader is
		// created if needed and the URL is recorded in ImageCache.
		if (ImageCache.getInstance().getBitmapByPath(url) != null) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageBitmap(ImageCache.getInstance().getBitmapByPath(url));
		} else {
			if (mImageLoader == null) {
				initImageLoader();
			}
			mImageLoader.displayImage(url, imageView, ImageUtils.getDelOptions());
			ImageCache.getInstance().addBitmapToCache(url);
		}
	}

	/** 设置网络图片，头像设置圆形图片 **/
	public void setRoundNetworkImage(String url, ImageView imageView) {
		// Same flow as setDelfaltNetworkImage, but it uses the round display options and records
		// the URL as a head image.
		if (ImageCache.getInstance().getBitmapByPath(url) != null) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageBitmap(ImageCache.getInstance().getBitmapByPath(url));
		} else {
			if (mImageLoader == null) {
				initImageLoader();
			}
			mImageLoader.displayImage(url, imageView, ImageUtils.getRudOptions());
			ImageCache.getInstance().addHeadBitmapToCache(url);
		}
	}

	/** 设置网络图片，头像设置圆角图片 **/
	public void setFilletNetworkImage(String url, ImageView imageView) {
		// Unlike the other two helpers, the cached path does not cancel a pending loader task for
		// the view.
		if (ImageCache.getInstance().getBitmapByPath(url) != null) {
			imageView.setImageBitmap(ImageCache.getInstance().getBitmapByPath(url));
		} else {
			if (mImageLoader == null) {
				initImageLoader();
			}
			mImageLoader.displayImage(url, imageView, ImageUtils.getRocOptions());
			ImageCache.getInstance().addHeadBitmapToCache(url);
		}
	}

	private void initImageLoader() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Memory cache size in bytes is memClass MB. For example, 64 becomes 64 * 1024 * 1024 =
		// 67108864.
		int memClass = am.getMemoryClass() / RATE;
		// The loader uses 3 worker threads, a 10 MB disk cache and MD5-hashed file names. It
		// processes tasks LIFO, so the most recently requested images load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY).threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(memClass * 1024 * 1024).diskCacheSize(10 * 1024 * 1024).diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}

	// =========================================================图片加载===========================================

	// =========================================================环信===========================================

	/**
	 * 定义附加消息通知的回调函数
	 */
	protected OnMessageNotifyListener getMessageNotifyListener() {
		// 定制化EMMessage通知栏提示文字
		return new OnMessageNotifyListener() {
			@Override
			// 自定义通知栏标题
			public String onSetNotificationTitle(EMMessage message) {
				return null;
			}

			@Override
			public int onSetSmallIcon(EMMessage message) {
				// 设置小图标
				return 0;
			}

			@Override
			public String onNewMessageNotify(EMMessage message) {
				// 设置状态栏的消息提示，可以根据message的类型做相应提示
				String ticker = CommonUtils.getMessageDigest(message, applicationContext);
				// Text messages have bracketed tokens of 2 or 3 characters replaced. For example,
				// "hi[ab]" becomes "hi[表情]".
				if (message.getType() == EMMessage.Type.TXT) {
					ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
				}

				// The ticker is the sender's user name, a fixed prompt and the digest.
				return message.getUserName() + "你有新的消息:" + ticker;
			}

			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
				// 收到第二条消息后，通知栏的提示
				return null;
			}

		};
	}

	/**
	 * define notification click action
	 */
	protected OnNotificationClickListener getNotificationClickListener() {
		return new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				Intent intent;
				// A user who is not logged in is sent to the login screen, whatever the message.
				if (!isLogin) {
					intent = new Intent(applicationContext, LoginRegistActivty.class);
				} else {
					intent = new Intent(applicationContext, ChatActivity.class);
					EMMessage.ChatType chatType = message.getChatType();
					// Single chats open ChatActivity with chatType 1 and the sender as userId.
					// Every other chat type is treated as a group chat, with chatType 2 and the
					// recipient as groupId.
					if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
						intent.putExtra("userId", message.getFrom());
						intent.putExtra("chatType", 1);
					} else { // 群聊信息
								// message.getTo()为群聊id
						intent.putExtra("groupId", message.getTo());
						intent.putExtra("chatType", 2);
					}
				}
				return intent;
			}

		};
	}

	public void logout() {
		// Ends the chat session and closes the database, then clears the stored password and
		// forgets the contact map. The user name is kept.
		EMChatManager.getInstance().logout();
		DbOpenHelper.getInstance(applicationContext).closeDB();
		setPassword(null);
		setContactList(null);
	}

	/**
	 * 获取内存中好友user list
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		// Loading is attempted only when a user name is known. Until it succeeds, each call
		// returns Collections.emptyMap(), which cannot be modified, and the next call tries again.
		if (getUserName() != null && contactList == null) {
			UserDao dao = new UserDao(applicationContext);
			contactList = dao.getContactList();
		}
		if (contactList == null) {
			return Collections.emptyMap();
		}
		return contactList;
	}

	/**
	 * 保存当前登录用户名
	 */
	public void setUserName(String username) {
		// A null name is ignored. The field changes only if the preference commit succeeds, so
		// memory never runs ahead of storage.
		if (username != null) {
			// 保存用户名
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			if (pref.edit().putString(PREF_USERNAME, username).commit()) {
				userName = username;
			}
		}
	}

	public void setPassword(String pwd) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		// Passing null to putString removes the key, so setPassword(null) during logout clears the
		// stored password.
		if (pref.edit().putString(PREF_PWD, pwd).commit()) {
			password = pwd;
		}
	}

	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		// The first call after a restart reads the persisted name. Later calls return the cached
		// field.
		if (userName == null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			userName = pref.getString(PREF_USERNAME, null);
		}
		return userName;
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		if (password == null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			password = pref.getString(PREF_PWD, null);
		}
		return password;
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 获取当前进程名
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
		PackageManager pm = this.getPackageManager();
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = iterator.next();
			try {
				// Only the entry matching pID is checked. If its processName is not a package
				// name, getApplicationInfo throws, the catch swallows it, and the method returns
				// null.
				if (info.pid == pID) {
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onDisconnected(int error) {
			// Only the conflict code -1014 is acted on. MainActivity is opened with the extra
			// "conflict" set to true.
			if (error == -1014) {
				// 连接冲突，跳转主界面提示
				Intent intent = new Intent(applicationContext, MainActivity.class);
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("conflict", true);
				startActivity(intent);
			} 
		}

		@Override
		public void onConnected() {

		}
	}

	// 将用户id转为环信用户名
	public String installEasemobName(String name) {
		// Adds an 8-character prefix. For example, "42" becomes "easemob_42".
		return "easemob_" + name;
	}

	// 将环信用户名转为用户id
	public String unstallEasemobiName(String name) {
		// Reverses installEasemobName by dropping the first 8 characters, so "easemob_42" becomes
		// "42". A name shorter than 8 characters throws StringIndexOutOfBoundsException.
		return name.substring(8);
	}

	// =========================================================环信===========================================
	// =========================================================过滤词===========================================
	/** 获取过滤词 **/
	private void getFiltList() {
		HashMap<String, String> param = new HashMap<String, String>();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// Posts with no parameters and no error listener, so a failed request leaves the
		// previously saved filter words unchanged.
		request.HttpVolleyRequestPost(Urls.COMMUNICATE_FILTER, param, BaseData.class, String.class, listSuccessListener(), null);
	}

	private Response.Listener<BaseData> listSuccessListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// The list is stored as a set under the key "filers", which drops duplicates and
				// any order.
				if (response.data != null && response.data.list != null) {
					Set<String> filters = new HashSet<String>();
					for (String type : (List<String>) response.data.list) {
						filters.add(type);
					}
					SharedPreferencesUtils.getInstance().saveSet("filers", filters);
				}
			}
		};
	}

	public List<String> getFilers() {
		// Reads back the set saved under "filers" as a list.
		return SharedPreferencesUtils.getInstance().getList("filers");
	}

	// =========================================================过滤词===========================================

	// =========================================================注销===========================================
	public void mylogout() {
		// Nothing is sent unless isLogin is true. The local session is cleared only when the
		// server answers successfully.
		if (isLogin) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
			request.HttpVolleyRequestPost(Urls.LOGOUT, param, BaseData.class, UserInfo.class, successListener_out(), null);
		}
	}

	private Response.Listener<BaseData> successListener_out() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// Local cleanup runs only after a successful response, because no error listener
				// was passed.
				logout();
			}

		};
	}
	// =========================================================注销===========================================
}
