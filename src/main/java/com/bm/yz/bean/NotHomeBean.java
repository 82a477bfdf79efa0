/*
 * One notice in the list: id, text, time and picture, all strings.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 公告列表的一条
 */
public class NotHomeBean implements Serializable {

	public String id;
	public String content;
	public String time;
	public String picture;
}
