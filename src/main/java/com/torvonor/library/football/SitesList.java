/*
 * Collects news titles, descriptions and categories in three separate lists. Each setter appends
 * rather than replaces, so repeated calls grow the lists.
 */
package com.torvonor.library.football;

import java.util.ArrayList;

public class SitesList {
	private ArrayList<String> newsTitle = new ArrayList<String>();
	private ArrayList<String> newsDesc = new ArrayList<String>();
	private ArrayList<String> category = new ArrayList<String>();

	/**
	 * Returns the field itself, so changes the caller makes to the list change this object's
	 * state.
	 */
	public ArrayList<String> getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle.add(newsTitle);
	}

	public ArrayList<String> getNewsDesc() {
		return newsDesc;
	}

	public void setNewsDesc(String newsDesc) {
		this.newsDesc.add(newsDesc);
	}

	public ArrayList<String> getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category.add(category);
	}

}
