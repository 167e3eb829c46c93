/*
 * Data for one row of the sorted lists: SortAdapter shows name and groups by the first char of
 * sortLetters, PinyinComparator orders by sortLetters, and SortContactsAdapter loads imagePath.
 * phoneNumber and unionCardId are only stored here.
 */
package com.beltevan.sortlist;

public class SortModel {
	private String name;
	private String sortLetters;
	private String imagePath;
	private String phoneNumber;
	private String unionCardId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getUnionCardId() {
		return unionCardId;
	}

	public void setUnionCardId(String unionCardId) {
		this.unionCardId = unionCardId;
	}
}
