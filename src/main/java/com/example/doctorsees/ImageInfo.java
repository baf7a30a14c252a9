/*
 * Plain data holder whose constructor sets only imageId, leaving the other fields at their
 * defaults.
 */
package com.example.doctorsees;

public class ImageInfo {
	public int imageId;
	public   int bgId;
	public String doctorId;
	public String imageMsg;
	public ImageInfo(int id) {
		this.imageId=id;
	}
	
}
