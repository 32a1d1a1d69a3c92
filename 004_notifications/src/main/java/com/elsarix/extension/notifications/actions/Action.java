/*
 * Plain data for one notification action; shouldCancelOnAction starts false.
 */
package com.elsarix.extension.notifications.actions;

public class Action
{
	public String identifier;
	public String title;
    public String icon;
	public boolean destructive;
	public boolean willLaunchApplication;
	public boolean shouldCancelOnAction = false;
}
