/*
 * Browses the file system one folder at a time and returns a picked file. onCreate takes the title
 * and start path from the launching intent's extras. open swaps in that folder's sorted entries. A
 * tap either descends into a folder or sets RESULT_OK with the file's absolute path and finishes.
 */
package prilavo.javacodez.vpn.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import unnamed.Strings;

/** Lists folders from the start path; a chosen file is returned under RESULT_PATH. */
public class FileDialog extends ListActivity {

    public static final String RESULT_PATH = "RESULT_PATH";

    private File folder;
    /**
     * Sorted entries of folder. The adapter shows this same array, so a row position indexes it
     * directly.
     */
    private String[] names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(Strings.decode(-163657627982353L)));
        open(new File(getIntent().getStringExtra(Strings.decode(-162845879163409L))));
    }

    private void open(final File folder) {
        final String[] list = folder.list();
        this.folder = folder;
        // File.list gives null for a path that is not a folder or cannot be read, so a file as
        // start path shows an empty list.
        names = list != null ? list : new String[0];
        Arrays.sort(names);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        final File file = new File(folder, names[position]);
        if (file.isDirectory()) {
            open(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, file.getAbsolutePath()));
            finish();
        }
    }
}
