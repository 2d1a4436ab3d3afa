/*
 * Feeds an ExpandableListView from a list of Group objects. It inflates one layout per group row
 * and one per child row, and hands each view to a Bind callback to fill in. Group count and group
 * or child lookups read straight from the shared data list, while view content is left entirely to
 * the binder. Two per-group arrays, isClickedMore and dispChildrenSize, are sized from the list at
 * construction and updated by index through setClicked and setDispChildrenSize.
 */
package com.zalvono.finance.comp.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VExpandAdapter<GT, CT> extends BaseExpandableListAdapter {
    /**
     * Starting value for every entry of dispChildrenSize.
     */
    private static final int DEFAULT_CHILDREN_SIZE = 3;

    private List<Group<GT, CT>> data = new ArrayList<Group<GT, CT>>();

    private int groupItemLayoutResId;
    private int childItemLayoutResId;

    private Context context;

    private LayoutInflater inflater;

    private Bind<GT, CT> binder;

    /**
     * Indexed by group position; its length is fixed at the group count passed to the constructor,
     * and setData does not resize it.
     */
    public boolean[] isClickedMore;
    private int[] dispChildrenSize;

    public VExpandAdapter(Context context, List<Group<GT, CT>> data, int groupItemLayoutResId,
                          int childItemLayoutResId, Bind<GT, CT> binder) {
        super();
        this.context = context;
        this.data = data;
        this.groupItemLayoutResId = groupItemLayoutResId;
        this.childItemLayoutResId = childItemLayoutResId;
        this.binder = binder;
        inflater = LayoutInflater.from(this.context);
        isClickedMore = new boolean[data.size()];
        dispChildrenSize = new int[data.size()];
        Arrays.fill(isClickedMore, false);
        Arrays.fill(dispChildrenSize, DEFAULT_CHILDREN_SIZE);
    }

    /**
     * Appends the given items to the existing child list of the group at groupPosition. The group
     * must have a non-null children list, which Group's two-argument constructor guarantees. No
     * notifyDataSetChanged is called here, so the caller has to refresh the list.
     */
    public void setGroupData(List<CT> data, int groupPosition) {
        Group<GT, CT> group = this.data.get(groupPosition);
        group.getChildren().addAll(data);
    }

    boolean isNeedMore(int groupPosition) {
        return false;
    }

    /**
     * Every group reports exactly one child row, so getChildView is asked only for childPosition 0
     * and the binder draws the whole child area from the group.
     */
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        View view = null;
        // Reuses a recycled group row when the list supplies one, and inflates only otherwise.
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(groupItemLayoutResId, null);
        }
        if (this.binder != null) {
            this.binder.bindGroupView(view, this.data.get(groupPosition), groupPosition);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // A fresh child view is inflated on every call; convertView is not reused here.
        View view = inflater.inflate(childItemLayoutResId, null);
        Group<GT, CT> groupItemData = data.get(groupPosition);

        if (this.binder != null) {
            this.binder.bindChildView(view, groupItemData, childPosition);
            view.postInvalidate();
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setClicked(int groupPosition, boolean isClicked) {
        isClickedMore[groupPosition] = isClicked;
    }

    public List<Group<GT, CT>> getData() {
        return data;
    }

    public void setData(List<Group<GT, CT>> data) {
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setDispChildrenSize(int groupIndex, int dispChildrenSize) {
        this.dispChildrenSize[groupIndex] = dispChildrenSize;
    }

    public interface Bind<GT, CT> {
        public void bindGroupView(View view, Group<GT, CT> group, int groupPosition);

        public void bindChildView(View view, Group<GT, CT> group, int childPosition);
    }
}
