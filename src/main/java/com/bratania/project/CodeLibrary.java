/*
 * Holds one code library: a display name, the path of the file it was read from and its code
 * items, with bounds-checked lookup by index and case-insensitive lookup by name or id.
 */
package com.bratania.project;

import java.util.ArrayList;

public class CodeLibrary
{
	public String name;
	public String path;
	public ArrayList<CodeItem> items;

	public CodeLibrary()
	{
		name = "";
		path = "";
		items = new ArrayList<CodeItem>();
	}

	public CodeItem getItem(int index)
	{
		if (items == null)
		{
			return null;
		}
		// An out-of-range index gives null instead of throwing; with 3 items, index 3 or -1
		// returns null.
		if ((index < 0) || (index >= items.size()))
		{
			return null;
		}
		return items.get(index);
	}

	public int getItemCount()
	{
		return items.size();
	}

	public CodeItem findItemByName(String codeName)
	{
		if (items != null)
		{
			for (CodeItem item : items)
			{
				if (item.codeName.equalsIgnoreCase(codeName))
				{
					return item;
				}
			}
		}
		return null;
	}
	
	public CodeItem findItemByPath(String codePath)
	{
		if (items != null)
		{
			for (CodeItem item : items)
			{
				// Matches against each item's codeId, ignoring case, and the first match wins.
				if (item.codeId.equalsIgnoreCase(codePath))
				{
					return item;
				}
			}
		}
		return null;
	}
}
