/*
 * Wraps ExpandableListView around a VExpandAdapter, wires an optional header and the click
 * listeners, and opens every group once built. expandAll and collapseAll loop over the adapter's
 * current group count, so they reflect whatever list the adapter holds at call time.
 */
package com.zalvono.finance.comp.control;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

public class VExpandableListView<GT, CT> extends ExpandableListView {

    /* =======================fields ========================================= */
    private VExpandAdapter<GT, CT> mAdapter;
    private boolean mExpand = true;
    private OnChildClickListener onChildClickListener;

    /* ======================= public methods ================================== */
    public VExpandableListView(Context context, VExpandAdapter<GT, CT> adapter, View header,
                               OnChildClickListener onChildClickListener,
                               OnGroupClickListener onGroupClickListener) {
        super(context);
        // The header goes in before setAdapter, the order ListView requires on older platform
        // versions.
        if (header != null)
            this.addHeaderView(header);

        mAdapter = adapter;
        this.setAdapter(adapter);
        this.setOnGroupClickListener(onGroupClickListener);
        this.setOnChildClickListener(onChildClickListener);

        // mExpand is initialised to true before this body runs, so the constructor always expands
        // every group; setExpand only changes what isExpand reports afterwards.
        if (mExpand)
            expandAll();
    }

    /* =================================================================== */
    public void collapseAll() {
        for (int i = 0, count = mAdapter.getGroupCount(); i < count; i++) {
            collapseGroup(i);
        }
    }

    public void expandAll() {
        for (int i = 0, count = mAdapter.getGroupCount(); i < count; i++) {
            expandGroup(i);
        }
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setExpand(boolean expand) {
        this.mExpand = expand;
    }
}
