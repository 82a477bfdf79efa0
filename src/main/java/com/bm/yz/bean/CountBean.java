/*
 * New-message counts for activities and tasks, both kept as strings.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 个人中心的新消息数：活动、任务
 */
public class CountBean implements Serializable {

	public String act_count;
	public String task_count;
}
