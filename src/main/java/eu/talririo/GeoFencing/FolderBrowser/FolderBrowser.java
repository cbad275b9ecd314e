/*
 * Shows one directory under a per-mode root folder: subfolders with a summary of their contents,
 * then matching files with sizes, each group sorted by name in the app locale. The static
 * fileType, set before the activity starts, picks the root, the accepted suffixes and the start
 * folder in onCreate. Taps go up, into a folder, or act on a file: files ending .gpx or .gpx.jpg
 * open in an external viewer through a FileProvider URI, and in modes other than ALL any other
 * file is returned to the caller. Every navigation step ends in fillMe, which rebuilds the list
 * from disk. The static isVisible flag, set by the lifecycle callbacks, gates delayed taps.
 */
package eu.talririo.GeoFencing.FolderBrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import eu.talririo.GeoFencing.GPS.trackRecorder;
import eu.talririo.GeoFencing.R;
import eu.talririo.GeoFencing.UTIL.PROCKI;
import eu.talririo.GeoFencing.config.cfg;
import eu.talririo.GeoFencing.config.locale;

import java.io.File;
import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FolderBrowser extends AppCompatActivity implements View.OnClickListener {

    /**
     * Mode for the next browser; it must be set before the activity starts, since onCreate
     * switches on it and a switch on a null enum throws NullPointerException.
     */
    public static FileTypes fileType;
    /**
     * Result extra key; its value is the full path of the chosen file.
     */
    public static final String FOLDER_BROWSER_RETURN = "FOLDER_BROWSER_RETURN";
    public static final int FOLDER_BROWSER_ACTIVITY_FOR_RESULT = 1975;
    private static final boolean ENABLE_EDITING = true;
    private static final double KiB = 1024;
    private static final double MiB = KiB * KiB;
    private static final double GiB = KiB * KiB * KiB;
    private static final DecimalFormat format = new DecimalFormat("#,###.#");
    /**
     * Static, so all instances share it; true from onCreate or onResume until onPause or
     * onDestroy.
     */
    private static boolean isVisible = false;
    private TextView folder;
    /**
     * Top folder for the current mode: the parent row is hidden here and the path label is shown
     * relative to it.
     */
    private String ROOT = "";
    public String currentFolder = "";
    /**
     * Accepted file-name suffixes; onCreate replaces both for each mode, and in ALL mode every
     * file is accepted without testing them.
     */
    private String extension = ".gpx.jpg", extension2 = ".gpx";

    /**
     * Runs 50 ms after the click, so a tap that lands after onPause is dropped. PARENT does
     * nothing at ROOT, and FOLDER appends the row's text after a single separator.
     */
    private void changeFolder(String item, FolderItem elementSingleItem) {
        if (!isVisible) return;

        switch (elementSingleItem.Typ) {
            case PARENT:
                if (!currentFolder.equalsIgnoreCase(ROOT))
                    currentFolder = PROCKI.removeFolderSeparator(PROCKI.getDirectoryFromPath(currentFolder));
                break;
            case FOLDER:
                currentFolder = PROCKI.addFolderSeparator(currentFolder) + item;
                break;
            case FILE:
                // check if is .GPX
                if (PROCKI.compareExtensions(item, ".gpx.jpg") || PROCKI.compareExtensions(item, ".gpx")) {
                    // This branch returns early, so the list is not rebuilt after launching the
                    // viewer.
                    try {
                        File file = new File(PROCKI.addFolderSeparator(currentFolder) + item);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The authority is the package name plus ".provider". A file outside the
                        // provider's configured paths makes getUriForFile throw, and having no app
                        // for the intent makes startActivity throw; both end in the catch.
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
                        intent.setDataAndType(uri, "application/gpx");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    // In ALL mode a file tap only refreshes the list; otherwise the full path goes
                    // back as RESULT_OK and the activity finishes.
                    if (fileType != FileTypes.ALL) {
                        Intent intent = new Intent();
                        intent.putExtra(FOLDER_BROWSER_RETURN, PROCKI.addFolderSeparator(currentFolder) + item);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
        }
        fillMe();
    }

    /**
     * Home jumps to ROOT, the mode button to the mode's default folder, and the menu button opens
     * the folder popup menu with no item.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewHome:
                currentFolder = ROOT;
                fillMe();
                break;
            case R.id.imageViewCurrent:
                getCurrentF();
                fillMe();
                break;
            case R.id.imageViewMenu:
                new FolderPopupMenu(this, null, v, true);
                break;
        }
    }

    /**
     * Picks the mode's default folder. For GPX it takes the recorder's GPX folder; when nothing is
     * left after removing ROOT from it, it asks the recorder for a new folder, and if that is
     * blank it falls back to the app path plus "TRACKS", plus cfg.trasaGPX as a subfolder when
     * set. Every mode ends with the trailing separator stripped.
     */
    private void getCurrentF() {
        switch (fileType) {
            case GPX:
                currentFolder = PROCKI.removeFolderSeparator(trackRecorder.GPX_FOLDER);
                if (PROCKI.stringIsNullOrEmpty(currentFolder.replace(ROOT, ""))) {
                    currentFolder = trackRecorder.newGPXFolder(this);
                    if (PROCKI.stringIsNullOrEmptyOrWhiteSpace(currentFolder)) {
                        currentFolder = PROCKI.addFolderSeparator(PROCKI.getAppPath(this)) + "TRACKS";
                        if (!PROCKI.stringIsNullOrEmptyOrWhiteSpace(cfg.trasaGPX))
                            currentFolder = PROCKI.addFolderSeparator(currentFolder) + cfg.trasaGPX;
                    }
                }
                break;
            case INI:
                currentFolder = ROOT;
                break;
            case ALL:
            case ONLY_FOLDERS:
                currentFolder = ROOT;
                break;
        }
        currentFolder = PROCKI.removeFolderSeparator(currentFolder);
    }

    private String fileSize(long bytes) {
        String s;
        // Uses the largest unit the size strictly exceeds, with at most one decimal. Example: 1536
        // bytes is above 1024, so 1536 / 1024 = 1.5 gives "1.5 KB"; exactly 1024 bytes is not
        // above KiB and stays in bytes.
        if (bytes > GiB) s = format.format(bytes / GiB) + " GB";
        else if (bytes > MiB) s = format.format(bytes / MiB) + " MB";
        else if (bytes > KiB) s = format.format(bytes / KiB) + " KB";
        else s = format.format(bytes) + " B";
        return s;
    }

    /**
     * Rebuilds the whole list and installs a new adapter and listeners on each call. pusty stays
     * true when there are no subfolders and no accepted files, including when listing fails; the
     * parent row does not count, so the no-files text can show beneath it.
     */
    public void fillMe() {
        File folderFile = new File(currentFolder);

        List<FolderItem> elements = new ArrayList<>();

        // listFiles returns null when the path is not a readable directory.
        File files[] = folderFile.listFiles();
        boolean pusty = true;
        // The comparison with ROOT ignores case.
        if (!currentFolder.equalsIgnoreCase(ROOT)) {
            elements.add(new FolderItem(FolderItemType.PARENT, "...", ""));
        }

        if (files == null) {
            Toast.makeText(getBaseContext(), "Files are empty", Toast.LENGTH_SHORT).show();
            pusty = true;
        } else {
            //KATALOGI
            for (File file : files) {
                // Each subfolder row carries a summary, which requires listing that subfolder too.
                if (file.isDirectory()) {
                    elements.add(new FolderItem(FolderItemType.FOLDER, PROCKI.getFileNameFromPath(file.getPath()), folderSubs(file)));
                    pusty = false;
                }
            }

            // Folders are sorted before any file is added, so all folders come before all files.
            elements.sort(new FolderComparator());

            //PLIKI
            if (fileType != FileTypes.ONLY_FOLDERS) {
                // Only reached outside ONLY_FOLDERS, which lists no files.
                List<FolderItem> plikiNowe = new ArrayList<>();
                for (File file : files) {
                    if (!file.isDirectory()) {
                        String nazwaPliku = file.getName();
                        if (fileType == FileTypes.ALL || PROCKI.compareExtensions(nazwaPliku, extension) || PROCKI.compareExtensions(nazwaPliku, extension2)) {
                            plikiNowe.add(new FolderItem(FolderItemType.FILE, nazwaPliku, fileSize(file.length())));
                            pusty = false;
                        }
                    }
                }

                plikiNowe.sort(new FolderComparator());

                elements.addAll(plikiNowe);
            }
        }

        TextView noFilesInfo = findViewById(R.id.textViewNoFiles);
        if (pusty)
            noFilesInfo.setVisibility(View.VISIBLE);
        else
            noFilesInfo.setVisibility(View.GONE);

        FolderListViewAdapter adapter = new FolderListViewAdapter(this, elements);
        ListView listView = findViewById(R.id.lista);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The handlers capture this call's elements list, which is the one given to the
                // adapter installed above.
                final FolderItem selectedItem = elements.get(position);
                // The name handed to changeFolder is the text of the row's textViewFLD view.
                final TextView menu = view.findViewById(R.id.textViewFLD);
                // The Handler is bound to the calling thread's looper, so changeFolder runs there
                // 50 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeFolder(menu.getText().toString(), selectedItem);
                    }
                }, 50);
            }
        });

        if (ENABLE_EDITING) {
            listView.setLongClickable(true);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    final FolderItem selectedItem = elements.get(position);
                    // A long press on the parent row is not consumed, so it gets no popup menu.
                    if (selectedItem.Typ != FolderItemType.PARENT) {
                        new FolderPopupMenu(FolderBrowser.this, selectedItem, view, false);
                        return true;
                    }
                    return false;
                }
            });
        }

        // At ROOT itself nothing is left after the removal, so the label reads "[HOME]".
        String currentFolderLabel = this.currentFolder.replace(this.ROOT, "");
        if (PROCKI.stringIsNullOrEmpty(currentFolderLabel))
            currentFolderLabel = "[HOME]";
        this.folder.setText(currentFolderLabel);
    }

    /**
     * Counts a subfolder's direct children with the same filter as the listing and builds its
     * summary text. Example: 2 folders and 1 accepted file give "2 " + R.string.katalogi + " / 1 "
     * + R.string.plik; no counted children give "0 " + R.string.elements.
     */
    private String folderSubs(File f) {
        File files[] = f.listFiles();

        int foldersCount = 0, filesCount = 0;

        // files is null for an unreadable or removed subfolder, which then counts as empty.
        if (files == null) files = new File[0];
        for (File file : files) {
            if (file.isDirectory()) foldersCount++;
            else {
                String nazwaPliku = file.getName();
                if (fileType == FileTypes.ALL || PROCKI.compareExtensions(nazwaPliku, extension) || PROCKI.compareExtensions(nazwaPliku, extension2))
                    filesCount++;
            }
        }

        String msg = "";
        if (foldersCount > 1) msg += foldersCount + " " + getString(R.string.katalogi);
        else if (foldersCount > 0) msg += foldersCount + " " + getString(R.string.katalog);

        if (filesCount > 0) {
            if (foldersCount > 0) msg += " / ";
            if (filesCount > 1)
                msg += "" + filesCount + " " + getString(R.string.pliki);
            else
                msg += "" + filesCount + " " + getString(R.string.plik);
        }

        if (foldersCount == 0 && filesCount == 0) msg = "0 " + getString(R.string.elements);

        return msg;
    }

    /**
     * Sorts by name with a Collator for the app locale; PRIMARY strength ignores case and accents,
     * so "abc" and "ABC" compare equal and keep their listed order, as List.sort is stable.
     */
    static class FolderComparator implements Comparator<FolderItem> {
        final Collator coll = Collator.getInstance(locale.getLocale());

        FolderComparator() {
            coll.setStrength(Collator.PRIMARY);
        }

        @Override
        public int compare(FolderItem l, FolderItem r) {
            return coll.compare(l.fileName, r.fileName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_browser);
        isVisible = true;
        ImageView imageViewHome = findViewById(R.id.imageViewHome);
        ImageView imageViewCurrent = findViewById(R.id.imageViewCurrent);
        imageViewHome.setOnClickListener(this);
        imageViewCurrent.setOnClickListener(this);
        this.folder = findViewById(R.id.textViewCurrentFolder);

        ImageView menu = findViewById(R.id.imageViewMenu);
        menu.setOnClickListener(this);

        // currentFolder is still empty on a new instance, so each branch picks the start folder:
        // GPX through getCurrentF, the other modes ROOT.
        switch (fileType) {
            case GPX:
                // GPX mode accepts both ".gpx" and ".gpx.jpg".
                extension = ".gpx";
                extension2 = ".gpx.jpg";
                this.ROOT = PROCKI.getAppPath(getApplicationContext()) + "TRACKS";
                if (PROCKI.stringIsNullOrEmpty(this.currentFolder)) {
                    getCurrentF();
                }
                imageViewCurrent.setImageResource(R.drawable.gpx);
                break;
            case INI:
                extension = ".ini";
                extension2 = ".ini.jpg";
                this.ROOT = PROCKI.removeFolderSeparator(PROCKI.getAppPath(getApplicationContext()));
                if (PROCKI.stringIsNullOrEmpty(this.currentFolder)) {
                    this.currentFolder = this.ROOT;
                }
                imageViewCurrent.setImageResource(R.drawable.ini);
                break;
            case ALL:
            case ONLY_FOLDERS:
                extension = "*";
                extension2 = "*";
                this.ROOT = PROCKI.removeFolderSeparator(PROCKI.getAppPath(getApplicationContext()));
                if (PROCKI.stringIsNullOrEmpty(this.currentFolder)) {
                    this.currentFolder = this.ROOT;
                }
                imageViewCurrent.setImageResource(R.drawable.all);
                break;
        }

        fillMe();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    /**
     * Clearing the flag makes taps still pending in the 50 ms delay do nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroy() {
        isVisible = false;
        super.onDestroy();
    }

    /**
     * GPX and INI filter files by suffix, ALL lists every file, and ONLY_FOLDERS lists no files.
     */
    public enum FileTypes {
        GPX,
        INI,
        ALL,
        ONLY_FOLDERS,
    }
}
