/*
 * Dialog fragment that lists template names from its arguments and uses the hosting activity as
 * its listener. A tap dismisses the dialog and reports the identifier, the tapped position and the
 * list.
 */
package app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class TemplateListDialog extends DialogFragment
{
    public interface OnTemplateItemListener
    {
        void onItemSelected(int identifier, int index, ArrayList<String> templates);
    }

    
	private ArrayList<String> templateNames;
	private int identifier = -1;
	private OnTemplateItemListener listener;
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	// Requires arguments holding an ArrayList under "MultipleTemplateListData" and an int
    	// under "MultipleTemplateIdentifier", the same keys MultiTemplateDialog.newInstance
    	// writes; without them these reads throw.
    	templateNames = (ArrayList<String>) getArguments().getSerializable("MultipleTemplateListData");
        identifier = getArguments().getInt("MultipleTemplateIdentifier");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder.setItems(templateNames.toArray(new CharSequence[templateNames.size()]),
        		new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	dismiss();
                        
                        if (listener != null)
                        {
                            listener.onItemSelected(identifier, which, templateNames);
                        }
                        
                    }
                }).create();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The hosting activity must implement OnTemplateItemListener; if it does not, the cast
            // throws, the dialog is dismissed and listener stays null.
            listener = (OnTemplateItemListener) activity;
        }
        catch (ClassCastException e)
        {
        	dismiss();
        }
    }
}
