/*
 * Lists the files of one folder, newest first, and shows them either in a grid through
 * ModuleListAdapter or in a vertical RecyclerView through CreationAdapter. The folder, label and
 * kind come from static fields that setName fills, and get_list reads them, so setName must run
 * before the view is created. The list, the adapters and the grid flag are static and shared
 * between the fragment and its static helpers. Those helpers act on the paths selected in
 * MyWorkActivity.finalList: they delete them, copy them into the application folder, or share
 * temporary copies. Each helper then clears the selection and refreshes whichever adapter is_grid
 * names.
 */
package com.torrivia.nightmodecamera.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MORNINGGLORYAPPS_Sent_File extends Fragment {
    /**
     * Set in onCreateView, and used by get_list to show its toast when it is called from a static
     * helper.
     */
    static Context mContext;
    GridView grid_view;
    public static ModuleListAdapter adapter_module_list;
    private OnFragmentInteractionListener mListener;
    /**
     * One list backs both adapters. get_list clears and refills it in place, so an adapter shows
     * the new contents after notifyDataSetChanged without being rebuilt.
     */
    static ArrayList<String> list = new ArrayList<>();
    /**
     * Written only by setName. get_list calls type.equals, so type must be set before get_list
     * runs.
     */
    static String path, name, type;
    static MORNINGGLORYAPPS_ImageFileFilter imageFileFilter;
    RecyclerView list_recived_file_item;
    public static CreationAdapter adapter;
    /**
     * Starts true. get_list overwrites it for each file it looks at, so a folder with no
     * qualifying files keeps the previous value.
     */
    public static boolean is_grid = true;

    /**
     * These are static fields, so every instance shares them and the last call wins.
     */
    public void setName(String name, String path, String type) {
        MORNINGGLORYAPPS_Sent_File.path = path;
        MORNINGGLORYAPPS_Sent_File.name = name;
        MORNINGGLORYAPPS_Sent_File.type = type;
    }

    /**
     * Both parameters are ignored and no arguments bundle is attached.
     */
    public static MORNINGGLORYAPPS_Sent_File newInstance(String param1, String param2) {
        MORNINGGLORYAPPS_Sent_File fragment = new MORNINGGLORYAPPS_Sent_File();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.morninggloryapps_fragment_sent__file, container, false);
        mContext = getContext();
        grid_view = rootView.findViewById(R.id.sent_file_item);
        list_recived_file_item = rootView.findViewById(R.id.list_recived_file_item1);
        // Runs before the adapter is chosen, because get_list sets is_grid from the current name
        // and type.
        get_list();
        if (is_grid) {
            grid_view.setVisibility(View.VISIBLE);
            list_recived_file_item.setVisibility(View.GONE);
            // The grid adapter gets the same list object, plus the label and kind, to decide how
            // each item is drawn.
            adapter_module_list = new ModuleListAdapter(getContext(), R.layout.morninggloryapps_gallarydirectory, list, name, type);
            grid_view.setAdapter(adapter_module_list);
        } else {
            grid_view.setVisibility(View.GONE);
            list_recived_file_item.setVisibility(View.VISIBLE);
            list_recived_file_item.setHasFixedSize(true);
            list_recived_file_item.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // The list-mode adapter gets the shared list and the label, without the kind.
            adapter = new CreationAdapter(getContext(), list, name);
            list_recived_file_item.setAdapter(adapter);
        }
        return rootView;
    }

    /**
     * Picks the folder from type. For status_type it lists path itself. For send_recive it lists
     * the Sent subfolder, so a path of "/x/Images" is read as "/x/Images/Sent/".
     */
    public static void get_list() {
        list.clear();
        File directory;
        if (type.equals(DataModel.status_type)) {
            directory = new File(path);
        } else if (type.equals(DataModel.send_recive)) {
            directory = new File(path + "/Sent/");
        } else {
            directory = null;
        }
        imageFileFilter = new MORNINGGLORYAPPS_ImageFileFilter();
        // listFiles returns null when the path is not a readable directory, and that case is
        // handled below.
        File[] files = directory.listFiles();

        if (files == null) {
            // The list was already cleared, so the view shows nothing.
            Toast.makeText(mContext, "Please Create Image and Video", Toast.LENGTH_LONG).show();
        } else {
            // Newest files first
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    // Orders by lastModified in descending order. A file modified at 2000 compared
                    // with one at 1000 gives -1, so the newer file comes first.
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

            });
        }
        if (files != null) {
            for (int k = 0; k < files.length; k++) {
                // Names starting with "." are hidden files and are never listed.
                if (files != null && !files[k].getName().substring(0, 1).equals(".")) {
                    if (type.equals(DataModel.status_type)) {
                        // For the status kind, only files that the filter's acceptVideo passes are
                        // kept, and each kept file forces grid mode.
                        if (imageFileFilter.acceptVideo(files[k])) {
                            is_grid = true;
                            list.add(files[k].getAbsolutePath());
                        }
                    } else {
                        // These media labels use the grid and keep every file in the folder.
                        if (name.equals("Images")||name.equals("Videos")||name.equals("Gifs")||name.equals("Profile Photos")||name.equals("Wallpaper")) {
                            is_grid = true;
                                Log.e("hello","=="+name);
                                list.add(files[k].getAbsolutePath());
                            }
                         else {
                            // Any other label switches to the list view, and paths ending in
                            // "opus" are left out, so "a.opus" is dropped while "a.pdf" is kept.
                            is_grid = false;
                            if (!files[k].getAbsolutePath().endsWith("opus")) {
                                Log.e("hello","=="+name);
                                list.add(files[k].getAbsolutePath());
                            }
                        }
                    }

                }
            }
        }
    }


    /**
     * Deletes every selected path that still exists and logs whether each delete succeeded. It
     * then rebuilds the list and resets the selection. Any exception stops the work and is only
     * logged.
     */
    public static void deleteimgs(Context context) {
        try {
            for (int i = 0; i < MyWorkActivity.finalList.size(); i++)

            {
                File file = new File(MyWorkActivity.finalList.get(i));
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        Log.e("Delete status", "file Deleted :");
                    } else {
                        Log.e("Delete status", "file not Deleted :");
                    }
                }
            }
            // The list is rebuilt before the selection is cleared and the adapter notified, so the
            // refreshed view shows only the files that remain.
            get_list();
            MyWorkActivity.finalList.clear();
            // Needs the adapter that matches is_grid to have been built by an earlier
            // onCreateView.
            if (is_grid) {
                adapter_module_list.setSelected(false);
                adapter_module_list.notifyDataSetChanged();
            } else {
                adapter.setSelected(false);
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(context, "Data Deleted SuccessFully", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("hello", e.getMessage());
        }
    }



    /**
     * Forwards the Uri only when a listener has been set.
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
     * Copies each selected path into DataModel.application_folder under the same file name,
     * reading the source through the ContentResolver with a file Uri. FileOutputStream truncates,
     * so an existing copy of the same name is overwritten. An exception stops the remaining copies,
     * skips the toast and the selection reset, and gives false.
     */
    public static boolean copyFileFromUri(Context context, List<String> fileUriString) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            ContentResolver content = context.getContentResolver();
            for (int i = 0; i < fileUriString.size(); i++) {
                File file = new File(fileUriString.get(i));

                Uri fileuri = Uri.fromFile(file);
                inputStream = content.openInputStream(fileuri);

                if (Environment.getExternalStorageDirectory() == null) {
                    Log.e("TAG", "Failed to get root");
                }
                File dir = new File(DataModel.application_folder);
                // Creates the folder and any missing parents. Its false result when the folder
                // already exists is ignored.
                dir.mkdirs();
                outputStream = new FileOutputStream(dir + "/" + file.getName());
                Log.e("saveDirect", dir + "/" + file.getName());
                Log.e("TAG", "Output Stream Opened successfully");
                byte[] buffer = new byte[1000];
                int bytesRead = 0;

                // read returns -1 at the end of the stream. A 2500-byte file is therefore written
                // as chunks of 1000, 1000 and 500.
                while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
                inputStream.close();
                outputStream.close();
            }
            // The toast uses the static label set by setName, not a file name.
            Toast.makeText(context, name + " saved Succesfully..", Toast.LENGTH_SHORT).show();
            if (is_grid) {
                adapter_module_list.setSelected(false);
                adapter_module_list.notifyDataSetChanged();
            } else {
                adapter.setSelected(false);
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
            return false;
        } finally {
            close(inputStream, outputStream);
        }
        return true;

    }

    /** Closes the streams of a copy, on success and on error. */
    private static void close(InputStream inputStream, OutputStream outputStream) {
        try {
            if (inputStream != null) inputStream.close();
            if (outputStream != null) outputStream.close();
        } catch (IOException e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
        }
    }

    /**
     * Copies one file into the .temp folder inside the application folder and returns a content Uri
     * pointing at the copy, or null when the copy fails. share attaches that Uri instead of the
     * original path.
     */
    public static Uri copyFileFromUri1(Context context, File file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            ContentResolver content = context.getContentResolver();
            inputStream = content.openInputStream(Uri.fromFile(file));

            if (Environment.getExternalStorageDirectory() == null) {
                Log.d("TAG", "Failed to get root");
            }
            File dir = new File(DataModel.application_folder + "/" + DataModel.temp_del);
            dir.mkdirs();
            // The copy keeps the source file name, so two selected files with the same name in
            // different folders land on the same temporary path.
            String sharePath = dir + "/" + file.getName();
            outputStream = new FileOutputStream(sharePath);
            Log.e("TAG", "Output Stream Opened successfully");
            byte[] buffer = new byte[1000];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(sharePath));

        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
            return null;
        } finally {
            close(inputStream, outputStream);
        }

    }


    /**
     * Builds a multi-item send intent whose MIME type is mimeType. Each selected file is copied to the
     * temporary folder and attached as EXTRA_STREAM. The intent is started, and then the selection
     * is reset.
     */
    public static void share(Context context, String mimeType) {

        Intent sendIntent = new Intent();
        ArrayList<Uri> uris = new ArrayList<>();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        sendIntent.setType(mimeType);
        for (String sharePath : MyWorkActivity.finalList) {
            File file1 = new File(sharePath);
            Uri uri = copyFileFromUri1(context, file1);
            // A file that could not be copied is left out.
            if (uri != null) {
                uris.add(uri);
            }
        }
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(sendIntent);

        // Cleared only after the loop, because the loop iterates this same list.
        MyWorkActivity.finalList.clear();
        if (is_grid) {
            adapter_module_list.setSelected(false);
            adapter_module_list.notifyDataSetChanged();
        } else {
            adapter.setSelected(false);
            adapter.notifyDataSetChanged();
        }
    }


    public boolean copyFileFromUri(Context context, Uri fileUri) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            ContentResolver content = context.getContentResolver();
            inputStream = content.openInputStream(fileUri);

            if (Environment.getExternalStorageDirectory() == null) {
                Log.d("TAG", "Failed to get root");
            }
            File dir = new File(DataModel.application_folder);
            dir.mkdirs();

            outputStream = new FileOutputStream(dir + "/" + fileUri.getLastPathSegment());
            byte[] buffer = new byte[1000];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();

        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
            return false;
        } finally {
            close(inputStream, outputStream);
        }
        return true;

    }
}
