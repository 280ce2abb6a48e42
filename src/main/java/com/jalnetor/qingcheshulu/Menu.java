/*
 * One side-menu row: a title and the drawable resource id of its icon.
 */
package com.jalnetor.qingcheshulu;

public class Menu
{
	public Menu(String title, int view)
	{
		super();
		this.title = title;
		this.view = view;
	}

	public String title;
	public int view;
}
