/*
 * Sorts files by their extension: accept takes images, acceptVideo videos, acceptAudio sounds.
 * Folders are never taken.
 */
package com.torrivia.nightmodecamera.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class MORNINGGLORYAPPS_ImageFileFilter implements FileFilter {
    private static final String[] IMAGES = {"jpg", "jpeg", "png", "gif", "webp"};
    private static final String[] VIDEOS = {"mp4", "3gp", "mkv", "webm"};
    private static final String[] AUDIOS = {"mp3", "m4a", "aac", "wav", "ogg", "opus", "amr"};

    @Override
    public boolean accept(File file) {
        return hasExtension(file, IMAGES);
    }

    public boolean acceptVideo(File file) {
        return hasExtension(file, VIDEOS);
    }

    public boolean acceptAudio(File file) {
        return hasExtension(file, AUDIOS);
    }

    /**
     * The name is lower-cased with Locale.US, so "PHOTO.JPG" matches and the device locale cannot
     * change the result. The dot means "a.tar.jpg" matches but "xjpg" does not.
     */
    private static boolean hasExtension(File file, String[] extensions) {
        // isDirectory is false for a path that does not exist, so a missing file with a matching
        // name still counts.
        if (file.isDirectory()) {
            return false;
        }
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
