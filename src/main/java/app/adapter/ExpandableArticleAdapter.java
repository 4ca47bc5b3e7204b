/*
 * Shows CategoryItem groups in an expandable list, each group with its own list of CategoryItem
 * children. groups and childItems are parallel by index: the children of group g are
 * childItems.get(g), and counts and views read both lists directly. Both row kinds are recycled
 * through small holders kept in the view tag, and each row sets only its label text. Group and
 * child ids are positions, not the values stored in groupIds or childIds.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.CategoryItem;

import com.emc.smartphone.R;

import java.util.List;

public class ExpandableArticleAdapter extends BaseExpandableListAdapter {

	public class ChildViewHolder {
		public ImageView icon;
		public TextView title;
	}

	public class GroupViewHolder {
		public TextView title;
		public ImageView icon;
	}

	/**
	 * Holds one inner list per group, at the same index as in groups. If a group has no entry
	 * here, getChildrenCount and getChildView throw for it.
	 */
	public List<List<CategoryItem>> childItems;
	public List<List<Integer>> childIds;
	public LayoutInflater inflater;
	public List<CategoryItem> groups;
	public List<Integer> groupIds;

	public ExpandableArticleAdapter(Context context,
			List<List<CategoryItem>> childItems, List<CategoryItem> groups,
			List<Integer> groupIds, List<List<Integer>> childIds) {
		super();
		this.groups = groups;
		this.childItems = childItems;
		this.groupIds = groupIds;
		this.childIds = childIds;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childItems.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new ChildViewHolder();
			// Only the title is bound, and the icon keeps whatever image the layout gives it.
			convertView = inflater.inflate(R.layout.item_act_mag_info, null);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.item_list_magazine_img);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.item_list_magazine_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		// The label is set on every call, so a recycled row never keeps the previous child's text.
		viewHolder.title.setText(childItems.get(groupPosition)
				.get(childPosition).label);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childItems.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;

		if (convertView == null) {

			viewHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.magazine_row, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.magazine_title);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.item_list_magazine_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}

		int childCount = childItems.get(groupPosition).size();

		// The group row shows only the group's label, taken from groups at the same index.
		String str = groups.get(groupPosition).label;
		viewHolder.title.setText(str);
		for (int j = 0; j < childIds.get(groupPosition).size(); j++) {
			int child_id = childIds.get(groupPosition).get(j);
		}
		int group_id = groupIds.get(groupPosition);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Every child can be selected, so clicks on children reach the list's child click
		// listener.
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

}
