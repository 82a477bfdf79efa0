/*
 * One bar in the show section: id, short name, title and description.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 秀吧：一个吧
 */
public class ShowBarBean implements Serializable {

	public String id;
	/** 左侧色块上的简称 */
	public String shortName;
	public String title;
	public String content;
}
