/*
 * Backs an expandable list of categories that highlights one selection in green. The selection is
 * either a child, given by selectedGroup and selectedChild, or a whole group when selectedChild is
 * -1. The selection lives in this instance, and the row background is reset on each bind so
 * recycled views drop an earlier highlight. groups and children are indexed alike, with
 * children.get(g) holding the entries under group g.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Category;

import java.util.List;

public class HighlightExpandableAdapter extends BaseExpandableListAdapter
{
	public Context context;

	public List<Category> groups;
	public List<List<Category>> children;
	
	/**
	 * -1 means nothing is selected. A caller sets these fields and then asks the list to redraw.
	 */
	public int selectedGroup = -1;
	public int selectedChild = -1;

	// Constructor
	public HighlightExpandableAdapter(Context context, List<Category> groups, List<List<Category>> children)
	{
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	// Return a child view
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_expandable_child, null);
		}
		
		// Associate the correct texts and icon
		TextView label = (TextView) convertView.findViewById(R.id.childLabel);	
		
		label.setText((children.get(groupPosition).get(childPosition)).label);

		// Both indices must match. Example: selectedGroup 1 and selectedChild 0 highlight only the
		// first child of group 1.
		if(groupPosition == selectedGroup && childPosition == selectedChild)
			convertView.setBackgroundColor(context.getResources().getColor(R.color.green_light));
		else
			convertView.setBackground(context.getResources().getDrawable(R.drawable.abc_list_selector_background_transition_holo_light));

		return convertView;
	}

	
	// Return the number of children within a specific group
	public int getChildrenCount(int groupPosition)
	{
		return children.get(groupPosition).size();
	}

	// Return a group view object
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_expandable_group, null);
		}
		
		// Associate the correct texts and icon
		TextView label = (TextView) convertView.findViewById(R.id.groupLabel);
		ImageView im = (ImageView) convertView.findViewById(R.id.imgIndicator);
		
		label.setText((groups.get(groupPosition).label).toUpperCase());

		// A group is highlighted only when no child is selected, so choosing a child moves the
		// highlight off its group.
		if(selectedChild == -1 && groupPosition == selectedGroup)
			convertView.setBackgroundColor(context.getResources().getColor(R.color.green_light));
		else
			convertView.setBackground(context.getResources().getDrawable(R.drawable.abc_list_selector_background_transition_holo_light));	
		
		return convertView;
	}
	
	// Return the number of groups
	public int getGroupCount()
	{
		return groups.size();
	}
	
	public boolean isChildSelectable(int groupPosition,int childPosition)
	{
		return true;
	}
	
	public boolean hasStableIds()
	{
		return false;
	}
	
	public Object getChild(int groupPosition, int childPosition)
	{
		return null;
	}
	
	public long getChildId(int groupPosition, int childPosition)
	{
		return 0;
	}

	
	public Object getGroup(int groupPosition)
	{
		return null;
	}

	
	public long getGroupId(int groupPosition)
	{
		return 0;
	}
}
