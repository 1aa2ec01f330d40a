/*
 * Stand-in for the tree list library pl.polidea.treeview, which no registry serves; written from
 * its callers in this project. Shows the visible nodes of a TreeStateManager as rows: each row is
 * the subclass's view after the node's icon, indented by the node's level.
 */
package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
    private static final int INDENT_WIDTH = 24;

    private final Activity activity;
    private final TreeStateManager<T> treeStateManager;
    private final int numberOfLevels;
    private boolean collapsible = true;

    public AbstractTreeViewAdapter(final Activity activity, final TreeStateManager<T> treeStateManager,
            final int numberOfLevels) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        this.numberOfLevels = numberOfLevels;
        treeStateManager.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    public abstract int setListItemWidth(View view, TreeNodeInfo<T> treeNodeInfo);

    protected abstract Drawable getCustomDrawable(TreeNodeInfo<T> treeNodeInfo);

    protected abstract boolean handleOnTouch(View view, MotionEvent event);

    public Activity getActivity() {
        return activity;
    }

    public void setCollapsible(final boolean collapsible) {
        this.collapsible = collapsible;
    }

    public T getTreeId(final int position) {
        return treeStateManager.getVisibleList().get(position);
    }

    @Override
    public int getCount() {
        return treeStateManager.getVisibleList().size();
    }

    @Override
    public Object getItem(final int position) {
        return getTreeId(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Unlike the library, which reuses convertView and calls updateView on it, this stub
        // ignores convertView and builds a new row on each call; updateView and setListItemWidth
        // are never called.
        final TreeNodeInfo<T> info = treeStateManager.getNodeInfo(getTreeId(position));
        final LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(Math.min(info.getLevel(), numberOfLevels) * INDENT_WIDTH, 0, 0, 0);
        final ImageView icon = new ImageView(activity);
        icon.setImageDrawable(getCustomDrawable(info));
        row.addView(icon);
        row.addView(getNewChildView(info));
        row.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                return handleOnTouch(view, event);
            }
        });
        return row;
    }

    /** A click on a node with children expands it, or collapses it when the tree is collapsible. */
    @SuppressWarnings("unchecked")
    public void handleItemClick(final View view, final Object id) {
        final TreeNodeInfo<T> info = treeStateManager.getNodeInfo((T) id);
        if (!info.isWithChildren()) {
            return;
        }
        if (!info.isExpanded()) {
            treeStateManager.expandDirectChildren((T) id);
        } else if (collapsible) {
            treeStateManager.collapseChildren((T) id);
        }
    }
}
