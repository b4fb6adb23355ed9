/*
 * Pairs one main file type with a list of sub-type strings. The fields are public, so the getters
 * and setters are optional.
 */
package com.nordenor.sign.data;

import java.io.Serializable;
import java.util.List;

public class ContractCreatFileTypeBean implements  Serializable{
	public String fileMainType ;
	public List<String> fileChileType ;
	public String getFileMainType() {
		return fileMainType;
	}
	public void setFileMainType(String fileMainType) {
		this.fileMainType = fileMainType;
	}
	public List<String> getFileChileType() {
		return fileChileType;
	}
	public void setFileChileType(List<String> fileChileType) {
		this.fileChileType = fileChileType;
	}
	 
}
