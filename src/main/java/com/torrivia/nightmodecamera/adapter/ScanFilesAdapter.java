/*
 * Supplies the tab pages of a ViewPager: position 0 builds a MORNINGGLORYAPPS_Recived_File and
 * position 1 a MORNINGGLORYAPPS_Sent_File, each given the name, path and type from setName.
 * setName must run before the pager asks for pages, since getItem reads type. instantiateItem and
 * destroyItem keep a map of the fragments currently attached, so callers can reach a live page by
 * position.
 */
package com.torrivia.nightmodecamera.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torrivia.nightmodecamera.fragment.MORNINGGLORYAPPS_Recived_File;
import com.torrivia.nightmodecamera.fragment.MORNINGGLORYAPPS_Sent_File;
import com.torrivia.nightmodecamera.model.DataModel;

public class ScanFilesAdapter extends FragmentPagerAdapter {

    String name;
    MORNINGGLORYAPPS_Sent_File sent_file;
    MORNINGGLORYAPPS_Recived_File recived_file;
    /**
     * Maps position to fragment for pages now instantiated; destroyItem removes entries, so a
     * lookup for a page that is not attached returns null.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private Context myContext;
    int totalTabs;
    String path, type;

    public ScanFilesAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        myContext = context;
        this.totalTabs = totalTabs;
    }

    public void setName(String name, String  path, String type) {
        this.name = name;
        this.type = type;
        this.path = path;
    }

    // this is for fragment tabs
    @Override
    public Fragment getItem(int position) {
       
        // Positions other than 0 and 1 yield null.
        switch (position) {
            case 0:
                // For the status type, the tabs are fixed to images and videos. Note that this
                // overwrites the name field, so the value passed to setName is lost.
                if(type.equals(DataModel.status_type)){
                    name =  DataModel.image;
                }
                recived_file = new MORNINGGLORYAPPS_Recived_File();
                recived_file.setName(name, path, type);
                return recived_file;
            case 1:
                // For the status type the second tab is given the video name, as the first tab is
                // given the image name.
                if(type.equals(DataModel.status_type)){
                    name =  DataModel.video;
                }
                sent_file = new MORNINGGLORYAPPS_Sent_File();
                sent_file.setName(name, path, type);
                return sent_file;
           
            default:
                return null;
        }
    }

    // this counts total number of tabs
    @Override
    public int getCount() {
        return totalTabs;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the FragmentManager already holds rather than
        // calling getItem, so registering here also covers restored pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
