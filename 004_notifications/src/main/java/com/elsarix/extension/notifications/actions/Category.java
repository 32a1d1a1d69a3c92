/*
 * Names a set of actions; a new instance has an empty identifier and list.
 */
package com.elsarix.extension.notifications.actions;

import java.util.ArrayList;

public class Category
{
	public String identifier;
	public ArrayList<Action> actions;
	
	public Category()
	{
		this.identifier = "";
		this.actions = new ArrayList<Action>();
	}
}
