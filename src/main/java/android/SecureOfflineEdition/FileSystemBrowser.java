/*
 * Lets the user walk the device's folder tree from "/" and pick a folder. loadDirectory rebuilds
 * two parallel lists, display names and full paths, and shows the names. onListItemClick looks up
 * the clicked position in the paths list and descends into readable folders. Below the root, the
 * first two rows jump to the root and to the parent folder. The select-folder button is wired to
 * ClickActionListener with code 3.
 */
package android.SecureOfflineEdition;

import app.ui.actions.ClickActionListener;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileSystemBrowser extends ListActivity {

    public TextView locationView;
    /**
     * currentPath tracks the folder on screen and is updated on every loadDirectory call.
     */
    public String rootPath, currentPath = "";
    /**
     * Parallel to filePaths: index i of each list describes the same row.
     */
    public ArrayList displayNames = null;
    public ArrayList filePaths = null;

    /**
     * Lists the readable, visible subfolders of the given path
     */

    public final void loadDirectory(String path) {
        int i;
        File file;

        currentPath = path;
        locationView.setText("Location: " + currentPath);

        displayNames = new ArrayList();
        filePaths = new ArrayList();

        // grab files
        file = new File(path);
        // listFiles returns null for a path that cannot be listed. The loop is then skipped and
        // only the navigation rows appear.
        File[] fileList = file.listFiles();

        // For example, at "/sdcard/Movies" the first rows are "/" pointing to "/" and "../"
        // pointing to "/sdcard".
        if (path.equals(rootPath) == false)
        {
            displayNames.add(rootPath);
            filePaths.add(rootPath);

            displayNames.add("../");
            filePaths.add(file.getParent());
        }

        if (fileList != null) {
            for (i = 0; i < fileList.length; ++i) {
                file = fileList[i];

                // Only visible, readable directories are listed, and plain files are left out.
                if (file.isHidden() || !file.canRead() || file.isDirectory() == false) continue;

                filePaths.add(file.getPath());
                displayNames.add(file.getName() + "/");
            }
        }

        // The adapter shows displayNames, so row positions match indices in filePaths.
        setListAdapter(new ArrayAdapter(this, R.layout.file_browser_item, displayNames));
    }

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser);

        // bind view objects
        locationView = findViewById(R.id.textLocation);

        rootPath = "/";

        findViewById(R.id.buttonSelectFolder).setOnClickListener(new ClickActionListener(3,this));

        // load root directory
        loadDirectory(rootPath);
    }

    /**
     * This function is called on each ListItem click
     */
    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked position indexes filePaths exactly as it indexes displayNames.
        File file = new File((String) filePaths.get(position));

        if (file.isDirectory())
        {
            // A folder that cannot be read gets a dialog instead, and the current listing stays.
            if (file.canRead())
                loadDirectory((String) filePaths.get(position));
            else
            {
                new AlertDialog.Builder(this)
                        .setTitle("[" + file.getName() + "] folder can't be read!")
                        .setPositiveButton("OK", null).show();
            }
        }

        else
        {
            // A path that is not a directory only shows its name in a dialog.
            new AlertDialog.Builder(this)
                    .setTitle("[" + file.getName() + "]")
                    .setPositiveButton("OK", null).show();
        }
    }

}
