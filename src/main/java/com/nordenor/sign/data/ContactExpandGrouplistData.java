/*
 * Serializable group entry for an expandable contact list: a text, a bitmap and the list of child
 * entries shown under the group.
 */
package com.nordenor.sign.data;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

public class ContactExpandGrouplistData implements Serializable {
	private String        rightText;
	private Bitmap        leftImg;
	/**
	 * Holds the caller's list reference as given, with no copy.
	 */
	private List<ContactExpandlistData> contactExpandlistDatas;
	
	public List<ContactExpandlistData> getContactExpandlistDatas() {
		return contactExpandlistDatas;
	}
	public void setContactExpandlistDatas(
			List<ContactExpandlistData> contactExpandlistDatas) {
		this.contactExpandlistDatas = contactExpandlistDatas;
	}
	public Bitmap getLeftImg() {
		return leftImg;
	}
	public void setLeftImg(Bitmap leftImg) {
		this.leftImg = leftImg;
	}
	public String getRightText() {
		return rightText;
	}
	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	
}
