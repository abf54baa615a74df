/*
 * Record of one app in an AppList. Its strings start empty and categories starts as an empty list,
 * so none is null at creation.
 */
package com.mivorio.dev304875.app305142;

import java.util.ArrayList;
import java.util.List;

final class AppEntry
{

	AppEntry(AppList applist)
	{
		owner = applist;
		name = "";
		packageName = "";
		className = "";
		label = "";
		categories = new ArrayList();
	}

	String name;
	String packageName;
	String className;
	String label;
	List categories;
	final AppList owner;
}
