/*
 * Supplies the rows of a file browser list from two parallel lists: items holds either a marker
 * string or an entry, and filePaths holds the path at the same index. getView maps each marker to
 * a navigation label with a root or parent icon. Other rows show the file name with a folder or
 * document icon, depending on whether the path is a directory. The row at selectedPosition gets a
 * highlighted background, and setSelectedPosition redraws the list so the highlight follows.
 */
package com.bratania.base.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.License;
import com.bratania.cube.v5.R;

import java.io.File;
import java.util.List;

public class FileListAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> items;
    private List<String> filePaths;
    /**
     * The four icons are decoded once in the constructor and shared by every row, not decoded on
     * each getView call.
     */
    private Bitmap fileIcon;
    private Bitmap folderIcon;
    private Bitmap rootIcon;
    private Bitmap parentIcon;

    // currently selected row index: -1 for none
    protected int selectedPosition;
    
    public FileListAdapter2(Context context, List<String> items, List<String> filePaths) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.filePaths = filePaths;

        rootIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.backroot);
        parentIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.backparent);
        folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);
        fileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.doc);
		
		selectedPosition = -1;
    }

	
	/**
	 * notifyDataSetInvalidated makes the list rebuild every visible row, so the old row loses its
	 * highlight and the new one gains it; passing -1 clears the highlight.
	 */
	public void setSelectedPosition(int position) {
	
	    selectedPosition = position;
	    
		notifyDataSetInvalidated();
   	}

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are the positions themselves, so they shift when rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
        }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are recycled: a view is inflated only when none is offered, and its label and icon
        // lookups are cached in a ViewHolder tag so later calls skip findViewById.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.file_row_new, parent, false);

            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(ch.leica.sdk.R.id.text);;
            holder.icon = (ImageView) convertView.findViewById(ch.leica.sdk.R.id.icon);;
            convertView.setTag(holder);            
            
        } else {            
            holder = (ViewHolder) convertView.getTag();
        }                

        // Any exception while filling the row is logged and the row is still returned.
        try {
			
            String currentItem = items.get(position);
            
            if(currentItem == null || currentItem.isEmpty()) {
            holder.label.setText("?");
            holder.icon.setImageBitmap(folderIcon);
            }
            else if(currentItem.equals("gorootis")) {
                holder.label.setText(R.string.string_return_isroot_directory);
                holder.icon.setImageBitmap(rootIcon);
            }
            else if(currentItem.equals("goroot")) {
                holder.label.setText(R.string.string_return_root_directory);
                holder.icon.setImageBitmap(rootIcon);
            }
            else if(currentItem.equals("gorootSD")) {
                holder.label.setText(R.string.string_return_root_sd_directory);
                holder.icon.setImageBitmap(rootIcon);
            }
            else if(currentItem.equals("gorootUSB")) {
                holder.label.setText(R.string.string_return_root_usb_directory);
                holder.icon.setImageBitmap(rootIcon);
            }
            else if(currentItem.equals("goparent")) {
                holder.label.setText(R.string.string_return_up_directory);
                holder.icon.setImageBitmap(parentIcon);
            }
            else {
                // filePaths is read only for regular entries, so it must have an entry at this
                // position; with "goparent" at 0 and a file at 1, filePaths index 1 must hold that
                // file's path.
                String filePath = filePaths.get(position);
                File file = new File(filePath);
                holder.label.setText(file.getName());
                if (file.isDirectory()) {
                    holder.icon.setImageBitmap(folderIcon);
                } else {
                    holder.icon.setImageBitmap(fileIcon);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
		
		// set the backcolor based on current selection
    
		if(License.isSuspended()) {
			holder.label.setTextColor( 
				selectedPosition == position ? Color.BLACK : Color.GRAY );
			convertView.setBackgroundColor(
				selectedPosition == position ? convertView.getResources().getColor(R.color.element_earth_yellow) : Color.WHITE);
		} else {
			convertView.setBackgroundColor(
				selectedPosition == position ? Color.YELLOW : Color.WHITE);
			}

        return convertView;
    }

    private static class ViewHolder {
        TextView label;
        ImageView icon;
    }
}
