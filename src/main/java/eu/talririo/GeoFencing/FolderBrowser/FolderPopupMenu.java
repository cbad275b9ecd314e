/*
 * Builds and shows a popup menu for a folder browser entry, with cut, copy, paste, delete, new
 * folder and rename. Items are enabled or hidden by the selected item's type, the pending
 * clipboard state and the disableEdit flag. Cut and copy only store a mode and a full path in
 * static fields, so a pending paste lasts across menus and folders. It is cleared by a successful
 * paste or by an exception in the click handler. Delete, new folder and rename first ask in a
 * dialog. Successful changes, and every paste attempt that gets as far as copying, schedule a list
 * reload through REFILL.
 */
package eu.talririo.GeoFencing.FolderBrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import eu.talririo.GeoFencing.R;
import eu.talririo.GeoFencing.UTIL.PROCKI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class FolderPopupMenu {
    /**
     * Clipboard state is static, so it is shared by every menu instance. NONE means nothing is
     * waiting to be pasted, and fileToCopy then holds an empty string.
     */
    private static COPY_MODE copyMode = COPY_MODE.NONE;
    private static String fileToCopy = "";

    public enum COPY_MODE{
        NONE,
        CUT,
        COPY
    }

    /**
     * Streams src into dst in 1024-byte chunks, creating or overwriting dst. It returns true only
     * if no exception was thrown and dst exists afterwards. Any failure to open, read or write
     * returns false.
     */
    private boolean copyFile(File src, File dst){
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, so the loop ends there.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            return dst.exists();
        } catch (Exception e){}
        return false;
    }

    /**
     * selected may be null. In that case copy, cut, delete and rename do nothing, while paste and
     * new folder work against the current folder.
     */
    public FolderPopupMenu(final FolderBrowser parentFB, final FolderItem selected, final View view, boolean disableEdit){
        final PopupMenu popupMenu = new PopupMenu(parentFB, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_folder_browser, popupMenu.getMenu());
        final Menu mn = popupMenu.getMenu();
        MenuItem cutMI = mn.findItem(R.id.folderBrowserCut);
        MenuItem copyMI = mn.findItem(R.id.folderBrowserCopy);
        MenuItem pasteMI = mn.findItem(R.id.folderBrowserPaste);
        MenuItem renameMI = mn.findItem(R.id.folderBrowserRename);
        MenuItem deleteMI = mn.findItem(R.id.folderBrowserDelete);
        // Only plain files can be cut or copied. Folders and the parent entry get these items
        // disabled.
        if (selected != null && selected.Typ != FolderItemType.FILE){
            cutMI.setEnabled(false);
            copyMI.setEnabled(false);
        }
        // The parent entry also cannot be a paste target.
        if (selected != null && selected.Typ == FolderItemType.PARENT){
            cutMI.setEnabled(false);
            copyMI.setEnabled(false);
            pasteMI.setEnabled(false);
        }
        // This runs after the checks above, so a pending cut or copy turns paste on even for the
        // parent entry.
        if (copyMode != COPY_MODE.NONE)
            pasteMI.setEnabled(true);
        // disableEdit hides the editing items instead of greying them out. Paste and new folder
        // stay available.
        if (disableEdit){
            cutMI.setVisible(false);
            copyMI.setVisible(false);
            renameMI.setVisible(false);
            deleteMI.setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                try {
                    switch (menuItem.getItemId()) {
                        case R.id.folderBrowserCopy:
                            if (selected == null)
                                break;
                            // Copy only records the source. Nothing is written until paste.
                            copyMode = COPY_MODE.COPY;
                            fileToCopy = PROCKI.addFolderSeparator(parentFB.currentFolder)+selected.fileName;
                            break;
                        case R.id.folderBrowserCut:
                            if (selected == null)
                                break;
                            copyMode = COPY_MODE.CUT;
                            fileToCopy = PROCKI.addFolderSeparator(parentFB.currentFolder)+selected.fileName;
                            break;
                        // Paste does nothing without a pending operation. It also does nothing if
                        // the recorded source no longer exists, and the clipboard is then kept.
                        case R.id.folderBrowserPaste:
                            if (copyMode == COPY_MODE.NONE)
                                break;
                            if (!PROCKI.isFileExists(fileToCopy))
                                break;
                            String destFolder = parentFB.currentFolder;
                            // Pasting onto a folder entry puts the file inside that folder,
                            // otherwise into the current folder. For example, a pending x.gpx
                            // pasted onto folder entry c targets c/x.gpx under the current folder.
                            if (selected != null && selected.Typ == FolderItemType.FOLDER){
                                destFolder = PROCKI.addFolderSeparator(parentFB.currentFolder) + selected.fileName;
                            }
                            // The target keeps the source's file name taken from its path.
                            destFolder = PROCKI.addFolderSeparator(destFolder) + PROCKI.getFileNameFromPath(fileToCopy);
                            // The comparison ignores case. Pasting back into the source folder
                            // gives the same path. Opening it for output would truncate the source
                            // before it is read, so this is refused.
                            if (fileToCopy.equalsIgnoreCase(destFolder)){
                                Toast.makeText(parentFB, parentFB.getString(R.string.copy_to_itself), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            File sFile = new File(fileToCopy);
                            File dFile = new File(destFolder);
                            // For cut, the source is deleted only after a successful copy, so a
                            // failed copy leaves the original in place.
                            if (copyFile(sFile, dFile)){
                                if (copyMode == COPY_MODE.CUT){
                                    PROCKI.deleteFile(fileToCopy);
                                    Toast.makeText(parentFB, parentFB.getString(R.string.moved)+"\n"+destFolder, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(parentFB, parentFB.getString(R.string.copied)+"\n"+destFolder, Toast.LENGTH_SHORT).show();
                                }
                                // The clipboard is cleared only on success. After a failed copy
                                // the same paste can be tried again.
                                copyMode = COPY_MODE.NONE;
                                fileToCopy = "";
                            } else {
                                Toast.makeText(parentFB, parentFB.getString(R.string.not_copied)+"\n"+destFolder, Toast.LENGTH_SHORT).show();
                            }
                            // The list is reloaded whether the copy succeeded or not.
                            REFILL(parentFB);
                            break;
                        case R.id.folderBrowserDelete:
                            if (selected == null)
                                break;
                            // The full path is fixed here and captured by the dialog callback.
                            final String del = PROCKI.addFolderSeparator(parentFB.currentFolder)+selected.fileName;
                            AlertDialog alertDialogD = new AlertDialog.Builder(parentFB).create();
                            alertDialogD.setTitle(parentFB.getString(R.string.confirm_delete));
                            alertDialogD.setMessage(del);
                            alertDialogD.setButton(AlertDialog.BUTTON_POSITIVE, parentFB.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // A folder is deleted only if its fileSize text starts with
                                    // "0". For example, "0" passes and "10" is refused.
                                    if (selected.Typ == FolderItemType.FOLDER && !selected.fileSize.startsWith("0")){
                                        Toast.makeText(parentFB, parentFB.getString(R.string.only_empty_folders), Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (PROCKI.deleteFile(del)) {
                                            Toast.makeText(parentFB, parentFB.getString(R.string.deleted)+"\n"+del, Toast.LENGTH_SHORT).show();
                                            REFILL(parentFB);
                                        } else {
                                            Toast.makeText(parentFB, parentFB.getString(R.string.delete_error)+"\n"+del, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                            alertDialogD.setButton(AlertDialog.BUTTON_NEGATIVE, parentFB.getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialogD.show();
                            break;
                        // The new folder needs no selection. It is always created in the current
                        // folder, even when a folder entry is selected.
                        case R.id.folderBrowserNewFolder:
                            AlertDialog alertDialogNF = new AlertDialog.Builder(parentFB).create();
                            alertDialogNF.setTitle(parentFB.getString(R.string.folder_browser_new_folder));
                            alertDialogNF.setMessage(parentFB.getString(R.string.enter_new_folder));
                            final EditText editTextNewF = new EditText(parentFB);
                            editTextNewF.setText("");
                            alertDialogNF.setView(editTextNewF);
                            alertDialogNF.setButton(AlertDialog.BUTTON_POSITIVE, parentFB.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The name is trimmed. Anything
                                    // PROCKI.stringIsNullOrEmptyOrBAD rejects gets the empty-name
                                    // toast and creates nothing.
                                    String newF = editTextNewF.getText().toString().trim();
                                    if (PROCKI.stringIsNullOrEmptyOrBAD(parentFB, newF)) {
                                        Toast.makeText(parentFB, parentFB.getString(R.string.new_dir_is_empty), Toast.LENGTH_SHORT).show();
                                    } else {
                                        String folder = PROCKI.addFolderSeparator(parentFB.currentFolder);
                                        if (PROCKI.createDir(parentFB, folder + newF)) {
                                            Toast.makeText(parentFB, parentFB.getString(R.string.dir_created)+"\n"+newF, Toast.LENGTH_SHORT).show();
                                            REFILL(parentFB);
                                        } else {
                                            Toast.makeText(parentFB, parentFB.getString(R.string.dir_error)+"\n"+newF, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                            alertDialogNF.setButton(AlertDialog.BUTTON_NEGATIVE, parentFB.getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialogNF.show();
                            break;
                        case R.id.folderBrowserRename:
                            if (selected == null)
                                break;
                            AlertDialog alertDialogR = new AlertDialog.Builder(parentFB).create();
                            alertDialogR.setTitle(parentFB.getString(R.string.rename_file));
                            alertDialogR.setMessage(parentFB.getString(R.string.enter_new_file_name));
                            final EditText edittext = new EditText(parentFB);
                            // The field starts with the current name, so the user edits rather
                            // than retypes it.
                            edittext.setText(selected.fileName);
                            alertDialogR.setView(edittext);
                            alertDialogR.setButton(AlertDialog.BUTTON_POSITIVE, parentFB.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String newName = edittext.getText().toString().trim();
                                    if (PROCKI.stringIsNullOrEmptyOrBAD(parentFB, newName)) {
                                        Toast.makeText(parentFB, parentFB.getString(R.string.rename_file_is_empty), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The comparison ignores case. A case-only change such as
                                        // "a.gpx" to "A.gpx" counts as unchanged and is not
                                        // renamed.
                                        if (!newName.equalsIgnoreCase(selected.fileName)){
                                            String folder = PROCKI.addFolderSeparator(parentFB.currentFolder);
                                            String fOldName = folder+selected.fileName;
                                            // Both paths sit in the current folder, so rename
                                            // cannot move an item elsewhere.
                                            String fNewName = folder+newName;
                                            if (RENAME_FILE(parentFB, selected, fOldName, fNewName)) {
                                                Toast.makeText(parentFB, parentFB.getString(R.string.renamed_file)+"\nz: "+selected.fileName+"\nna: "+newName, Toast.LENGTH_SHORT).show();
                                                REFILL(parentFB);
                                            } else {
                                                Toast.makeText(parentFB, parentFB.getString(R.string.rename_error)+"\nz: "+selected.fileName+"\nna: "+newName, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(parentFB, parentFB.getString(R.string.not_renamed)+"\nz: "+selected.fileName+"\nna: "+newName, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                            alertDialogR.setButton(AlertDialog.BUTTON_NEGATIVE, parentFB.getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialogR.show();
                            break;
                    }
                } catch (Exception e){
                    PROCKI.LogException(e);
                    Toast.makeText(parentFB, parentFB.getString(R.string.wystapil_blad), Toast.LENGTH_SHORT).show();
                    copyMode = COPY_MODE.NONE;
                    fileToCopy = "";
                    REFILL(parentFB);
                }
                // The click is always reported as handled, whatever branch ran.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Returns PROCKI.renameFile's result for the full old and new paths. It reads the static
     * FolderBrowser.fileType filter and the selected item's type.
     */
    private boolean RENAME_FILE(FolderBrowser parentFB, final FolderItem selected, String fOldName, String fNewName){
        if (FolderBrowser.FileTypes.ALL == FolderBrowser.fileType || FolderBrowser.FileTypes.ONLY_FOLDERS == FolderBrowser.fileType || selected.Typ == FolderItemType.FOLDER){
            return PROCKI.renameFile(parentFB, fOldName, fNewName);
        }
        return PROCKI.renameFile(parentFB, fOldName, fNewName);
    }

    /**
     * The reload is posted through a Handler with a 50 ms delay. It runs after the current
     * callback returns, not inside it. new Handler() binds to the calling thread's Looper.
     */
    private void REFILL(final FolderBrowser parentFB){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                parentFB.fillMe();
            }
        }, 50);
    }
}
