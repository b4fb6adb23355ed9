/*
 * Holds one seal's details as a serializable bean: a numeric type with its display text, an id, a
 * name, a source code, a default flag, a creation date and the seal image. The fields are public
 * and can also be reached through getters and setters that only read and write them.
 */
package com.nordenor.sign.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserInfoSeal implements Serializable{

	/**
	 * The same type is also stored as text in sealTypeText, and nothing here keeps the two in
	 * step.
	 */
	public int sealType;  //印章类型
	public String sealTypeText;  //印章类型
	
public	String sealId;
	
	/**
	 * Transient, so serialization skips the image and a deserialized copy has a null bitmap until
	 * setSealBit is called again.
	 */
	public transient Bitmap sealBit;
	
	public String sealName;
	public int sealSource;
	public boolean sealDefault;
	
	public Bitmap getSealBit() {
		return sealBit;
	}
	public void setSealBit(Bitmap sealBit) {
		this.sealBit = sealBit;
	}
	public int getSealType() {
		return sealType;
	}
	public void setSealType(int sealType) {
		this.sealType = sealType;
	}
	public String getSealTypeText() {
		return sealTypeText;
	}
	public void setSealTypeText(String sealTypeText) {
		this.sealTypeText = sealTypeText;
	}
	public String getSealId() {
		return sealId;
	}
	public void setSealId(String sealId) {
		this.sealId = sealId;
	}
	public String getSealName() {
		return sealName;
	}
	public void setSealName(String sealName) {
		this.sealName = sealName;
	}
	public int getSealSource() {
		return sealSource;
	}
	public void setSealSource(int sealSource) {
		this.sealSource = sealSource;
	}
	public boolean isSealDefault() {
		return sealDefault;
	}
	public void setSealDefault(boolean sealDefault) {
		this.sealDefault = sealDefault;
	}
	public String createDate;  //创建时间
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
}
