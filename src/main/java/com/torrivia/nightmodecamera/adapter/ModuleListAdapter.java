/*
 * Fills a grid with thumbnails of image or video files and handles picking, previewing or opening
 * them. getView reuses or inflates a tile, sizes it to the screen, loads the thumbnail with Glide
 * according to folder_name, and draws a selection border from the shared MyWorkActivity.finalList.
 * A long press turns on selection mode and adds the path; in that mode taps toggle paths, and
 * outside it a tap opens GellaryViewActivity for the status type or hands the file to another app.
 * The mode flag is static, so every instance of this adapter shares it.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.activity.GellaryViewActivity;
import com.torrivia.nightmodecamera.activity.MyWorkActivity;
import com.torrivia.nightmodecamera.model.DataModel;

import java.io.File;
import java.util.ArrayList;

public class ModuleListAdapter extends ArrayAdapter<String> {
    ArrayList<String> allist = new ArrayList<>();
    Context context;
    /**
     * Static, so entering or leaving selection mode through one adapter changes it for all of
     * them; 1 means on, and setSelected writes only 0 or 1.
     */
    static int is_selected;
    String type;
    String folder_name;

    public ModuleListAdapter(Context context, int id, ArrayList<String> allist,String folder_name, String type) {
        super(context, id, allist);
        this.context = context;
        // Keeps the same list that was handed to ArrayAdapter, so both read the same items.
        this.allist = allist;
        this.type = type;
        this.folder_name = folder_name;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {

      
        ImageView border_img;
        RelativeLayout phototogallary;
        ImageView gridImage;
        View v = view;
        // A null convertView means there is no tile to reuse, so one is inflated; otherwise the
        // recycled tile is rebound below.
        if (view == null) {
            v = LayoutInflater.from(this.getContext()).inflate(R.layout.morninggloryapps_gallarydirectory, null);
        }

        border_img = v.findViewById(R.id.border_img);
        gridImage = v.findViewById(R.id.grid_image);
        phototogallary = v.findViewById(R.id.container_photo);
        ImageView play= v.findViewById(R.id.video_placeholder);
        RelativeLayout relative= v.findViewById(R.id.rel);

        resize(relative, phototogallary, border_img, play);

        gridImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String path = this.allist.get(position);

        File file = new File(path);
        // Videos loads the raw path and shows the play overlay, Images loads a file Uri and hides
        // it; other folder names load no image here.
        switch (folder_name){
            case "Videos":
                play.setVisibility(View.VISIBLE);
                Glide.with(context).load(path).into(gridImage);

                break;
            case "Images":
                play.setVisibility(View.GONE);
                Glide.with(context).load(Uri.fromFile(file)).into(gridImage);

                break;
        }
        
        // In selection mode every tile shows its border view, and only tiles whose path is in
        // finalList show the border image.
        if (is_selected == 1) {
            if (!MyWorkActivity.finalList.contains(path)) {
                border_img.setImageResource(0);
            } else {
                border_img.setImageResource(R.drawable.border);
            }
            border_img.setVisibility(View.VISIBLE);
        } else {
            border_img.setVisibility(View.GONE);
        }

        // Listeners are set again on every getView so a recycled tile acts on the path it now
        // shows, which is why path is an effectively final local.
        gridImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The static flag is read at tap time, not bind time, so a mode change made
                // elsewhere takes effect before any rebind.
                if (ModuleListAdapter.is_selected == 1) {
                    if (!MyWorkActivity.finalList.contains(path)) {

                        MyWorkActivity.finalList.add(path);
                    } else {
                        MyWorkActivity.finalList.remove(path);
                        border_img.setImageResource(0);
                    }
                    notifyDataSetChanged();
                }else if(type.equals(DataModel.status_type)){
                    Intent intent = new Intent(context, GellaryViewActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("type", folder_name);
                    context.startActivity(intent);
                }else {
                    showFile(path);
                }

            }
        });

        gridImage.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // Switches every instance into selection mode and adds the path once, then
                // refreshes so all tiles show their border views.
                is_selected = 1;
                if (!MyWorkActivity.finalList.contains(path)) {
                    MyWorkActivity.finalList.add(path);
                }

                notifyDataSetChanged();
                // Consumed, so the tap that ends the long press does not toggle the path again.
                return true;
            }
        });
        return v;
    }

    /**
     * Sizes the photo container and the play overlay as fractions of a 1080x1920 reference; on a
     * 720x1280 display the container is 310*720/1080 = 206 by 294*1280/1920 = 196 px, with a left
     * margin of 6 and a top margin of 26, and the overlay is 66 by 66.
     */
    private void resize(RelativeLayout relativeLayout0, RelativeLayout relativeLayout, ImageView imageView, ImageView play) {
       
        int height = this.context.getResources().getDisplayMetrics().heightPixels;
        int width = this.context.getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(310 * width / 1080, 294 * height / 1920);
        params.setMargins(10 * width / 1080, 40 * height / 1920, 0, 0);
        relativeLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(100 * width / 1080, 100 * height / 1920);
        
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        play.setLayoutParams(params3);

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
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(previewfileExt(file.toString()));
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        // NEW_TASK lets startActivity run from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Derives the extension for the MIME lookup: cut any query at ?, take what follows the last
     * dot, trim at the first % or /, and lower-case it; IMG_1.JPEG gives jpeg, and a path with no
     * dot gives null.
     */
    private String previewfileExt(String url) {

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

    public void setSelected(boolean selected) {
        if (selected) {
            is_selected = 1;
        } else {
            is_selected = 0;
        }
    }

    /**
     * Reports the shared static mode, so it answers the same for every instance.
     */
    public Boolean getSelected() {
        return is_selected == 1;
    }
}
