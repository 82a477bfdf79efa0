/*
 * Wraps one private SharedPreferences file, named by Constant.USER_SP and opened through the
 * application context, behind a lazily created shared instance. Every write opens an editor and
 * calls commit, so the value is written synchronously before the method returns. The logged-in
 * user's profile is stored under separate string keys by saveUserInfo, read back one key at a time
 * by the getters, and blanked by cancellation. Missing string keys read as an empty string and
 * missing boolean keys as false.
 */
package com.bm.yz.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.bm.yz.YzApplication;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.constant.Constant;

import java.util.ArrayList;
import java.util.Set;

public class SharedPreferencesUtils {
	static SharedPreferencesUtils instance;
	private SharedPreferences agPreferences;
	/**
	 * Taken from the application object, so the preferences do not depend on any one activity
	 * being alive.
	 */
	private Context mContext = YzApplication.getInstance();

	public SharedPreferencesUtils() {
		agPreferences = mContext.getSharedPreferences(Constant.USER_SP, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two threads calling it first cannot build two instances; the public
	 * constructor can still make more instances over the same file.
	 */
	public static synchronized SharedPreferencesUtils getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesUtils();
		}
		return instance;
	}

	/**
	 * 保存全局信息
	 * 
	 * @param key
	 *            对应关键字
	 * @param infoContent
	 *            信息
	 */
	public void saveInfo(String key, String infoContent) {
		SharedPreferences.Editor editor = agPreferences.edit();
		editor.putString(key, infoContent);
		// commit reports success as a boolean, which is ignored here.
		editor.commit();
	}

	/**
	 * 获取信息
	 * 
	 * @param key
	 *            对应的关键字
	 * 
	 */
	public String getInfo(String key) {
		// A missing key yields "" rather than null, so callers test for an empty string to detect
		// absence.
		return agPreferences.getString(key, "");
	}

	/**
	 * 保存集合
	 * 
	 * @param key
	 *            对应关键字
	 * @param set
	 *            需要保存的集合
	 */
	public void saveSet(String key, Set<String> set) {
		SharedPreferences.Editor editor = agPreferences.edit();
		editor.putStringSet(key, set);
		editor.commit();
	}

	/**
	 * 获取存储的集合
	 * 
	 * @param key
	 *            对应关键字
	 * 
	 */
	public ArrayList<String> getList(String key) {
		// A null default lets a missing key fall through to an empty list instead of failing.
		Set<String> set = agPreferences.getStringSet(key, null);
		// The result follows the set's iteration order, which need not match the order in which
		// the values were saved.
		ArrayList<String> list = new ArrayList<String>();
		if (set != null) {
			// 得到所有元素
			for (String i : set) {
				list.add(i);
			}
		}
		return list;
	}

	/** 保存用户信息 */
	public void saveUserInfo(UserInfo user) {
		SharedPreferences.Editor editor = agPreferences.edit();
		editor.putString("id", user.id);
		editor.putString("nick", user.nickname);
		editor.putString("name", user.name);
		editor.putString("head", user.head);
		editor.putString("collegeId", user.collegeId);
		editor.putString("schoolId", user.schoolId);
		editor.putString("cityId", user.cityId);
		editor.putString("provinceId", user.provinceId);
		// Status is stored under "infoStatus", the same key getStatus reads.
		editor.putString("infoStatus", user.status);
		editor.putString("sex", user.sex);
		editor.commit();
	}

	/** 注销 */
	public void cancellation() {
		SharedPreferences.Editor editor = agPreferences.edit();
		// Keys are overwritten with "" instead of being removed, so the getters cannot tell a
		// logged-out user from a key that was never set.
		editor.putString("id", "");
		editor.putString("nick", "");
		editor.putString("name", "");
		editor.putString("head", "");
		editor.putString("collegeId", "");
		editor.putString("schoolId", "");
		editor.putString("cityId", "");
		editor.putString("provinceId", "");
		editor.putString("infoStatus", "");
		editor.putString("sex", "");
		// isTask is the only boolean reset on logout.
		editor.putBoolean("isTask", false);
		editor.commit();
	}

	/**
	 * 修改后存储
	 */
	@SuppressLint("CommitPrefEdits")
	public void updateUserInfo(String key, String value) {
		SharedPreferences.Editor editor = agPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getUserId() {
		return agPreferences.getString("id", "");
	}

	public String getNick() {
		return agPreferences.getString("nick", "");
	}

	public String getName() {
		return agPreferences.getString("name", "");
	}

	public String getHead() {
		return agPreferences.getString("head", "");
	}

	public String getCollegeId() {
		return agPreferences.getString("collegeId", "");
	}
	
	public String getSex() {
		return agPreferences.getString("sex", "");
	}

	public String getSchoolId() {
		return agPreferences.getString("schoolId", "");
	}

	public String getCityId() {
		return agPreferences.getString("cityId", "");
	}

	public String getProvinceId() {
		return agPreferences.getString("provinceId", "");
	}

	public String getStatus() {
		return agPreferences.getString("infoStatus", "");
	}

	/**
	 * Works with any key, not only "isTask"; getBoolean reads it back with a default of false.
	 */
	public void setBoolean(String key, boolean isTask) {
		SharedPreferences.Editor editor = agPreferences.edit();
		editor.putBoolean(key, isTask);
		editor.commit();
	}

	public boolean getBoolean(String key) {
		return agPreferences.getBoolean(key, false);
	}

}
