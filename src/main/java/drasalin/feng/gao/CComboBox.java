/*
 * Shows a horizontal row with a single-line auto-complete text field and a down-arrow button that
 * opens the field's drop-down. setSuggestionSource copies the given strings into this view's own
 * list and attaches an adapter built on that list. getItems and removeSelectedItem both read that
 * adapter, so setSuggestionSource must run first. Before that, the field has no adapter for them
 * to use. The adapter's filter publishes nothing, so typed text never narrows the list.
 */
package drasalin.feng.gao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Class that will take care of the drop down list with editable text.
 *
 */
public class CComboBox extends LinearLayout
{
	private ImageButton _button;
	private AutoCompleteTextView _text;
	/**
	 * Backing list of the current adapter; edits to it show in the drop-down after
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> _items;
	
	/* (non-Javadoc)
	 * @see android.view.View#View(android.content.Context)
	 */
	public CComboBox(Context context) 
	{
        super(context);
        createChildControls(context);
        // Created after the child views; createChildControls does not touch this list, so the
        // order is harmless.
        _items = new ArrayList<String>();
	}

	/* (non-Javadoc)
	 * @see android.view.View#View(android.content.Context, android.util.AttributeSet)
	 */
	public CComboBox(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
        createChildControls(context);
        _items = new ArrayList<String>();
	}

	/**
	 * Creates the underlying View hierarchy.
	 * 
	 * @param context the Context this instance is running in.
	 */
	private void createChildControls(Context context) 
	{
		setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Weight 1 lets the text field take all width the button leaves free.
		_text = new AutoCompleteTextView(context);
		_text.setSingleLine();
		addView(_text, new LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT, 1));
		_button = new ImageButton(context);
		_button.setImageResource(android.R.drawable.arrow_down_float);
		_button.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Opens the whole suggestion list no matter what has been typed.
				_text.showDropDown();
			}
		});
		addView(_button, new LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT));
	}
	
	public void setSuggestionSource(ArrayList<String> suggestions) 
	{
		// Clears and refills the list, so the caller's list is never the one the adapter holds or
		// later edits.
		_items.clear();
		_items.addAll(suggestions);
		UnconditionalArrayAdapter<String> adapter = new UnconditionalArrayAdapter
				<String>(getContext(), android.R.layout.simple_spinner_item, _items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_text.setAdapter(adapter);
	}
	
	public void setSelection(int index) 
	{ 
		_text.setSelection(index); 
	}

	public void setTextColor(int color)
	{
		_text.setTextColor(color);
	}
	
	public String getText() 
	{ 
		return _text.getText().toString(); 
	}
	
	public void setText(String rhs) 
	{ 
		_text.setText(rhs); 
	}
   
	public String[] getItems()
    {
    	// Copies the adapter's entries in order, e.g. three suggestions give a three-element
    	// array.
    	ArrayAdapter<String> arrAdapter = (ArrayAdapter<String>) _text.getAdapter();
    	int arrSize = arrAdapter.getCount();
    	String[] entries = new String[arrSize];
    	for(int loop = 0; loop < arrSize; loop++)
    	{
    		entries[loop] = arrAdapter.getItem(loop);
    	}
    	
    	return entries;
    }
	
	public void removeSelectedItem()
    {
    	String delEntry = getText();
    	// Blank or whitespace-only text is ignored with no message.
    	if(delEntry == null || delEntry.trim().length() == 0)
    	{
    		return;
    	}
    	UnconditionalArrayAdapter<String> arrAdapter = (UnconditionalArrayAdapter<String>)_text.getAdapter();
    	// Matches the typed text exactly; only the first equal entry is removed.
    	if(_items.contains(delEntry))
    	{
    		_text.setText("");
    		_items.remove(delEntry);
    		arrAdapter.notifyDataSetChanged();
    	}
    	else
    	{
    		Toast.makeText(getContext(), getContext().getString(R.string.msg_no_remove), 
    				Toast.LENGTH_LONG).show();
    	}
    }
    
    class UnconditionalArrayAdapter<T> extends ArrayAdapter<String>
    {
		/*
 		 * (non-Javadoc)
 		 * @see android.widget.ArrayAdapter#ArrayAdapter(android.content.Context, int, java.util.List)
 		 */
		public UnconditionalArrayAdapter(Context context, int resource,
				ArrayList<String> objects) 
		{
			super(context, resource, objects);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getFilter()
		 */
		@Override
		public Filter getFilter() 
		{
			return new NullFilter();
		}

        class NullFilter extends Filter 
        {
            protected FilterResults performFiltering(CharSequence prefix)
            {
                // Do not try to filter anything.
                return null;
            }

            protected void publishResults(
            		CharSequence constraint, FilterResults results) 
            {
            	// Never publish anything
            }
        }
    }
}
