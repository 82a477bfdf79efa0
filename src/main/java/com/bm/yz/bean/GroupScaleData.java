/*
 * A selectable group size: its id and a member count shown as text.
 */
package com.bm.yz.bean;

/**
 * 群规模：可选的群人数上限
 */
public class GroupScaleData {

	public String scaleId;
	public String scaleNum;
}
