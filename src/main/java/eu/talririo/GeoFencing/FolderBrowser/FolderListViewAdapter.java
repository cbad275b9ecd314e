/*
 * Turns each FolderItem in the list into a row showing its name, its size text and an icon. The
 * icon is picked from the item type, or for files from the name's ending. Recycled rows keep their
 * child views in a ViewHolder stored as the row's tag.
 */
package eu.talririo.GeoFencing.FolderBrowser;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.talririo.GeoFencing.R;

import java.util.List;

class FolderListViewAdapter extends ArrayAdapter<FolderItem> {
    private final Activity context;
    /**
     * Rows are read by position from this list, which is also the list given to the superclass.
     */
    private final List<FolderItem> fItems;

    public FolderListViewAdapter(FolderBrowser context, List<FolderItem> fItems) {
        super(context, R.layout.activity_folder_browser_element, fItems);
        this.context = context;
        this.fItems = fItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        FolderItem fi = fItems.get(position);
        ViewHolder holder;
        // A new row is inflated and its three child views are looked up once and cached in a
        // holder. A recycled row hands back its holder through getTag, so findViewById is skipped.
        if (convertView == null){
            rowView = context.getLayoutInflater().inflate(R.layout.activity_folder_browser_element, null, true);
            holder = new ViewHolder();
            holder.folder = rowView.findViewById(R.id.textViewFLD);
            holder.size = rowView.findViewById(R.id.textViewFLDSize);
            holder.image = rowView.findViewById(R.id.imageViewFLD);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        holder.size.setText(fi.fileSize);
        // FOLDER and PARENT entries get fixed icons, and every other type falls to the file
        // branch.
        switch (fi.Typ){
            case FOLDER:
                holder.image.setImageResource(R.drawable.folder);
                break;
            case PARENT:
                holder.image.setImageResource(R.drawable.folder_up);
                break;
            default:
                // The suffix test is case-sensitive. For example, "track.gpx" and "track.gpx.jpg"
                // both get the gpx icon, while "TRACK.GPX" gets the generic icon.
                if (fi.fileName.endsWith(".gpx.jpg") || fi.fileName.endsWith(".gpx"))
                    holder.image.setImageResource(R.drawable.gpx);
                else if (fi.fileName.endsWith(".ini.jpg") || fi.fileName.endsWith(".ini"))
                    holder.image.setImageResource(R.drawable.ini);
                else
                    holder.image.setImageResource(R.drawable.all);
                break;
        }
        holder.folder.setText(fi.fileName);
        return rowView;
    }

    private void OnItemClick(View view){
        try{
            TextView textView = view.findViewById(R.id.textViewFLD);
            String copyStr = textView.getText().toString();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 50);
        } catch (Exception e){
        }
    }

    /**
     * Caches the row's child views so they are not looked up again when the row is reused.
     */
    static class ViewHolder {
        TextView folder;
        TextView size;
        ImageView image;
    }
}
