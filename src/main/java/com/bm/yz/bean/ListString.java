/*
 * A general id-and-name list item, with extra fields for interest, province name and year.
 */
package com.bm.yz.bean;

/**
 * 列表项：年份、学院、学校、省市、兴趣等
 */
public class ListString {

	public String id;
	public String name;
	public String interest;
	public String proName;
	public String year;
}
