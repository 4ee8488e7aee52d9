/*
 * Binds a list of file paths to RecyclerView rows that show each file's name and last-modified
 * time, and lets the user pick several files. A long press on a row turns on selection mode and
 * adds its path to the shared MyWorkActivity.finalList. While the mode is on, taps toggle paths in
 * that list; otherwise a tap hands the file to another app through a view intent. Each toggle
 * calls notifyDataSetChanged so every visible row rebinds and redraws its marker from finalList.
 * Callers leave selection mode through setSelected(false).
 */
package com.torrivia.nightmodecamera.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.activity.MyWorkActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CreationAdapter extends RecyclerView.Adapter<ListViewHolder> {
    Context context;
    /**
     * The constructor replaces this list with the caller's list itself, not a copy, so later
     * changes to it appear after a notify.
     */
    List<String> list = new ArrayList<>();
    String name;
    /**
     * Selection-mode flag for this adapter only; every bind reads it to decide whether the
     * selection marker is shown.
     */
    boolean isSelected = false;

    public CreationAdapter(Context context, ArrayList<String> list, String name) {
        this.context = context;
        this.list = list;
        this.name = name;
    }

    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_creation, parent, false);
        
        return new ListViewHolder(view);
    }

    public void onBindViewHolder(final ListViewHolder viewHolder, int position) {
       // Both listeners below capture this path, and each bind sets new listeners, so a recycled
       // row acts on the path it now shows.
       final String path = this.list.get(position);
        File file = new File(path);
       viewHolder.name.setText(file.getName());
        // lastModified() gives milliseconds since the epoch, which format accepts as a Number; a
        // missing file gives 0 and so shows the epoch moment in the device's time zone.
        viewHolder.date_time.setText(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(file.lastModified()));

        resize(viewHolder);

        viewHolder.selected_list.setVisibility(View.VISIBLE);
        // In selection mode the marker shows the border drawable only for paths already in
        // finalList and is cleared for the rest.
        if (this.isSelected) {
            viewHolder.selected_list.setVisibility(View.VISIBLE);
            if (!MyWorkActivity.finalList.contains(path)) {
                viewHolder.selected_list.setImageBitmap(null);
            } else {
                viewHolder.selected_list.setImageResource(R.drawable.border);
            }
        } else {
            viewHolder.selected_list.setVisibility(View.GONE);
        }
        viewHolder.open_file.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
               // Turns on selection mode for the whole adapter and adds this path once; the full
               // refresh makes every row show its marker.
               isSelected = true;
                viewHolder.selected_list.setVisibility(View.VISIBLE);
               if (!MyWorkActivity.finalList.contains(path)) {
                   MyWorkActivity.finalList.add(path);
               }
               notifyDataSetChanged();
                // Consumed, so the tap that ends the long press does not toggle the path again.
                return true;
            }
        });
        viewHolder.open_file.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // In selection mode a tap toggles the path: it is added if absent, otherwise
                // removed and this row's marker cleared at once, before the refresh rebinds it.
                if (isSelected) {
                    if (!MyWorkActivity.finalList.contains(path)) {
                       MyWorkActivity.finalList.add(path);
                    } else {
                        MyWorkActivity.finalList.remove(path);
                        viewHolder.selected_list.setImageBitmap(null);
                    }
                    notifyDataSetChanged();
                    return;
                }
                CreationAdapter.this.showFile(path);
            }
        });
    }

    /**
     * Sizes row views as fractions of a 1080x1920 reference scaled to the real display,
     * multiplying before the integer division; on a 720x1280 display the row is 720 wide and
     * 170*1280/1920 = 113 px tall, and the icon is 107*720/1080 = 71 by 94*1280/1920 = 62.
     */
    private void resize(ListViewHolder viewHolder) {

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, 170 * height / 1920);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        viewHolder.open_file.setLayoutParams(params);


        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(107 * width / 1080, 94 * height / 1920);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        viewHolder.music_icon.setLayoutParams(params1);


        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(60 * width / 1080, 60 * height / 1920);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        viewHolder.selected_list.setLayoutParams(params2);

    }

    private void showFile(String path) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File file = new File(path);
        Intent intent =   new Intent(Intent.ACTION_VIEW);
        // The MIME type is looked up from the lower-cased extension, so photo.JPG is matched as
        // jpg.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(file.toString()));
        intent.setDataAndType(Uri.fromFile(file), mimeType);
       // startActivity needs a new task when the context is not an Activity.
       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pulls the extension from a path or URL: drop any query from the first ?, take the text after
     * the last dot, then cut at the first % or /; clip.MP4?x=1 gives mp4, and a name with no dot
     * gives null.
     */
    private String fileExt(String url) {

        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        }
        String ext = url.substring(url.lastIndexOf(".") + 1);
        if (ext.indexOf("%") > -1) {
            ext = ext.substring(0, ext.indexOf("%"));
        }
        if (ext.indexOf("/") > -1) {
            ext = ext.substring(0, ext.indexOf("/"));
        }
        return ext.toLowerCase();
    }

    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Returns the flag boxed, so callers can check whether selection mode is on.
     */
    public Boolean getSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
