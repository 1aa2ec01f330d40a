/*
 * Stand-in for the tree list library pl.polidea.treeview, which no registry serves; written from
 * its callers in this project. Holds the tree and which of its nodes are expanded.
 */
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

public interface TreeStateManager<T> {
    /** Adds child as the last child of parent, or at the top level when parent is null. */
    void addNode(T parent, T child);

    void clear();

    boolean isInTree(T id);

    /** The ids of the rows shown: top-level nodes and the children of expanded nodes, in order. */
    List<T> getVisibleList();

    TreeNodeInfo<T> getNodeInfo(T id);

    void expandDirectChildren(T id);

    void collapseChildren(T id);

    /** The observer hears of every change of the tree or of what is expanded. */
    void registerDataSetObserver(DataSetObserver observer);
}
