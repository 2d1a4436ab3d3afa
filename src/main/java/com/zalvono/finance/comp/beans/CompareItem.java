/*
 * Holds one row of a comparison: the name of the field being compared, plus its values as plain
 * strings or as MyListItem entries. Each part is set through a constructor or setter and stored by
 * reference as given, and any part not set is null when read.
 */
package com.zalvono.finance.comp.beans;

import com.zalvono.finance.comp.control.MyListItem;

import java.util.List;

public class CompareItem {
	private String compareField;
	private List<String> itemValues;
	private List<MyListItem> listItem;
	
	public CompareItem() {
	}
	public CompareItem(String compareField) {
		this.compareField = compareField;
	}
	
	public CompareItem(String compareField,List<MyListItem> listItem) {
		this.compareField = compareField;
		this.listItem = listItem;
	}


	public String getCompareField() {
		return compareField;
	}

	public void setCompareField(String compareField) {
		this.compareField = compareField;
	}

	public List<String> getItemValues() {
		return itemValues;
	}

	public void setItemValues(List<String> itemValues) {
		this.itemValues = itemValues;
	}

	public List<MyListItem> getListItem() {
		return listItem;
	}

	public void setListItem(List<MyListItem> listItem) {
		this.listItem = listItem;
	}

}
