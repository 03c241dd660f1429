/*
 * Wraps a Spinner in a frame and backs it with a list of Items, each holding a shown name, a
 * string code and an optional tag. The add methods append to that list and notify the adapter, and
 * the select methods move the spinner to a row found by code, name or position. On each selection,
 * whether from the spinner or from notifySelected, the listener receives the container with the
 * item's name and code, plus the tag for a ValueSelectionListener.
 */
package com.bratania.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.files.CodedEnum;
import text.StringFormat;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoDropDownSpinner extends FrameLayout {

    /**
     * Marker type only; the selection callbacks check which of the two sub-interfaces the listener
     * implements.
     */
    public interface SelectionListener {
    }

    public interface SimpleSelectionListener extends SelectionListener {
        void onItemSelected2(View container, String value, String code);
    }

    public interface ValueSelectionListener extends SelectionListener {
        void onItemSelectedWithTag(View container, String value, String code, Object tag);
    }

    /**
     * toString returns the name because ArrayAdapter shows toString in the closed spinner, and
     * getSelectedCode compares against that text.
     */
    public static final class Item {
        public Item(String name, String code, Object tag) {
            this.name = name;
            this.code = code;
            this.tag  = tag;
            }
        
        @Override
        public String toString() { 
            return name; 
            }

        public String code, name;
        public Object tag;
    }

    private final Spinner spinner;
    /**
     * Passed to every listener callback as the container argument.
     */
    protected View     container;
    private final ArrayList<Item> items = new ArrayList<Item>();
    private final ArrayAdapter<Item> adapter;
    private SelectionListener listener = null;
    private boolean highlightSelected = true;

    public GeoDropDownSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Compares each item code after removing everything up to and including the first
     * codeSkipPrefix, e.g. prefix '.' turns "3.17" into "17"; a zero char disables stripping. On
     * no match the first item is selected and true is still returned, so false means only that the
     * list is empty.
     */
    public boolean selectByCodeSkippingPrefix(String code, char codeSkipPrefix) {
        int size = items.size();
        for (int i=0; i < size; i++) {
        	String itemCode = items.get(i).code;
            // skip everything up to and including the prefix character
            if (codeSkipPrefix != 0) {
				int pos = itemCode.indexOf(codeSkipPrefix);
		        if (pos >= 0) {
					itemCode = itemCode.substring(pos+1);
		            }		
		    }			
            if (itemCode.equals(code)) {
                spinner.setSelection(i);
                return true;
                }
        }
        if (items.size() > 0) {
            spinner.setSelection(0);
            return true;
        }
        return false;
    }

    /**
     * Positions out of range, negatives included, leave the selection unchanged and return false.
     */
    public boolean selectPosition(int position) {
        int size = items.size();
        if (position >= 0 && position < size) {
            spinner.setSelection(position);
            return true;
        }
        return false;
        }

    /**
     * Name matching ignores case; as with the code search, a miss falls back to the first item and
     * returns true.
     */
    public boolean selectByName(String searchName) {
        int size = items.size();
        for (int i=0; i < size; i++) {
            if (searchName.equalsIgnoreCase(items.get(i).name)) {
                spinner.setSelection(i);
                return true;
            }
        }
        if (items.size() > 0) {
            spinner.setSelection(0);
            return true;
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    /**
     * Uses the same prefix stripping as selectByCodeSkippingPrefix but has no fallback, returning
     * -1 when no code matches.
     */
    public int indexOfCodeSkippingPrefix(String itemCode, char codeSkipPrefix) {
        for (int i = 0; i < items.size(); i++) {
        	String code =  items.get(i).code;
            // skip everything up to and including the prefix character
            if (codeSkipPrefix != 0) {
				int pos = code.indexOf(codeSkipPrefix);
		        if (pos >= 0) {
					code = code.substring(pos+1);
		            }		
		    }	
			if(code.equals(itemCode)) {
				return i;
			}
		}
		
		return -1;
		}
		
	public void addItemFromResource(int resourceId, String itemCode) {
        addItemWithCode( getResources().getString(resourceId), itemCode );
        }

    public GeoDropDownSpinner(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // inflate with this as root attaches the layout and returns this frame, so container is
        // the widget itself.
        container = LayoutInflater.from(context).inflate(R.layout.layout_geo_dropdown_spinner, this);
        spinner = (Spinner) container.findViewById(R.id.spinner_drop_down);
        // The adapter works on the items list itself, so each change to items needs
        // notifyDataSetChanged before the spinner shows it.
        adapter = new ArrayAdapter<Item>(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                items
        ) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_geo_spinner_drop_down_view, parent, false);
                }
                final TextView tv = (TextView) convertView.findViewById(R.id.layout_geo_spinner_drop_down_view_text);

                if (tv != null) {
                    if (position >= 0 && position < items.size()) {
                        tv.setText(items.get(position).name);
                    } else {
                        tv.setText("");
                    }
                    // The row at the spinner's current selection gets the selection color, e.g.
                    // with item 2 selected the third row is colored and all others white.
                    if (highlightSelected && position == spinner.getSelectedItemPosition()) {
                        tv.setBackgroundColor(getResources().getColor(R.color.colorBrataniaBlueSelection));
                    } else {
                        tv.setBackgroundColor(Color.WHITE);
                    }
                }

                return convertView;
            }

        };

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires when setSelection changes the position; positions outside the list or
                // a missing listener produce no callback.
                if (position >= 0 && position < items.size() && listener != null) {
                    Item item = items.get(position);

                    if (listener instanceof ValueSelectionListener) {
                        ((ValueSelectionListener)listener).onItemSelectedWithTag(container, item.name, item.code, item.tag);
                    } else {
                        ((SimpleSelectionListener)listener).onItemSelected2(container, item.name, item.code);
                        }
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void addItem(String item) {
        if (item != null) {
            // Codes come from the current item count in English digits, e.g. the third item added
            // gets "2"; after clearItems numbering restarts at "0".
            String code = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", items.size());
            Item item2 = new Item(item, code, null);
            items.add( item2 );
            adapter.notifyDataSetChanged();
        }
    }

    public void addIntItem(String item, int code) {
        if (item != null) {
            Item item2 = new Item(item, String.valueOf(code), null);
            items.add( item2 );
            adapter.notifyDataSetChanged();
        }
    }

    public void addItemWithValue(String item, CodedEnum enu) {
        if (item != null) {
            Item item2 = new Item(item, String.valueOf(enu.getCode()), null);
            items.add( item2 );
            adapter.notifyDataSetChanged();
        }
    }

    public void addItemWithCode(String item, String code) {
        if (item != null) {
            // A null code is stored as an empty string so later equals calls on code have a value
            // to work on.
            Item item2 = new Item(item, code == null ? "" : code, null);
            items.add( item2 );
            adapter.notifyDataSetChanged();
        }
    }

    public void addItemWithTag(String item, String code, Object tag) {
        if (item != null) {
            Item item2 = new Item(item, code == null ? "" : code , tag);
            items.add( item2 );
            adapter.notifyDataSetChanged();
        }
    }

    public void addItemList(List<String> list) {
        if (list != null) {
            // The count corresponds with that of the items list
            int count = items.size();
            for (int i=0; i<list.size(); i++) {
                String code = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", count++);
                Item item = new Item(list.get(i), code, null);
                items.add( item );
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void addItemArray(String[] array) {
        if (array != null) {
            // The count corresponds with that of the items list
            int count = items.size();
            for (String str : array) {
                String code = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", count++);
                Item item = new Item(str, code, null);
                items.add( item );
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        adapter.notifyDataSetChanged();
    }
	
	/**
	 * Unlike clearItems, this detaches and reattaches the adapter with the selection reset in
	 * between, so the spinner rebuilds from the now empty list.
	 */
	public void clearAndRefresh() {
        
		items.clear();
		
		// do a complete cycle of null-refresh
		spinner.setAdapter(null);
		spinner.setSelection(-1);
		spinner.setAdapter(adapter);
   	}
    
    public String getCodeByName(String name) {
        int size = items.size();
        for (int i=0; i < size; i++) {
            if (name.equalsIgnoreCase(items.get(i).name)) {
                return items.get(i).code;
            }
        }
        return "";
        }
	
	/**
	 * Re-sends the current selection on demand; returns false when there is no listener or no
	 * valid selection.
	 */
	public boolean notifySelected() {
         if(listener != null) {
             int position = spinner.getSelectedItemPosition();
             if(position >= 0 && position < items.size()) {
				Item item = items.get(position);

				if (listener instanceof ValueSelectionListener) {
					((ValueSelectionListener)listener).onItemSelectedWithTag(container, item.name, item.code, item.tag);
                 } else {
					((SimpleSelectionListener)listener).onItemSelected2(container, item.name, item.code);
                     }
				
			 return true;  
				}
         	}            
         
		return false;
		}

     /**
      * Returns the live backing list, so changes made through it reach the spinner only once the
      * adapter is notified.
      */
     public List<Item> getItems() {
        return items;
        }

    public String getCodeAt(int index) {
        return items.get(index).code;
        }

     @Override
     public void setEnabled(boolean enabled) {
         spinner.setEnabled(enabled);
         }

     /**
      * Finds the selected row by comparing each adapter entry's text with the selected item's
      * text, so when two items share a name the first one's code is returned; no match gives an
      * empty string.
      */
     public String getSelectedCode() {
        java.lang.String selectedText = getSelectedText();
         for (int i=0; i < spinner.getAdapter().getCount(); i++) {

             Object o = spinner.getAdapter().getItem(i);

             if (o != null && o.toString().equals(selectedText)) {

                return items.get(i).code;
             }
         }
         return "";
     }

     /**
      * Uses the same text match, parsing the code as an int; no match, or any failure such as a
      * non-numeric code, is logged where thrown and gives -1.
      */
     public int getSelectedCodeInt() {
         try {
             java.lang.String selectedText = getSelectedText();
             for (int i=0; i < spinner.getAdapter().getCount(); i++) {

                 Object o = spinner.getAdapter().getItem(i);

                 if (o != null && o.toString().equals(selectedText)) {
                     return Integer.parseInt(items.get(i).code);
                 }
             }
         } catch (Exception ex) {
             ex.printStackTrace();
         }
         return -1;
     }

     public String getSelectedText() {
         Object selectedItem = spinner.getSelectedItem();
         if (selectedItem == null) return "";
         String text = selectedItem.toString();
         return text == null ? "" : text;
     }

     public void setListener(SelectionListener listener) {
        this.listener = listener;
        }

     /**
      * Selects by the last item's code, so an earlier item with the same code would be chosen
      * instead.
      */
     public boolean selectLast() {
        int size = items.size();

        if (size > 0) {
           return selectByCode( items.get( size-1 ).code );
           }     
  
        return false;
        }
	 
	public boolean selectByIntCode(int code) {
    	return selectByCode( String.valueOf(code) );    
    	}

	/**
	 * Exact code match; on a miss the first item is selected and true returned, so only an empty
	 * list gives false.
	 */
	public boolean selectByCode(String code) {
        int size = items.size();
		for (int i=0; i < size; i++) {
			if( items.get(i).code.equals(code)) {                
		        spinner.setSelection(i);
		        return true;
		        }           
		    }
	

		if (items.size() > 0) {
			spinner.setSelection(0);
			return true;
			}
       
       return false;   
       }

    // The same operations under the names some callers use.
    public void addEntry(String name, String code) { addItemWithCode(name, code); }
    /**
     * These delegate unchanged; clear and reset both empty the list without the adapter cycle done
     * by clearAndRefresh.
     */
    public void clear() { clearItems(); }
    public void reset() { clearItems(); }
    public int getItemCount() { return size(); }
    /**
     * Returns the spinner's own position, which is -1 when nothing is selected.
     */
    public int getSelectedIndex() { return spinner.getSelectedItemPosition(); }
    public boolean setSelectedIndex(int position) { return selectPosition(position); }
    public boolean selectByValue(String code) { return selectByCode(code); }
    public boolean selectValue(String code) { return selectByCode(code); }
    public String getSelectedValue() { return getSelectedCode(); }
}
