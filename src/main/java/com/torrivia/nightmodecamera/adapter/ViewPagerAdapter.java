/*
 * Shows one full page per file path in a ViewPager, loading each with Glide. A path containing
 * .mp4 also gets a visible play icon and a tap that opens VideoViewActivity with the path in the
 * path extra. Each page view is itself the key object the pager tracks, matched by identity in
 * isViewFromObject and removed from the container in destroyItem.
 */
package com.torrivia.nightmodecamera.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.activity.VideoViewActivity;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private Context context;
    List<String> fileNames;
    private LayoutInflater layoutInflater;

    public ViewPagerAdapter(Context context, List<String> fileNames) {
        this.context = context;
        this.fileNames = fileNames;
    }

    public int getCount() {
        return this.fileNames.size();
    }

    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    
    public Object instantiateItem(ViewGroup container, int position) {

        // The inflater is fetched again for each page and kept in the field.
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = this.layoutInflater.inflate(R.layout.morninggloryapps_custom_layout, null);

        ImageView img = view.findViewById(R.id.imageView);
        ImageView play = view.findViewById(R.id.play);

        Glide.with(context)
                .load(fileNames.get(position))
                .into(img);

        // The test is a case-sensitive substring match, so a path ending in .MP4 gets no play icon
        // or tap.
        if (fileNames.get(position).contains(".mp4")) {
            play.setVisibility(View.VISIBLE);
            img.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(ViewPagerAdapter.this.context, VideoViewActivity.class);
                    intent.putExtra("path", fileNames.get(position));
                    ViewPagerAdapter.this.context.startActivity(intent);
                }
            });
        }
        // The page view is added to the container and also returned, so the pager can pass the
        // same view back to destroyItem.
        container.addView(view, 0);

        return view;
    }

    public void destroyItem(ViewGroup container, int position, Object obj) {

        container.removeView((View) obj);
    }
}
