/*
 * Backs an expandable list of categories, where groups holds the top-level entries and children
 * holds the sub-entries of each group at the same index. Rows are built straight from these lists
 * by position. The selection marks come from three static positions shared by every instance,
 * which callers set before the list redraws. A child row shows a green check only when both its
 * child index and its group index match, and a group row shows its indicator only when its index
 * matches posGroup.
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

public class CategoryExpandableAdapter2 extends BaseExpandableListAdapter
{
	public Context context;

	public List<Category> groups;
	/**
	 * children.get(g) lists the sub-entries of group g, so there must be an entry for every group
	 * index or getChildrenCount and getChildView throw.
	 */
	public List<List<Category>> children;
	
	/**
	 * These are static, so one selection is shared by every adapter instance. 999999 is only the
	 * starting value, and a row is marked just when its position equals the stored one.
	 */
	public static int posGroup = 999999;
	public static int posChild = 999999;
	public static int posGroupChild = 999999;

	// Constructor
	public CategoryExpandableAdapter2(Context context, List<Category> groups, List<List<Category>> children)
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
		ImageView check = (ImageView) convertView.findViewById(R.id.imgCheck);
		
		// Recycled views may still carry a mark from an earlier row, so the check is reset before
		// deciding. Example: posChild 2 and posGroupChild 1 mark only child 2 of group 1, and
		// child 2 of group 0 stays hidden.
		check.setVisibility(View.INVISIBLE);
		check.setBackgroundResource(R.drawable.ic_circle_grey);
		
		if(posChild == childPosition) 
		{
			if(posGroupChild == groupPosition)
			{
				check.setVisibility(View.VISIBLE);
				check.setBackgroundResource(R.drawable.ic_circle_green);
			}
		}
		 
		label.setText((children.get(groupPosition).get(childPosition)).label);
		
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
		
		// Both branches below leave the indicator invisible, so only the posGroup match can show
		// it.
		im.setVisibility(View.INVISIBLE);
		label.setText((groups.get(groupPosition).label).toUpperCase());
		
		if( isExpanded && (children.get(groupPosition).size() != 0))
		{
			im.setVisibility(View.INVISIBLE);
			im.setBackgroundResource(R.drawable.ic_expanded);
		}
			
		else
		{
			im.setVisibility(View.INVISIBLE);
			im.setBackgroundResource(R.drawable.ic_circle_grey);
		}
			
		
		if(posGroup == groupPosition)
			im.setVisibility(View.VISIBLE);
		
		// This runs after the branches whatever the match, so any visible indicator is green.
		im.setBackgroundResource(R.drawable.ic_circle_green);
			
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
		 return true;
		}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}
	
}
