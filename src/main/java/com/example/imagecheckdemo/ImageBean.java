package com.example.imagecheckdemo;

/**
 * An image folder: the path of its first image, its name and how many images it holds.
 */
public class ImageBean {
	private String topImagePath;
	private String folderName;
	private int imageCounts;

	public ImageBean() {
	}

	public ImageBean(String topImagePath, String folderName, int imageCounts) {
		this.topImagePath = topImagePath;
		this.folderName = folderName;
		this.imageCounts = imageCounts;
	}

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}
}
