/*
 * Shows a full-screen dialog that browses external storage, listing readable folders and only
 * files named MyCallLogNotes.db. Picking a folder or ".." rebuilds the list for that path through
 * refresh, while picking a file passes it to the listener and closes the dialog. currentPath holds
 * the folder on screen, and list entries are resolved against it. The constructor already lists
 * the storage root, so a caller sets the listener and then calls showDialog.
 */
package com.weldalin.sotiris.mycalllognotes.helperClasses;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class FileChooser {
    private static final String PARENT_DIR = "..";
    private final Activity activity;
    private ListView list;
    private Dialog dialog;
    private File currentPath;

    // filter on file extension
    private String extension = null;
    /**
     * Lowercased so the match against the lowercased file name ignores case; it affects only
     * listings built after the call, not the one the constructor already made.
     */
    public void setExtension(String extension) {
        this.extension = (extension == null) ? null :
                extension.toLowerCase();
    }

    // file selection event handling
    public interface FileSelectedListener {
        /**
         * Receives the chosen file before the dialog is dismissed.
         */
        void fileSelected(File file);
    }
    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public FileChooser setFileListener(FileSelectedListener fileListener) {
        this.fileListener = fileListener;
        return this;
    }
    private FileSelectedListener fileListener;

    public FileChooser(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        list = new ListView(activity);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int which, long id) {
                // Entries are plain names, so they are resolved against currentPath to get a File.
                String fileChosen = (String) list.getItemAtPosition(which);
                File chosenFile = getChosenFile(fileChosen);
                if (chosenFile.isDirectory()) {
                    refresh(chosenFile);
                } else {
                    if (fileListener != null) {
                        fileListener.fileSelected(chosenFile);
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(list);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        refresh(Environment.getExternalStorageDirectory());
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Sort, filter and display the files for the given path.
     */
    private void refresh(File path) {
        // currentPath changes before the readability check, so for a missing or unreadable path
        // the previous list stays on screen.
        this.currentPath = path;
        if (path.exists() && path.canRead()) {
            File[] dirs = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return (file.isDirectory() && file.canRead());
                }
            });
            // Keeps only readable plain files named exactly MyCallLogNotes.db; when an extension
            // is set, the name must also end with it.
            File[] files = path.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    if (!file.isDirectory()) {

                        if (file.getName().equals("MyCallLogNotes.db")) {

                            if (!file.canRead()) {
                                return false;
                            } else if (extension == null) {
                                return true;
                            } else {
                                return file.getName().toLowerCase()
                                        .endsWith(extension);
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });

            // A listing that the system refuses shows as an empty folder.
            if (dirs == null) dirs = new File[0];
            if (files == null) files = new File[0];

            int i = 0;
            String[] fileList;
            // A path with no parent gets no ".." entry; for example, 3 folders and 1 file in a
            // folder that has a parent give an array of 5 with ".." at index 0.
            if (path.getParentFile() == null) {
                fileList = new String[dirs.length + files.length];
            } else {
                fileList = new String[dirs.length + files.length + 1];
                fileList[i++] = PARENT_DIR;
            }
            // Sorting each array on its own keeps folders ahead of files, each group in File's
            // natural path order.
            Arrays.sort(dirs);
            Arrays.sort(files);
            for (File dir : dirs) {
                fileList[i++] = dir.getName();
            }
            for (File file : files) {
                fileList[i++] = file.getName();
            }

            // refresh the user interface
            dialog.setTitle(currentPath.getPath());
            list.setAdapter(new ArrayAdapter(activity,
                    android.R.layout.simple_list_item_1, fileList) {
                @Override
                public View getView(int pos, View view, ViewGroup parent) {
                    // Single-line rows keep long names from wrapping.
                    view = super.getView(pos, view, parent);
                    ((TextView) view).setSingleLine(true);
                    return view;
                }
            });
        }
    }

    /**
     * Convert a relative filename into an actual File object.
     */
    private File getChosenFile(String fileChosen) {
        // ".." maps to the parent of the folder on screen; any other name is a child of it.
        if (fileChosen.equals(PARENT_DIR)) {
            return currentPath.getParentFile();
        } else {
            return new File(currentPath, fileChosen);
        }
    }
}
