package com.zalsara.safeA;

import java.util.Vector;

// class:	DatTemplate
// base:	none
// function:	items of table template
//
public class DatTemplate 
{
	public String template; 
	public int 	state; 
	public int 	countFields;
	
	// ---------------------------------------------------------------------------------------------

	public DatTemplate(String template) 
	{
		this.template  = template;
		this.state     = -1;
		this.countFields  = 0;
	}

	public String toString()
	{
		return(template);
	}
	
	// find an item in a list
	//
	// parameters  :	list
	//                  name to find
	// return value:	-1 if not found
	//                  >=0 for the index in the list
	//
	public static int indexOf(Vector<DatTemplate> list, String template)
	{
		int i=0;
		for (DatTemplate dat : list)
		{
			if (dat.template.equals(template))
				return i;
			i++;
		}
		return -1;
	}
}
