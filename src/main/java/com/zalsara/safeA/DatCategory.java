package com.zalsara.safeA;

import java.util.Vector;

// class:	DatCategory
// base:	none
// function:	items of the table category
//
public class DatCategory 
{
	public String category;
	public int state;
	public int countItems;

	// ---------------------------------------------------------------------------------------------
	
	public DatCategory(String category)
	{
		this.category = category;
		state = -1;
		countItems = 0;
	}
	
	public String toString()
	{
		return(category);
	}
	
	// find an item in a list
	//
	// parameters  :	list
	//                  name to find
	// return value:	-1 if not found
	//                  >=0 for the index in the list
	//
	public static int indexOf(Vector<DatCategory> list, String category)
	{
		int i=0;
		for (DatCategory dat : list)
		{
			if (dat.category.equals(category))
				return i;
			i++;
		}
		return -1;
	}

}
