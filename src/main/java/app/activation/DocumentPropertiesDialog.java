package app.activation;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import alert.AlertParams;
import dialog.AlertDialogBuilder;
import fragment.BaseDialogFragment;

import java.util.ArrayList;

/**
 * Shows the "document_properties" string list from the fragment arguments, one line per entry,
 * with an OK button.
 */
public class DocumentPropertiesDialog extends BaseDialogFragment {

    public ArrayList properties;

    @Override
    public final Dialog onCreateDialog() {
        FragmentActivity currentActivity = requireActivity();
        AlertDialogBuilder builder = new AlertDialogBuilder(currentActivity);
        AlertParams alertParams = (AlertParams) builder.params;
        AlertParams bld = alertParams;
        String title = "Properties";
        bld.positiveButtonText = bld.context.getText(android.R.string.ok);
        bld.positiveButtonListener = null;
        // Missing arguments or key leave properties null, which gives a failure title with no list
        // instead.
        if(properties != null){
            bld.title = title;
            bld.adapter = new ArrayAdapter(currentActivity, android.R.layout.simple_list_item_1, (ArrayList<String>) properties);
            bld.onClickListener = null;
        } else {
            title = "Failed to obtain document metadata";
            bld.title = title;
        }
        return builder.create();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Runs before onCreateDialog, so properties is set by the time the dialog is built.
        String key = "document_properties";
        super.onCreate(bundle);
        Bundle arguments = this.arguments;
        if(arguments != null) {
            ArrayList arrayList = arguments.getStringArrayList(key);
            this.properties = arrayList;
        }
    }
}
