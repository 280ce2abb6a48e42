/*
 * Turns a list of Menu rows into item_menu views for the side-menu ListView. It reuses recycled
 * views through a holder stored in each view's tag, and binds only the title and the icon.
 */
package com.jalnetor.qingcheshulu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MenuAdapter extends BaseAdapter
{

	List<Menu> menus;
	private LayoutInflater inflater;
	MenuHandler menuHandler;
	private Context context;
	
	private int policeInfoUreadCount = 0;
	private int noReadNum = 0;
	
	public MenuAdapter(Context context,List<Menu> menus)
	{
		this.menus = menus;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setPoliceInfoUreadCount(int policeInfoUreadCount)
	{
		this.policeInfoUreadCount = policeInfoUreadCount;
	}
	
	public void setNoReadNum(int noReadNum)
	{
		this.noReadNum = noReadNum;
	}
	
	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list view shows no rows.
		return menus==null?0:menus.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return (menus!=null && position>=0 && position<menus.size())?menus.get(position):null;
	}

	@Override
	public long getItemId(int position)
	{
		// Positions out of range get id 0, the same id as position 0.
		return (menus!=null && position>=0 && position<menus.size())?position:0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The ListView asks only for positions below getCount, so this index is in range.
		Menu menu = menus.get(position);
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_menu, null);
			// The holder is built once for each inflated view and stored in its tag, so recycled
			// views skip the findViewById lookups.
			menuHandler = new MenuHandler();
			
			menuHandler.menu_title = (TextView) convertView.findViewById(R.id.menu_title);
			menuHandler.menu_view = (ImageView) convertView.findViewById(R.id.sliding_list_item_image);
			menuHandler.count = (TextView) convertView.findViewById(R.id.unread_count);
			
			convertView.setTag(menuHandler);
		}
		else
		{
			menuHandler = (MenuHandler) convertView.getTag();
		}
		
		menuHandler.menu_title.setText(menu.title);
		menuHandler.menu_view.setImageResource(menu.view);
		
		return convertView;
	}
	
	private class MenuHandler
	{
		public TextView menu_title;
		public ImageView menu_view;
		public TextView count;
	}

	
}
