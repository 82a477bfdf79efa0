/*
 * One photo in an album: a numeric id and a file path, both fixed at construction.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class PhotoItem implements Serializable {

	private int photoID;
	private String path;

	public PhotoItem(int photoID, String path) {
		this.photoID = photoID;
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
