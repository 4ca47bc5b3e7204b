/*
 * Feeds an ExpandableListView with category groups, each holding child categories, and shows a
 * count beside every entry. Four parallel lists come in. groups and groupCounts are indexed by
 * group position, while children and childCounts are indexed by group and then child position, so
 * each inner list of childCounts must be at least as long as the matching list in children. A
 * child row shows its own count, and a group row shows its own count plus the sum of its
 * children's counts. Both row kinds are recycled through holders stored in the view tag.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.CategoryItem;

import java.util.List;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

    public List<List<CategoryItem>> children;
    public List<CategoryItem> groups;
    /**
     * Per-child counts, shaped like children; getGroupView sums a group's whole inner list into
     * that group's total.
     */
    public List<List<Integer>> childCounts;
    /**
     * Each group's own count, added to the sum of its children's counts in getGroupView.
     */
    public List<Integer> groupCounts;
    public LayoutInflater inflater;

    public CategoryExpandableAdapter(
            Context context,
            List<List<CategoryItem>> children,
            List<CategoryItem> groups,
            List<Integer> groupCounts,
            List<List<Integer>> childCounts) {
        this.groups = groups;
        this.children = children;
        this.groupCounts = groupCounts;
        this.childCounts = childCounts;
        inflater = LayoutInflater.from(context);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(2131492935, null);
            holder.icon = (ImageView) convertView.findViewById(2131296748);
            holder.countView = (TextView) convertView.findViewById(2131297300);
            holder.nameView = (TextView) convertView.findViewById(2131296313);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Child rows always get the same icon resource, unlike group rows, whose icon depends on
        // the expanded state.
        holder.icon.setBackgroundResource(2131165322);
        holder.nameView.setText(children.get(groupPosition).get(childPosition).label);
        // The count is turned into text by string concatenation, because setText with a bare int
        // would be taken as a resource id.
        holder.countView.setText("" + childCounts.get(groupPosition).get(childPosition).intValue());
        return convertView;
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder holder;
        View cView = convertView;
        if (convertView == null) {
            holder = new GroupViewHolder();
            cView = inflater.inflate(2131492938, null);
            holder.nameView = (TextView) cView.findViewById(2131296314);
            holder.countView = (TextView) cView.findViewById(2131297272);
            holder.icon = (ImageView) cView.findViewById(2131296748);
            cView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // A group with children swaps icons on expand, using one resource when expanded and
        // another when collapsed, while a group with no children always gets the collapsed one.
        // All three branches set the count text to the same colour.
        if (children.get(groupPosition).size() != 0) {
            if (isExpanded) {
                holder.icon.setBackgroundResource(2131165321);

                // Every use of countView is null-checked, so a group layout without that view
                // still shows its name and icon.
                if (holder.countView != null) {
                    holder.countView.setTextColor(Color.parseColor("#53565A"));
                }
            } else {
                holder.icon.setBackgroundResource(2131165322);
                if (holder.countView != null) {
                    holder.countView.setTextColor(Color.parseColor("#53565A"));
                }
            }
        } else {
            holder.icon.setBackgroundResource(2131165322);
            if (holder.countView != null) {
                holder.countView.setTextColor(Color.parseColor("#53565A"));
            }
        }
        holder.nameView.setText(groups.get(groupPosition).label);
        // Header total: for child counts 3 and 4 and a group count of 2, the loop gives 7 and the
        // row shows 9.
        int totalOfChildrenCounts = 0;
        for (int i = 0; i < childCounts.get(groupPosition).size(); i++) {
            totalOfChildrenCounts += childCounts.get(groupPosition).get(i);
        }
        int total = totalOfChildrenCounts + groupCounts.get(groupPosition);
        if (holder.countView != null) {
            holder.countView.setText("" + total);
        }
        return cView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Each row kind keeps its own holder type in its tag, and getGroupView and getChildView cast
     * the tag to the matching class.
     */
    public class GroupViewHolder {
        public TextView nameView;
        public TextView countView;
        public ImageView icon;
    }

    public class ChildViewHolder {
        public TextView nameView;
        public TextView countView;
        public ImageView icon;
    }
}
