/*
 * Stand-in for the tree list library pl.polidea.treeview, which no registry serves; written from
 * its callers in this project. The tree held in memory; new nodes start collapsed.
 */
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
    private static class Node<T> {
        final T id;
        final int level;
        final List<Node<T>> children = new ArrayList<Node<T>>();
        boolean expanded = false;

        Node(final T id, final int level) {
            this.id = id;
            this.level = level;
        }
    }

    private final Map<T, Node<T>> nodes = new HashMap<T, Node<T>>();
    private final List<Node<T>> topNodes = new ArrayList<Node<T>>();
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();
    private List<T> visibleList = null;

    @Override
    public synchronized void addNode(final T parent, final T child) {
        final Node<T> parentNode = (parent == null) ? null : nodes.get(parent);
        if (parent != null && parentNode == null) {
            throw new IllegalArgumentException("Parent is not in the tree: " + parent);
        }
        final Node<T> node = new Node<T>(child, (parentNode == null) ? 0 : parentNode.level + 1);
        nodes.put(child, node);
        ((parentNode == null) ? topNodes : parentNode.children).add(node);
        changed();
    }

    @Override
    public synchronized void clear() {
        nodes.clear();
        topNodes.clear();
        changed();
    }

    @Override
    public synchronized boolean isInTree(final T id) {
        return nodes.containsKey(id);
    }

    @Override
    public synchronized List<T> getVisibleList() {
        if (visibleList == null) {
            visibleList = new ArrayList<T>();
            addVisible(topNodes, visibleList);
        }
        return visibleList;
    }

    private void addVisible(final List<Node<T>> list, final List<T> result) {
        for (final Node<T> node : list) {
            result.add(node.id);
            if (node.expanded) {
                addVisible(node.children, result);
            }
        }
    }

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(final T id) {
        // An id that is not in the tree throws NullPointerException here, where the library's
        // manager throws its NodeNotInTreeException.
        final Node<T> node = nodes.get(id);
        return new TreeNodeInfo<T>(id, node.level, !node.children.isEmpty(), node.expanded);
    }

    @Override
    public void expandDirectChildren(final T id) {
        setExpanded(id, true);
    }

    @Override
    public void collapseChildren(final T id) {
        setExpanded(id, false);
    }

    private synchronized void setExpanded(final T id, final boolean expanded) {
        nodes.get(id).expanded = expanded;
        changed();
    }

    @Override
    public synchronized void registerDataSetObserver(final DataSetObserver observer) {
        observers.add(observer);
    }

    private void changed() {
        visibleList = null;
        for (final DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
