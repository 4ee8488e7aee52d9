/*
 * The row of CreationAdapter: the file's icon, name and date, and the selection mark.
 */
package com.torrivia.nightmodecamera.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrivia.nightmodecamera.R;

/**
 * Looks up the row's views once when the holder is made, so binding a row does no view search. Any
 * field is null if the row layout lacks its id. The fields are package-private and are set by the
 * adapter in this package.
 */
public class ListViewHolder extends RecyclerView.ViewHolder {
    TextView name;
    TextView date_time;
    RelativeLayout open_file;
    ImageView music_icon;
    ImageView selected_list;

    public ListViewHolder(View view) {
        super(view);
        name = view.findViewById(R.id.name);
        date_time = view.findViewById(R.id.date_time);
        open_file = view.findViewById(R.id.open_file);
        music_icon = view.findViewById(R.id.music_icon);
        selected_list = view.findViewById(R.id.selected_list);
    }
}
