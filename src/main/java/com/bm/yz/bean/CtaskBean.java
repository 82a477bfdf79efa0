package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 用户当前发布的任务，task_id 为空表示没有
 */
public class CtaskBean implements Serializable {

	/**
	 * Check task_id for empty before reading task_status.
	 */
	public String task_id;
	/** 同 TaskBean.status */
	public int task_status;
}
