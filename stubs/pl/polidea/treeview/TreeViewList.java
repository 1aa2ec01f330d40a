/*
 * Stand-in for the tree list library pl.polidea.treeview, which no registry serves; written from
 * its callers in this project. The list that shows an AbstractTreeViewAdapter and hands it clicks.
 */
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TreeViewList extends ListView {
    private AbstractTreeViewAdapter<?> treeAdapter = null;
    private boolean collapsible = true;

    public TreeViewList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                treeAdapter.handleItemClick(view, treeAdapter.getTreeId(position));
            }
        });
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        treeAdapter = (AbstractTreeViewAdapter<?>) adapter;
        treeAdapter.setCollapsible(collapsible);
        super.setAdapter(adapter);
    }

    public void setCollapsible(final boolean collapsible) {
        this.collapsible = collapsible;
        if (treeAdapter != null) {
            treeAdapter.setCollapsible(collapsible);
        }
    }
}
