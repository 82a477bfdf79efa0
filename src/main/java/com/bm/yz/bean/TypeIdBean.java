/*
 * An activity type: its id and display name as strings.
 */
package com.bm.yz.bean;

/**
 * 活动类型
 */
public class TypeIdBean {

	public String id;
	public String name;
}
