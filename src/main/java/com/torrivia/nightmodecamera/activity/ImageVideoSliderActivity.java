/*
 * Shows the .jpg and .mp4 files of the status folder in a ViewPager, newest first. onCreate binds
 * the views, sizes them and sets the back action, then lists the folder, filters by extension,
 * sorts by modification time and hands the paths to ViewPagerAdapter. The nested timer task moves
 * the pager forward through the first five pages and wraps to the start.
 */
package com.torrivia.nightmodecamera.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.adapter.ViewPagerAdapter;
import com.torrivia.nightmodecamera.model.DataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimerTask;

public class ImageVideoSliderActivity extends AppCompatActivity {
    ViewPager viewPager;

    ViewPagerAdapter viewPagerAdapter;

    ImageView back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_imagevideoslider);
        init();
        setSize();
        click();
        List<String> fpath = new ArrayList<>();
        File folder = new File(DataModel.status_folder);


        // Create the folder if it does not exist
        if (!folder.exists()) {
            // mkdir creates only the last folder of the path, so it fails if the parent folder
            // does not exist.
            folder.mkdir();
        }

        File[] listOfFiles = folder.listFiles();

        // listFiles gives null when the folder could not be made or read, and the slider is empty.
        for (File file : listOfFiles == null ? new File[0] : listOfFiles) {
            // Lowercasing makes the extension match case-insensitive. The adapter receives the
            // path itself.
            String textString = file.getPath().toLowerCase();
            if (textString.endsWith(".jpg") || textString.endsWith(".mp4")) {
                fpath.add(file.getPath());
            }
        }

        // Newest first
        Collections.sort(fpath, new Comparator<String>() {
            public int compare(final String o1, final String o2) {
                // Sorts by descending lastModified, e.g. times 300, 100, 200 come out as 300, 200,
                // 100. A missing file reports 0 and sorts last, and equal times keep their listed
                // order because Collections.sort is stable.
                if (new File(o1).lastModified() > new File(o2).lastModified()) {
                    return -1;
                } else if (new File(o1).lastModified() < new File(o2).lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // An empty list still builds the adapter, and the pager then shows no pages.
        viewPagerAdapter = new ViewPagerAdapter(this, fpath);
        viewPager.setAdapter(viewPagerAdapter);

    }

    private void click() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Scales from a 1080x1920 reference with truncating integer division, e.g. a 2340 px tall
     * screen gives a toolbar of 2340*150/1920 = 182 px.
     */
    private void setSize() {
        int height = this.getResources().getDisplayMetrics().heightPixels;
        int width = this.getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, (height * 150) / 1920);
        findViewById(R.id.tool).setLayoutParams(params1);

        RelativeLayout.LayoutParams paramsExit = new RelativeLayout.LayoutParams((width * 90) / 1080, (height * 90) / 1920);
        paramsExit.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsExit.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramsExit.setMargins((width * 20) / 1080, 0, 0, 0);
        back.setLayoutParams(paramsExit);
    }

    /**
     * Must run before setSize and click, which both use the back view found here.
     */
    private void init() {
        back = findViewById(R.id.exit_file_scan);
        viewPager = findViewById(R.id.viewPager);
    }

    /**
     * Each run moves to the next page on the UI thread, as ViewPager must only be touched there.
     * Pages 0 to 3 step to the following page, and any other page, e.g. 4 or 7, jumps back to 0.
     */
    public class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                public void run() {
                    if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(1);
                    } else if (viewPager.getCurrentItem() == 1) {
                        viewPager.setCurrentItem(2);
                    } else if (viewPager.getCurrentItem() == 2) {
                        viewPager.setCurrentItem(3);
                    } else if (viewPager.getCurrentItem() == 3) {
                        viewPager.setCurrentItem(4);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            });
        }
    }
}
