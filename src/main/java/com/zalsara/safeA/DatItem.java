package com.zalsara.safeA;

// class:	DatItem
// base:	none
// function:	items of main table
//
public class DatItem 
{
	public String category; // category name
	public String name; 	// item name
	public String fields;	// field description as listed in the template	
	public String values;	// values to show  
	public String notes;	// record notes
	public String template;	// template name
	public int state;
	public boolean editable;
	public boolean reshow;
	
	public DatItem(String category, String name)
	{
		this.category = category;
		this.name 	  = name;
		this.fields   = "";
		this.values   = "";
		this.notes 	  = "";
		this.template = "";
		this.state 	  = -1;
		this.editable = false;
		this.reshow   = false;
	}

}
