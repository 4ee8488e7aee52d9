/*
 * The photos and videos of DataModel.status_folder, newest first, as the gallery and the photo
 * viewer page through them. initPhotosPaths reads the folder again.
 */
package com.torrivia.nightmodecamera.utils;

import android.net.Uri;

import com.torrivia.nightmodecamera.model.DataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileManager_ {
    private static FileManager_ instance;

    /** Set by deleteFile; the gallery clears it once it has refreshed. */
    public boolean fileDeleted = false;
    private final List<String> paths = new ArrayList<>();

    public static synchronized FileManager_ getInstance() {
        if (instance == null) {
            instance = new FileManager_();
        }
        return instance;
    }

    public void initPhotosPaths() {
        paths.clear();
        File[] files = new File(DataModel.status_folder).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        MORNINGGLORYAPPS_ImageFileFilter filter = new MORNINGGLORYAPPS_ImageFileFilter();
        for (File file : files) {
            if (!file.getName().startsWith(".") && (filter.accept(file) || filter.acceptVideo(file))) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    public int getFilesCount() {
        return paths.size();
    }

    /** The path at position, or null past the end. */
    public String getPath(int position) {
        return position >= 0 && position < paths.size() ? paths.get(position) : null;
    }

    public String getUriForPosition(int position) {
        return Uri.fromFile(new File(paths.get(position))).toString();
    }

    public void deleteFile(int position) {
        paths.remove(position);
        fileDeleted = true;
    }
}
