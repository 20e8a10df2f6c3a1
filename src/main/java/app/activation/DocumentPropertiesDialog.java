/*
 * Shows a document's properties as a one-column list in a dialog with only an OK button. The list
 * is read in onCreate from the string-list argument under document_properties, and the fragment
 * lifecycle runs onCreate before onCreateDialog.
 */
package app.activation;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class DocumentPropertiesDialog extends DialogFragment {

    public ArrayList properties;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity currentActivity = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        String title = "Properties";
        builder.setPositiveButton(android.R.string.ok, null);
        // A null list, caused by missing arguments or a missing key, shows only the failure title;
        // an empty list still shows the Properties title, with no rows.
        if(properties != null){
            builder.setTitle(title);
            builder.setAdapter(new ArrayAdapter(currentActivity, android.R.layout.simple_list_item_1, (ArrayList<String>) properties), null);
        } else {
            title = "Failed to obtain document metadata";
            builder.setTitle(title);
        }
        return builder.create();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        String key = "document_properties";
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if(arguments != null) {
            ArrayList arrayList = arguments.getStringArrayList(key);
            this.properties = arrayList;
        }
    }
}
