package com.zalsara.safeA;

import java.util.Vector;

// class:	DatField
// base:	none
// function:	items of a field in a template
//
public class DatField 
{
	public String template; 
	public String name; 
	public String type; 
	public String value; 
	public int 	state; 
	public int  fieldNo; 
	
	// ---------------------------------------------------------------------------------------------

	public DatField(String template, int fieldNo) 
	{
		this.name 	   = "";
		this.template  = "";
		this.type      = "";
		this.value     = "";
		this.state     = -1;
		this.template  = template;
		this.fieldNo   = fieldNo;
	}

	public String toString()
	{
		return(name);
	}
	
	// find an item in a list
	//
	// parameters  :	list
	//                  name to find
	// return value:	-1 if not found
	//                  >=0 for the index in the list
	//
	public static int indexOf(Vector<DatField> list, String name)
	{
		int i=0;
		for (DatField dat : list)
		{
			if (dat.name.equals(name))
				return i;
			i++;
		}
		return -1;
	}
	
}
