/*
 * Shows the files of a folder whose path comes in the launching Intent, either as one flat grid or
 * list, or as two pages in a ViewPager backed by two fragment classes. onCreate reads the type,
 * Name and path extras. For the four DataModel names it checks, it fills this activity's own list
 * through get_list and binds it to a GridView or a RecyclerView; otherwise it adds two tabs and
 * passes name, path and type to a ScanFilesAdapter. Selection lives in the adapters and in the
 * static finalList: save copies finalList out through the current page's fragment class, and page
 * changes and back_process clear it. Listeners keep the image and video buttons, the tabs and the
 * pages in step.
 */
package com.torrivia.nightmodecamera.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;
import com.torrivia.nightmodecamera.ADHelper;
import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.adapter.CreationAdapter;
import com.torrivia.nightmodecamera.adapter.ModuleListAdapter;
import com.torrivia.nightmodecamera.adapter.ScanFilesAdapter;
import com.torrivia.nightmodecamera.fragment.MORNINGGLORYAPPS_Recived_File;
import com.torrivia.nightmodecamera.fragment.MORNINGGLORYAPPS_Sent_File;
import com.torrivia.nightmodecamera.model.DataModel;
import com.torrivia.nightmodecamera.utils.Helper_;
import com.torrivia.nightmodecamera.utils.MORNINGGLORYAPPS_ImageFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyWorkActivity extends AppCompatActivity {

    ImageView back;
    ModuleListAdapter adapter_module_list;
    GridView grid_files;
    /**
     * Set by get_list from the folder name: true for Images, Videos, Gifs, Profile Photos or
     * Wallpaper, which picks the GridView, and false otherwise, which picks the RecyclerView; it
     * keeps the value from the last entry examined.
     */
    boolean is_Grid;
    String mimeType;
    /**
     * Absolute paths for flat mode; the grid or list adapter is built over this same instance, and
     * get_list clears and refills it in place.
     */
    ArrayList<String> list = new ArrayList<>();
    CreationAdapter adapter_rc;
    RecyclerView single_list_file;
    /**
     * Selected paths, static so code outside this activity can reach them; here it is only read by
     * save and emptied on page change, on leaving selection mode and after every save attempt.
     */
    public static ArrayList<String> finalList = new ArrayList<>();
    MORNINGGLORYAPPS_ImageFileFilter imageFileFilter;
    MimeTypeMap myMime;
    ImageView image, video;
    ViewPager viewPager;
    ScanFilesAdapter adapter;
    TabLayout tabLayout;
    LinearLayout lin;
    TextView tool_folder_name;
    /**
     * Copied from the Intent in onCreate: name picks the display mode and get_list's filter, and
     * path is the folder that gets scanned.
     */
    String name = "", path = "", type = "";

    @Override
    public void onBackPressed() {
        back_process();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mywork);
        MobileAds.initialize(MyWorkActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        LinearLayout layout = findViewById(R.id.ad_view_container);
        // The banner container reserves a fixed share of screen height: on a 1920 px screen, 1920
        // / 11 gives 174 px by integer division.
        layout.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        ADHelper.showAdMobBanner(2, MyWorkActivity.this, layout);

        // The dialog cannot be cancelled and stays up while the views are wired; both branches
        // further down dismiss it before onCreate returns.
        final ProgressDialog dialog = new ProgressDialog(MyWorkActivity.this);
        dialog.setCancelable(false);
        dialog.show();
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tool_folder_name = findViewById(R.id.tool_folder_name);
        grid_files = findViewById(R.id.grid_files);
        back = findViewById(R.id.exit_file_scan);
        single_list_file = findViewById(R.id.single_list_file);
        image = findViewById(R.id.image);
        video = findViewById(R.id.video);
        lin = findViewById(R.id.lin);
        // The image and video buttons only move the pager; the page listener below then sets the
        // pressed images and resets the selection.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        Intent intent = getIntent();
        // The extra keys must match the sender exactly, including the capital N in "Name".
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("Name");
        path = intent.getStringExtra("path");
        Log.e("name", "" + name);
        Log.e("path", "" + path);
        setSize();
        grid_files.setVisibility(View.GONE);
        // Flat mode is used only for send_recive with one of the four names; other send_recive
        // names and status_type both get the two-tab pager.
        if (type.equals(DataModel.send_recive)) {
            if (name.equals(DataModel.Voices) || name.equals(DataModel.Wallpaper) || name.equals(DataModel.database) || name.equals(DataModel.profile)) {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                grid_files.setVisibility(View.VISIBLE);
                // get_list must run before is_Grid is read, because get_list is what sets it.
                get_list();
                Log.e("listSize", list.size() + "..");
                if (is_Grid) {
                    single_list_file.setVisibility(View.GONE);
                    grid_files.setVisibility(View.VISIBLE);
                    adapter_module_list = new ModuleListAdapter(this, R.layout.morninggloryapps_gallarydirectory, list, name, type);
                    grid_files.setAdapter(adapter_module_list);
                } else {
                    grid_files.setVisibility(View.GONE);
                    single_list_file.setVisibility(View.VISIBLE);
                    single_list_file.setHasFixedSize(true);
                    single_list_file.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                    adapter_rc = new CreationAdapter(this, list, name);
                    single_list_file.setAdapter(adapter_rc);
                }
            } else {
                // Each branch adds two custom-view tabs; the tab count later sets the pager's page
                // count.
                tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.morninggloryapps_tab_1));
                tabLayout.getTabAt(0).select();
                tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.morninggloryapps_tab2));
            }
        } else if (type.equals(DataModel.status_type)) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.morninggloryapps_tab_images));
            tabLayout.getTabAt(0).select();
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.morninggloryapps_video_tab_btn));
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // In flat mode no pager adapter or page and tab listeners are set up.
        if (name.equals(DataModel.Voices) || name.equals(DataModel.Wallpaper) || name.equals(DataModel.database) || name.equals(DataModel.profile)) {
            dialog.dismiss();
        } else {
            // The page count is the number of tabs added above: 2, or 0 if type matched neither
            // constant.
            adapter = new ScanFilesAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
            adapter.setName(name, path, type);
            viewPager.setAdapter(adapter);
            dialog.dismiss();

            // This listener moves the tab indicator as pages change; the second listener resets
            // selection and reloads the page.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // A page change drops any selection: both buttons are reset, finalList is
                    // emptied, and the arriving page's fragment class reloads its list and turns
                    // off selection on whichever adapter its is_grid flag says is in use.
                    unpressButtons();
                    if (position == 0) {
                        tabLayout.getTabAt(0).select();
                        image.setImageResource(R.drawable.image_press_button);
                        finalList.clear();
                        MORNINGGLORYAPPS_Recived_File.get_list();
                        if (MORNINGGLORYAPPS_Recived_File.is_grid) {
                            MORNINGGLORYAPPS_Recived_File.adapter_module_list.setSelected(false);
                            MORNINGGLORYAPPS_Recived_File.adapter_module_list.notifyDataSetChanged();
                        } else {
                            MORNINGGLORYAPPS_Recived_File.adapter.setSelected(false);
                            MORNINGGLORYAPPS_Recived_File.adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any position other than 0 is handled as the second page.
                        tabLayout.getTabAt(1).select();
                        video.setImageResource(R.drawable.video_press_button);
                        finalList.clear();
                        MORNINGGLORYAPPS_Sent_File.get_list();
                        if (MORNINGGLORYAPPS_Sent_File.is_grid) {
                            MORNINGGLORYAPPS_Sent_File.adapter_module_list.setSelected(false);
                            MORNINGGLORYAPPS_Sent_File.adapter_module_list.notifyDataSetChanged();
                        } else {
                            MORNINGGLORYAPPS_Sent_File.adapter.setSelected(false);
                            MORNINGGLORYAPPS_Sent_File.adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Selecting a tab moves the pager, and that page change runs onPageSelected
                    // above.
                    viewPager.setCurrentItem(tab.getPosition());
                    tabLayout.getTabAt(tab.getPosition()).select();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });


        }


    }

    /**
     * Scales views from a 1080×1920 design to the real screen: each design size is multiplied by
     * the actual width or height, then divided by 1080 or 1920. On a 720×1280 screen the toolbar
     * gets 150 * 1280 / 1920 = 100 px high and the back button 90 * 720 / 1080 = 60 px wide.
     */
    private void setSize() {
        final int height = getResources().getDisplayMetrics().heightPixels;
        final int width = getResources().getDisplayMetrics().widthPixels;

        // Multiplying before dividing keeps precision; 150 * (height / 1920) would give 0 on any
        // screen shorter than 1920 px.
        RelativeLayout.LayoutParams toolParams = new RelativeLayout.LayoutParams(width, 150 * height / 1920);
        findViewById(R.id.tool).setLayoutParams(toolParams);

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(90 * width / 1080, 90 * height / 1920);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.setMargins(40 * width / 1080, 0, 0, 0);
        back.setLayoutParams(backParams);

        RelativeLayout.LayoutParams linParams = new RelativeLayout.LayoutParams(742 * width / 1080, 142 * height / 1920);
        linParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linParams.addRule(RelativeLayout.BELOW, R.id.tool);
        linParams.setMargins(0, 80 * height / 1920, 0, 0);
        lin.setLayoutParams(linParams);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(364 * width / 1080, 118 * height / 1920);
        imageParams.gravity = Gravity.CENTER;
        // Only the image button gets a left margin, so the video button sits directly beside it
        // inside lin.
        imageParams.setMargins(10 * width / 1080, 0, 0, 0);
        image.setLayoutParams(imageParams);

        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(364 * width / 1080, 118 * height / 1920);
        videoParams.gravity = Gravity.CENTER;
        video.setLayoutParams(videoParams);

    }

    /**
     * Rebuilds list from the folder at path, newest entries first, skipping names that start with
     * a dot. status_type keeps only entries passing acceptVideo. For the five grid names every
     * entry is kept, and for any other name each entry is searched for audio by open_list.
     */
    private void get_list() {
        // Clearing first keeps repeated calls from back_process from duplicating paths.
        list.clear();
        File directory = null;
        if (type.equals(DataModel.status_type)) {

            directory = new File(path);
        } else if (type.equals(DataModel.send_recive)) {
            directory = new File(path);
        }
        // open_list also uses this filter, so open_list depends on get_list having run first.
        imageFileFilter = new MORNINGGLORYAPPS_ImageFileFilter();
        File[] files = directory.listFiles();
        // Newest files first
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });
        Log.e("Files", "Size: " + files.length);

        for (int i = 0; i < files.length; i++) {
            if (files != null && !files[i].getName().substring(0, 1).equals(".")) {
                if (type.equals(DataModel.status_type)) {
                    if (imageFileFilter.acceptVideo(files[i])) {
                        list.add(files[i].getAbsolutePath());
                    }
                } else {
                    // These are literal folder names, not the DataModel constants used in
                    // onCreate.
                    if (name.equals("Images") || name.equals("Videos") || name.equals("Gifs") ||
                            name.equals("Profile Photos") || name.equals("Wallpaper")) {

                        is_Grid = true;
                        Log.e("hello", "==" + name);
                        list.add(files[i].getAbsolutePath());
                    } else {
                        is_Grid = false;
                        // Each entry is passed on whole, and open_list collects the audio files
                        // found beneath it.
                        open_list(files[i]);
                    }
                }
            }
        }
    }

    /**
     * Depth-first walk: each child accepted by acceptAudio is added, and every other child is
     * searched again. A non-directory ends at the isDirectory check. For a folder holding an
     * accepted file x and a subfolder y holding an accepted file z, list gains x and y/z in the
     * order listFiles returns them, not sorted by time.
     */
    public void open_list(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles gives null for a folder that cannot be read, which is skipped.
            for (int i = 0; files != null && i < files.length; i++) {
                if (imageFileFilter.acceptAudio(files[i])) {
                    list.add(files[i].getAbsolutePath());
                } else {
                    open_list(files[i]);
                }
            }
        }


    }


    /**
     * Click handler taking a View; it does the same as the system back key.
     */
    public void back(View view) {
        back_process();
    }

    /**
     * In selection mode, back clears the selection and reloads instead of leaving, so leaving
     * takes a second press.
     */
    void back_process() {
        // Helper_.isFromScreen is reset to 0 on every back press, whether or not the activity then
        // finishes.
        Helper_.isFromScreen = 0;
        if (name.equals(DataModel.Voices) || name.equals(DataModel.Wallpaper) || name.equals(DataModel.database) || name.equals(DataModel.profile)) {
            // In flat mode, is_Grid decides which of the two adapters holds the selection state.
            if (is_Grid) {
                if (adapter_module_list.getSelected()) {
                    finalList.clear();
                    // The list is reloaded before selection is turned off, so the redraw shows a
                    // fresh list with no marks.
                    get_list();
                    adapter_module_list.setSelected(false);
                    adapter_module_list.notifyDataSetChanged();
                } else {
                    finish();
                }
            } else {
                if (adapter_rc.getSelected()) {
                    finalList.clear();
                    get_list();
                    adapter_rc.setSelected(false);
                    adapter_rc.notifyDataSetChanged();
                } else {
                    finish();
                }
            }

        } else {
            // Pager mode: if either page reports a selection, both fragment classes are reloaded
            // and reset together, whichever page is showing.
            if (MORNINGGLORYAPPS_Sent_File.is_grid || MORNINGGLORYAPPS_Recived_File.is_grid) {
                if (MORNINGGLORYAPPS_Sent_File.adapter_module_list.getSelected() || MORNINGGLORYAPPS_Recived_File.adapter_module_list.getSelected()) {
                    finalList.clear();
                    MORNINGGLORYAPPS_Recived_File.get_list();
                    MORNINGGLORYAPPS_Recived_File.adapter_module_list.setSelected(false);
                    MORNINGGLORYAPPS_Recived_File.adapter_module_list.notifyDataSetChanged();
                    MORNINGGLORYAPPS_Sent_File.get_list();
                    MORNINGGLORYAPPS_Sent_File.adapter_module_list.setSelected(false);
                    MORNINGGLORYAPPS_Sent_File.adapter_module_list.notifyDataSetChanged();
                } else {
                    finish();
                }
            } else {
                if (MORNINGGLORYAPPS_Sent_File.adapter.getSelected() || MORNINGGLORYAPPS_Recived_File.adapter.getSelected()) {
                    finalList.clear();
                    MORNINGGLORYAPPS_Recived_File.get_list();
                    MORNINGGLORYAPPS_Recived_File.adapter.setSelected(false);
                    MORNINGGLORYAPPS_Recived_File.adapter.notifyDataSetChanged();
                    MORNINGGLORYAPPS_Sent_File.get_list();
                    MORNINGGLORYAPPS_Sent_File.adapter.setSelected(false);
                    MORNINGGLORYAPPS_Sent_File.adapter.notifyDataSetChanged();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Copies finalList through the fragment class of the current page; an empty finalList only
     * shows a toast. In both cases finalList is then cleared and that page's adapter leaves
     * selection mode. Only the class of getItem's result is used, to tell which page is showing.
     */
    public void save(View view) {
        Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof MORNINGGLORYAPPS_Recived_File) {
            if (finalList.size() != 0) {
                MORNINGGLORYAPPS_Recived_File.copyFileFromUri(this, finalList);
            } else {
                Toast.makeText(this, "please select Items First...", Toast.LENGTH_SHORT).show();
            }
            finalList.clear();
            if (MORNINGGLORYAPPS_Recived_File.is_grid) {
                MORNINGGLORYAPPS_Recived_File.adapter_module_list.setSelected(false);
                MORNINGGLORYAPPS_Recived_File.adapter_module_list.notifyDataSetChanged();
            } else {
                MORNINGGLORYAPPS_Recived_File.adapter.setSelected(false);
                MORNINGGLORYAPPS_Recived_File.adapter.notifyDataSetChanged();
            }
        } else if (fragment instanceof MORNINGGLORYAPPS_Sent_File) {
            if (finalList.size() != 0) {
                MORNINGGLORYAPPS_Sent_File.copyFileFromUri(this, finalList);
            } else {
                Toast.makeText(this, "please select Items First...", Toast.LENGTH_SHORT).show();
            }
            finalList.clear();
            if (MORNINGGLORYAPPS_Sent_File.is_grid) {
                MORNINGGLORYAPPS_Sent_File.adapter_module_list.setSelected(false);
                MORNINGGLORYAPPS_Sent_File.adapter_module_list.notifyDataSetChanged();
            } else {
                MORNINGGLORYAPPS_Sent_File.adapter.setSelected(false);
                MORNINGGLORYAPPS_Sent_File.adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Returns a lowercase extension: it cuts at the first '?', takes the text after the last '.',
     * then cuts that at the first '%' and the first '/'. "a/b.JPG?x=1" becomes "a/b.JPG", then
     * "JPG", then "jpg". "dir.v2/file" gives "v2/file", then "v2". A string with no '.' returns
     * null.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }

    /**
     * Sets both buttons to their unpressed images; onPageSelected then presses the one for the
     * arriving page.
     */
    void unpressButtons() {
        image.setImageResource(R.drawable.image_button);
        video.setImageResource(R.drawable.video_button);
    }

}
