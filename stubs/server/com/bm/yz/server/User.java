// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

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

	public transient String password;
}
