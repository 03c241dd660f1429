/*
 * Dialog fragment that lists template names and reports which one was tapped. newInstance packs
 * the title, list and identifier into the fragment arguments, and onCreateDialog reads them back
 * to build the list. A click dismisses the dialog and passes the identifier, the position and the
 * full list to the listener given through setListener.
 */
package app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bratania.cube.v5.R;

import java.util.ArrayList;

public class MultiTemplateDialog extends DialogFragment
{
    public interface OnTemplateSelectedListener
    {
        void onTemplateSelected(int identifier, int index, ArrayList<String> templates);
    }
	
	/**
	 * Set from the arguments in onCreateDialog; null until then.
	 */
	private ArrayList<String> templateNames;
	private int identifier = -1;
	/**
	 * Held only in this field and not in the arguments, so an instance the system recreates from
	 * its arguments has no listener until setListener is called again.
	 */
	private OnTemplateSelectedListener listener;
    
    public static MultiTemplateDialog newInstance(String title, 
    		ArrayList<String> templateNames, int identifier) {
    	
    	MultiTemplateDialog dialog = new MultiTemplateDialog();
        
        Bundle args = new Bundle();
    	args.putString("SelectTemplateTitle", title);
        // The list is stored as a Serializable; onCreateDialog builds items only when it reads the
        // value back as an ArrayList.
        args.putSerializable("MultipleTemplateListData", templateNames);
        args.putInt("MultipleTemplateIdentifier", identifier);
    	
        dialog.setArguments(args);
    	
        return dialog;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String selectTemplateText = ""; 

        Bundle args = getArguments();
        if (args != null)
        {
        	selectTemplateText = args.getString("SelectTemplateTitle");
        }
        
        Object obj = getArguments().getSerializable("MultipleTemplateListData");
        // If the stored value is not an ArrayList, for example when it is absent, the dialog is
        // created with no title, icon or items.
        if (obj instanceof ArrayList)
        {
            templateNames = (ArrayList<String>)obj;
            	
            CharSequence[] templateNamesMultiItems = templateNames.toArray(new CharSequence[templateNames.size()]);
            identifier = getArguments().getInt("MultipleTemplateIdentifier");

            builder.setTitle(selectTemplateText);
            builder.setIcon(R.drawable.menu_icon_3_pressed);
            builder.setItems(templateNamesMultiItems, new DialogInterface.OnClickListener() {

                // item is the position in templateNames, so templates.get(index) in the listener
                // gives the chosen name.
                public void onClick(DialogInterface dialog, int item) {
                	dismiss();
                	
                    if (listener != null)
                    {
                        listener.onTemplateSelected(identifier, item, templateNames);
                    }
                }
            });
        }
        return builder.create();
    }
    
    /**
     * Set item selection listener. After selection,
     * {@link OnTemplateSelectedListener#onTemplateSelected(int, int, ArrayList)}
     * will be invoked
     * @param listener allowed listener type is {@link OnTemplateSelectedListener}
     */
    public void setListener(OnTemplateSelectedListener listener)
    {
    	this.listener = listener;
    }
}
