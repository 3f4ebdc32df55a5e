/*
 * Holds one named group: its name (also its toString), a sort order and the ItemGroup entries
 * added to it; getElements hands back the same list object, so changes made through it reach the
 * group.
 */
package com.orange.vode.fr.vode.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Container for information about a group
 */
public class Group implements Serializable
{
	protected List elements = new ArrayList();
	protected String name;
	protected long sortOrder;

	public String getName() {
		return name;
	}

	public void setSortOrder(long order) {
		this.sortOrder = order;
	}

	public void addElement(ItemGroup element) {
		this.elements.add(element);
	}

	public void setName(String name) {
		this.name=name;
	}

	public List getElements() {
		return this.elements;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
