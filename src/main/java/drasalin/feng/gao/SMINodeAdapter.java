/*
 * Supplies rows for a tree list whose ids are libsmi node references, with id 0 as a placeholder
 * row for when no MIB is loaded. Each row's text comes from getDescription: the node name, or the
 * "no MIB" message for id 0. That same text also sets the row width, at 24 pixels per character.
 * The row icon is picked from the node's kind, then from its declaration, then from its expand
 * state. All icons are loaded once in the constructor and shared by every row.
 */
package drasalin.feng.gao;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

import smi.feng.gao.SMIAPIs;
import smi.feng.gao.SMIElement;
import smi.feng.gao.SMINode;
import smi.feng.gao.SMITypes;

/**
 * This is the node adapter to the list of MIB trees for the SNMP Manager.
 *
 */
public class SMINodeAdapter extends AbstractTreeViewAdapter<Long> 
{
	/**
	 * Drawable resource ids, each resolved once in the constructor into the matching field below.
	 */
	private static final int DEFAULT_COLLAPSED_RESOURCE = R.drawable.close;
	private static final int DEFAULT_EXPANDED_RESOURCE = R.drawable.open;
	private static final int DEFAULT_IDENTIFIER_RESOURCE = R.drawable.identifier;

	private static final int DEFAULT_SCALAR_RESOURCE = R.drawable.scalar;
	
	private static final int DEFAULT_TABLE_RESOURCE = R.drawable.table;
	private static final int DEFAULT_ROW_RESOURCE = R.drawable.row;
	private static final int DEFAULT_COLUMN_RESOURCE = R.drawable.column;
	private static final int DEFAULT_KEY_RESOURCE = R.drawable.key;
	
	private static final int DEFAULT_NOTIFICATION_GRP_RESOURCE = R.drawable.notification_grp;
	private static final int DEFAULT_NOTIFICATION_RESOURCE = R.drawable.notification;
	private static final int DEFAULT_MODULES_GRP_RESOURCE = R.drawable.module_grp;
	private static final int DEFAULT_OBJECT_GRP_RESOURCE = R.drawable.object_grp;
	
	private final Drawable expandedDrawable;
	private final Drawable collapsedDrawable;
	private final Drawable notificationDrawable;
	private final Drawable identifierDrawable;
	private final Drawable scalarDrawable;
	private final Drawable tableDrawable;
	private final Drawable rowDrawable;
	private final Drawable columnDrawable;
	private final Drawable keyDrawable;
	private final Drawable modulesGrpDrawable;
	private final Drawable objectGrpDrawable;
	private final Drawable notificationGrpDrawable;
	private final Set<Long> selected;
	/**
	 * Text for the id 0 placeholder row, read from resources once.
	 */
	private final String noMIBMsg;

	/**
	 * Default constructor. 
	 * @param activity is the parent context.
	 * @param selectedIDs are the current node selections.
	 * @param treeStateManager is the tree state maintainer.
	 * @param numberOfLevels passed i.e. 1 for flat, 2 for nested etc.
	 */
	public SMINodeAdapter(final Activity activity, 
			final Set<Long> selectedIDs,
			final TreeStateManager<Long> treeStateManager, 
			final int numberOfLevels) 
	{
		// numberOfLevels is handed straight to the base tree adapter (1 for flat, 2 for nested and
		// so on).
		super(activity, treeStateManager, numberOfLevels);
		selected = selectedIDs;
		noMIBMsg = activity.getString(R.string.msg_no_mib);
		
		// Loading every icon here means getCustomDrawable only picks an existing Drawable for each
		// row.
		expandedDrawable = activity.getResources().getDrawable(DEFAULT_EXPANDED_RESOURCE);
		collapsedDrawable = activity.getResources().getDrawable(DEFAULT_COLLAPSED_RESOURCE);
		notificationDrawable = activity.getResources().getDrawable(DEFAULT_NOTIFICATION_RESOURCE); 
		identifierDrawable = activity.getResources().getDrawable(DEFAULT_IDENTIFIER_RESOURCE);
		
		scalarDrawable = activity.getResources().getDrawable(DEFAULT_SCALAR_RESOURCE);
		
		tableDrawable = activity.getResources().getDrawable(DEFAULT_TABLE_RESOURCE);
		rowDrawable = activity.getResources().getDrawable(DEFAULT_ROW_RESOURCE);
		columnDrawable = activity.getResources().getDrawable(DEFAULT_COLUMN_RESOURCE);
		keyDrawable = activity.getResources().getDrawable(DEFAULT_KEY_RESOURCE);
		
		modulesGrpDrawable = activity.getResources().getDrawable(DEFAULT_MODULES_GRP_RESOURCE); 
		objectGrpDrawable = activity.getResources().getDrawable(DEFAULT_OBJECT_GRP_RESOURCE); 
		notificationGrpDrawable = activity.getResources().getDrawable(DEFAULT_NOTIFICATION_GRP_RESOURCE);
	}

