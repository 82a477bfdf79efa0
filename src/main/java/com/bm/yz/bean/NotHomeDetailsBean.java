/*
 * Notice details: title, text, time and picture as strings.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 公告详情
 */
public class NotHomeDetailsBean implements Serializable {

	public String title;
	public String content;
	public String time;
	public String picture;
}
