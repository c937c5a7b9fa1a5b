/*
 * Holds one product entry: a string id, two int values for heading and image, a description and a
 * URL. All five are set once in the constructor and are only read afterwards.
 */
package com.braverel.pivot.data.model;

public class MoreData {
	
	private String mProdId;
	
	private int mProdHeading;
	private int mProdImage;
	
	private String mProdDesc;
	private String mProdUrl;
	
	public MoreData(String prodId, int heading, int image, String desc,String url) {
		this.mProdId = prodId;
		this.mProdHeading = heading;
		this.mProdImage = image;
		this.mProdDesc = desc;
		this.mProdUrl = url;
	}
	
	public String getDesc() {
		return this.mProdDesc;
	}
	
	public int getHeading() {
		return this.mProdHeading;
	}
	
	public String getId() {
		return this.mProdId;
	}
	
	public int getImage() {
		return this.mProdImage;
	}
	
	public String getUrl() {
		return this.mProdUrl;
	}
}
