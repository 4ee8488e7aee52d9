/*
 * Lists the files of one directory, newest first, in either a GridView with ModuleListAdapter or a
 * vertical RecyclerView with CreationAdapter, and offers static actions to share, delete or copy
 * selected files. Its state is static and shared by every instance: setName must set name, path
 * and type before onCreateView, which calls get_list and then picks the layout from the is_grid
 * flag that get_list sets. share and deleteimgs work on the paths in MyWorkActivity.finalList,
 * copyFileFromUri on a given list, and each then resets and refreshes whichever adapter is_grid
 * points to, so onCreateView must have built that adapter first.
 */
package com.torrivia.nightmodecamera.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.activity.MyWorkActivity;
import com.torrivia.nightmodecamera.adapter.CreationAdapter;
import com.torrivia.nightmodecamera.adapter.ModuleListAdapter;
import com.torrivia.nightmodecamera.model.DataModel;
import com.torrivia.nightmodecamera.utils.MORNINGGLORYAPPS_ImageFileFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MORNINGGLORYAPPS_Recived_File extends Fragment {


    private OnFragmentInteractionListener mListener;
    GridView grid_view;
    /**
     * Chooses grid or list display; static, so the last get_list result carries over to every
     * instance and to the static helpers.
     */
    public static boolean is_grid=true;
    RecyclerView list_recived_file_item;
    /**
     * name, path and type are static and set through setName; get_list needs path set, and type
     * and name too once a visible file is found.
     */
    static String name;
    static String path;
    static String type;
    static MORNINGGLORYAPPS_ImageFileFilter imageFileFilter;
    public static ModuleListAdapter adapter_module_list;
    public static CreationAdapter adapter;
    /**
     * Absolute paths to show; get_list clears and refills this same list object rather than
     * replacing it.
     */
    static ArrayList<String>list=new ArrayList<String>();
    /**
     * Set in onCreateView and used by get_list for its toast.
     */
    static Context mContext;

    @Override
    public void onResume() {
        // Notifies the adapter matching is_grid; onCreateView has created it because it runs
        // before onResume.
        if(is_grid){
           adapter_module_list.notifyDataSetChanged();
        }
        else {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }



    public MORNINGGLORYAPPS_Recived_File() {
        // required empty constructor
    }
    /**
     * Assigns the static fields through this, so the values apply to all instances; must run
     * before onCreateView.
     */
    public void setName(String name,String path,String type){
        this.name=name;
        this.path=path;
        this.type=type;
    }

    /**
     * Returns a new fragment without storing name or path; callers provide those through setName.
     */
    public static MORNINGGLORYAPPS_Recived_File newInstance(String name,String path) {
        return new MORNINGGLORYAPPS_Recived_File();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.morninggloryapps_fragment_recived__file, container, false);
        mContext=getContext();
        grid_view=view.findViewById(R.id.recived_file_item);
        list_recived_file_item=view.findViewById(R.id.list_recived_file_item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // get_list must run before the branch below because it sets is_grid from the directory's
        // contents.
        get_list();

        if(is_grid){
            grid_view.setVisibility(View.VISIBLE);
            list_recived_file_item.setVisibility(View.GONE);
            adapter_module_list=new ModuleListAdapter(getContext(), R.layout.morninggloryapps_gallarydirectory, list,name,type);
            grid_view.setAdapter(adapter_module_list);
            adapter_module_list.notifyDataSetChanged();
        }
        else {
            grid_view.setVisibility(View.GONE);
            list_recived_file_item.setVisibility(View.VISIBLE);
            list_recived_file_item.setHasFixedSize(true);
            list_recived_file_item.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            adapter = new CreationAdapter(getContext(),list,name);
            list_recived_file_item.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        return view;
    }

   public void manage_visiblae(View view){
    }


    /**
     * Forwards the Uri only when a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Clears the shown list and the selection, reads the files in path, sorts them newest first
     * and keeps the ones that match the screen. When listFiles returns null (path missing, not a
     * directory or unreadable) a toast is shown and the list stays empty.
     */
    public static  void get_list(){
        list.clear();
        MyWorkActivity.finalList.clear();
        File file = new File(path);
        imageFileFilter = new MORNINGGLORYAPPS_ImageFileFilter();
        File[] listFile = file.listFiles();
        if(listFile== null) {
            Toast.makeText(mContext,"Please Create Image and Video",Toast.LENGTH_LONG).show();
        }
        else {
            // sort by last modified date wise...
            Arrays.sort(listFile, new Comparator<File>() {
                // Compares the timestamps directly rather than subtracting them, so there is no
                // long-to-int overflow; newer files sort first.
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
        }
        // add image and video
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                Log.e("","");
                // Directories and names starting with a dot are skipped.
                if (listFile == null || listFile[i].isDirectory()||listFile[i].getName().substring(0, 1).equals(".")){
                    // directories and hidden files are skipped
                } else if (type.equals(DataModel.status_type)) {
                    // its the type of status....
                    if (imageFileFilter.accept(listFile[i])){
                        // For the status type only files accepted by the image filter are added,
                        // and is_grid is set only when one is.
                        is_grid=true;
                        list.add( listFile[i].getAbsolutePath());
                    }
                } else {
                    // Any of these six names shows every remaining file in the grid; any other
                    // name switches to the list and drops paths ending in opus. Example: with
                    // newest-first files a.jpg, b.opus and .nomedia under another name, .nomedia
                    // is skipped as hidden, b.opus is dropped and only a.jpg is added.
                    if (name.equals("Recent Story") || name.equals("Images") || name.equals("Videos") || name.equals("Gifs") || name.equals("Profile Photos") || name.equals("Wallpaper"))
                        {
                        is_grid=true;
                        Log.e("hello", "gello");
                        list.add( listFile[i].getAbsolutePath());
                    }
                    else {
                        // is_grid is set false even for an opus file that is then dropped; if no
                        // file reaches any branch, is_grid keeps its previous value.
                        is_grid=false;
                        if(!listFile[i].getAbsolutePath().endsWith("opus")){
                            Log.e("hello","=="+name);
                            list.add( listFile[i].getAbsolutePath());
                        }
                    }
                }

            }
        }
    }
   public static void  share(Context context,String share_type){
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            shareIntent.setType(share_type);
            ArrayList<Uri>list=new ArrayList<Uri>();
            for (String file:MyWorkActivity.finalList) {
                File fileIn = new File(file);
                list.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fileIn));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
            context.startActivity(shareIntent);
        } catch (Exception e) {
            Toast.makeText(context, "cant share this File...", Toast.LENGTH_SHORT).show();
        }
        MyWorkActivity.finalList.clear();
        if(is_grid){
            adapter_module_list.setSelected(false);
            adapter_module_list.notifyDataSetChanged();
        }
        else {
            adapter.setSelected(false);
            adapter.notifyDataSetChanged();
        }
    }

   /**
    * Deletes each selected path that still exists, logging whether the delete worked, then
    * re-reads the directory so the shown list drops the removed files before the selection is
    * cleared and the adapter reset. Any exception skips the rest and is only logged.
    */
   public static void deleteimgs(Context context){
        try{
        for (int i = 0; i < MyWorkActivity.finalList.size() ; i++) {
            File f=new File(MyWorkActivity.finalList.get(i));
            if (f.exists()) {
                if (f.delete()) {
                    Log.e("Delete status", "file Deleted :" );

                } else {
                    Log.e("Delete status", "file not Deleted :" );
                }
            }
        }
        get_list();
        MyWorkActivity.finalList.clear();
        if(is_grid){
            adapter_module_list.setSelected(false);
            adapter_module_list.notifyDataSetChanged();
        }
        else {
            adapter.setSelected(false);
            adapter.notifyDataSetChanged();
        }
        Toast.makeText(context,"Data Deleted SuccessFully",Toast.LENGTH_SHORT).show();

     }
      catch (Exception e){
            Log.e("hello",e.getMessage());
         }
    }
     /**
      * Copies each given path into DataModel.application_folder under its own file name, reading
      * through the ContentResolver from a file Uri and writing in 1000-byte chunks until read
      * returns -1; a file of the same name there is overwritten. An exception stops the loop, is
      * logged and gives false, skipping the toast and adapter reset.
      */
     public static boolean copyFileFromUri(Context context,List<String> list) {
        InputStream inputStream = null;
        OutputStream destinationFolder = null;
        try {
            {
                ContentResolver cr = context.getContentResolver();
                for (int i = 0; i < list.size(); i++) {
                    File filein = new File(list.get(i));
                    inputStream = cr.openInputStream(Uri.fromFile(filein));
                    File saveFile = (Environment.getExternalStorageDirectory());
                    if (saveFile == null) {
                        Log.d("TAG", "Failed to get root");
                    }
                    Log.e("List", "size" + filein.getAbsolutePath());
                    File directory = new File(DataModel.application_folder);
                    // mkdirs also creates missing parent folders; its false result when the folder
                    // already exists is ignored.
                    directory.mkdirs();
                    destinationFolder = new FileOutputStream(directory + "/" + filein.getName());

                    Log.e("saveDirect", directory + "/" + filein.getName());
                    Log.e("TAG", "Output Stream Opened successfully");
                    byte[] buffer = new byte[1000];
                    int bytesRead = 0;
                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                        destinationFolder.write(buffer, 0, bytesRead);
                    }
                    destinationFolder.flush();
                    inputStream.close();
                    destinationFolder.close();
                }
            }
            // The toast uses the static name of the current screen.
            Toast.makeText(context,name+" saved Succesfully..",Toast.LENGTH_SHORT).show();
            if(is_grid){
                adapter_module_list.setSelected(false);
                adapter_module_list.notifyDataSetChanged();
            }
            else {
                adapter.setSelected(false);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
            return false;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (destinationFolder != null) destinationFolder.close();
            } catch (IOException e) {
                Log.e("TAG", "Exception occurred " + e.getMessage());
            }
        }
        return true;
    }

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

}
