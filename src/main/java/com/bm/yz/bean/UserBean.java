/*
 * Holds only a user's head image URL, as shown by PresentPhotoAdapter.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 礼品详情页图片栏中的用户
 */
public class UserBean implements Serializable {

	public String head;
}
