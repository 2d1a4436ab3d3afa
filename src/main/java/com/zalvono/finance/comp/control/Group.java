/*
 * Holds one group value and its child list, the unit VExpandAdapter renders.
 */
package com.zalvono.finance.comp.control;

import java.util.ArrayList;
import java.util.List;

public class Group<GT, CT> {
	private GT group;
	private List<CT> children;
	
	public Group() {
		super();
	}
	
	public Group(GT group , List<CT> children){
		super();
		this.group = group;
		this.children = children;
		// A null list becomes an empty one so appends work; the no-arg constructor leaves children
		// null.
		if(this.children == null)
			this.children = new ArrayList<CT>();
	}
	
	public GT getGroup() {
		return group;
	}
	public void setGroup(GT group) {
		this.group = group;
	}
	public List<CT> getChildren() {
		return children;
	}
	public void setChildren(List<CT> children) {
		this.children = children;
	}
}