	/**
	 * Gets the description of this tree node. 
	 * @param id of the node to look for.
	 * @return the node name as a String.
	 */
	private String getDescription(final Long id) 
	{
		// Any non-zero id is wrapped as a node reference on every call; nothing is cached.
		return (id == 0L)? noMIBMsg : new SMINode(id.longValue()).Name();
	}
	// END of getDescription()

	/* (non-Javadoc)
	 * @see pl.polidea.treeview.AbstractTreeViewAdapter#getNewChildView(pl.polidea.treeview.TreeNodeInfo)
	 */
	@Override
	public View getNewChildView(final TreeNodeInfo<Long> treeNodeInfo) 
	{
		// A new row is inflated and then filled by updateView, so new and reused rows get the same
		// text.
		final LinearLayout viewLayout = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.demo_list_item, null);
		return updateView(viewLayout, treeNodeInfo);
	}
	// END of getNewChildView()

	/* (non-Javadoc)
	 * @see pl.polidea.treeview.AbstractTreeViewAdapter#updateView(android.view.View, pl.polidea.treeview.TreeNodeInfo)
	 */
	@Override
	public LinearLayout updateView(final View view, 
			final TreeNodeInfo<Long> treeNodeInfo) 
	{
		final LinearLayout viewLayout = (LinearLayout) view;
        final TextView descriptionView = viewLayout.findViewById(R.id.demo_list_item_level);
        final Long id = treeNodeInfo.getId();
        
        // The placeholder message is parsed as HTML, and LinkMovementMethod makes its links
        // clickable. Node names are set as plain text.
        if (id.longValue() == 0L)
        {
        	descriptionView.setText(Html.fromHtml(getDescription(id)));
        	descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
        	descriptionView.setText(getDescription(id));
        }

        return viewLayout;
	}
	// END of updateView()
	
	/* (non-Javadoc)
	 * @see pl.polidea.treeview.AbstractTreeViewAdapter#setListItemWidth(android.view.View, pl.polidea.treeview.TreeNodeInfo)
	 */
	@Override
	public int setListItemWidth(final View view, 
			final TreeNodeInfo<Long> treeNodeInfo) 
	{
		if (view != null)
		{
			final TextView descriptionView = (TextView) view;
	        final Long id = treeNodeInfo.getId();
	        // The width is 24 per character of the description, e.g. the 8-character name sysDescr
	        // gives 192 pixels.
	        final int length = getDescription(id).length() * 24;
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(length, 
	        		LinearLayout.LayoutParams.MATCH_PARENT);
	        descriptionView.setLayoutParams(params);
			return length;
		}
		// A null view gets no layout change and reports width 0.
		return 0;
	}
	// END of setListItemWidth()

	/* (non-Javadoc)
	 * @see pl.polidea.treeview.AbstractTreeViewAdapter#getCustomDrawable(pl.polidea.treeview.TreeNodeInfo)
	 */
	@Override
	protected Drawable getCustomDrawable(final TreeNodeInfo<Long> treeNodeInfo) 
	{
		// The placeholder row gets no icon.
		if (treeNodeInfo.getId() == 0L)
		{
			return null;
		}
		
		// Default for a plain node that is expanded; the final else keeps it only in that case.
		Drawable ret = expandedDrawable ;
		SMINode thisNode = new SMINode(treeNodeInfo.getId().longValue()); 
		// Node kind is tested before declaration, so a scalar, table, row or column never reaches
		// the declaration checks below.
		if (thisNode.NodeKind() == SMITypes.SmiNodekind.SMI_NODEKIND_SCALAR)
		{
			ret = scalarDrawable;
		}
		else if (thisNode.NodeKind() == SMITypes.SmiNodekind.SMI_NODEKIND_TABLE)
		{
			ret = tableDrawable;
		}
		else if (thisNode.NodeKind() == SMITypes.SmiNodekind.SMI_NODEKIND_ROW)
		{
			ret = rowDrawable;
		}
		else if (thisNode.NodeKind() == SMITypes.SmiNodekind.SMI_NODEKIND_COLUMN)
		{
			ret = columnDrawable;
			// Columns that are part of the parent row's index get the key icon.
			SMINode parentNode = SMIAPIs.sdk_smiGetParentNode(thisNode);
			// Only a parent row whose index kind is INDEX is scanned. The loop walks the row's
			// elements until one has reference 0, comparing each element's node with this column
			// by reference.
			if (SMITypes.SmiIndexkind.SMI_INDEX_INDEX == parentNode.Indexkind())
			{
				for (SMIElement element = SMIAPIs.sdk_smiGetFirstElement(parentNode); 
						element.getRef() != 0; element = SMIAPIs.sdk_smiGetNextElement(element))
				{
					SMINode matchedElementNode = SMIAPIs.sdk_smiGetElementNode(element);
					if (matchedElementNode.getRef() == thisNode.getRef())
					{
						ret = keyDrawable;
						break;
					}
				}
			}
		}
		else if (thisNode.Decl() == SMITypes.SmiDecl.SMI_DECL_NOTIFICATIONGROUP)
		{
			ret = notificationGrpDrawable;
		}
		else if (thisNode.Decl() == SMITypes.SmiDecl.SMI_DECL_NOTIFICATIONTYPE)
		{
			ret = notificationDrawable;
		}
		else if (thisNode.Decl() == SMITypes.SmiDecl.SMI_DECL_MODULECOMPLIANCE)
		{
			ret = modulesGrpDrawable;
		}
		else if (thisNode.Decl() == SMITypes.SmiDecl.SMI_DECL_OBJECTGROUP)
		{
			ret = objectGrpDrawable;
		}
		else
		{
			// A collapsed node with children gets the closed icon. A collapsed node without
			// children gets the identifier icon.
			if (!treeNodeInfo.isExpanded())
			{
				ret = (treeNodeInfo.isWithChildren())? collapsedDrawable : identifierDrawable;
			}
		}
		
		return ret;
	}
	// END of getCustomDrawable()

	/* (non-Javadoc)
	 * @see pl.polidea.treeview.AbstractTreeViewAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(final int position) 
	{
		// The item id is the tree id itself, that is, the node reference.
		return getTreeId(position).longValue();
	}
	// END of getItemId()

	/* (non-Javadoc)
	 * @see pl.polidea.treeview.AbstractTreeViewAdapter#handleItemClick(android.view.View, java.lang.Object)
	 */
	@Override
	public void handleItemClick(final View view, final Object id) 
	{
		// The click is passed to the base adapter unchanged.
		super.handleItemClick(view, id);
	}
	// END of handleItemClick()

	/* (non-Javadoc)
	 * @see pl.polidea.treeview.AbstractTreeViewAdapter#handleOnTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	protected boolean handleOnTouch(final View view, final MotionEvent event)
	{
		// Every touch is reported as not handled.
		return false;
	}
	// END of handleOnTouch()
}
// END of class SMINodeAdapter
