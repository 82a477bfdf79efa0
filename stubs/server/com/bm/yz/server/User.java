// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

/** A registered user; Gson writes it as the app's userInfo (the password stays out). */
public class User {

	public String id;
	public String nickname;
	public String name = "";
	public String head = "";
	public String sex = "0";
	public String collegeId = "";
	public String schoolId = "";
	public String cityId = "";
	public String provinceId = "";
	public String status = "0";
	public String school = "";
	public String college = "";
	public String isfriend = "0";
	public String word = "";
	public String schoolName = "";
	public String collegeName = "";
	public String specialtyName = "";
	public String mobile;
	/** Profile choices (person/saveInfo): names beside the ids; interests comma-separated. */
	public String provinceName = "";
	public String cityName = "";
	public String interestId = "";
	public String interest = "";
	public String lablesId = "";
	public String lables = "";
	/** Entrance year, as the user search (user/getList) matches it. */
	public String startYear = "";

	public transient String password;
	/** Coins (爱佑币) held, and each change of them, oldest first (Store.changeCoin). */
	public transient int coin;
	public transient List<Store.CoinRecord> coinRecords = new ArrayList<Store.CoinRecord>();
	/** The bound Alipay account and its holder's name, "" while none. */
	public transient String alipay = "";
	public transient String alipayname = "";
	/** The last verification sent (person/cardAuth, person/userAuth), kept for the operator's review. */
	public transient JsonObject auth;
}
