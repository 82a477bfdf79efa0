/*
 * An album: its name, photo count as text, cover image id and path, and the photos it holds. The
 * photo list starts empty, and getBitList returns that same list, so callers add photos through
 * it.
 */
package com.bm.yz.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 */
public class PhotoAibum implements Serializable {

	private String name;
	private String count;
	/** 封面图片的 ID */
	private int bitmap;
	/** 封面图片的路径 */
	private String path;
	/**
	 * Created with the object, so getBitList never returns null.
	 */
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
