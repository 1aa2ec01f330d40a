/*
 * Stand-in for the tree list library pl.polidea.treeview, which no registry serves; written from
 * its callers in this project. Fills a TreeStateManager.
 */
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.List;

public class TreeBuilder<T> {
    private final TreeStateManager<T> manager;
    /** The node last added in sequence at each level: the parent of the next one a level below. */
    private final List<T> lastAtLevel = new ArrayList<T>();

    public TreeBuilder(final TreeStateManager<T> manager) {
        this.manager = manager;
    }

    public void clear() {
        manager.clear();
        lastAtLevel.clear();
    }

    /** Adds id after the nodes added so far, as a child of the last node added one level up. */
    public void sequentiallyAddNextNode(final T id, final int level) {
        manager.addNode((level == 0) ? null : lastAtLevel.get(level - 1), id);
        while (lastAtLevel.size() > level) {
            lastAtLevel.remove(lastAtLevel.size() - 1);
        }
        lastAtLevel.add(id);
    }

    public void addRelation(final T parent, final T child) {
        manager.addNode(parent, child);
    }
}
