/*
 * Holds static string constants. Two are folder paths under the external storage root. The rest
 * are labels and kind keys that the fragment compares with equals. The fields are public and not
 * final, so any code can reassign them. The storage paths are computed once, when the class is
 * first loaded.
 */
package com.torrivia.nightmodecamera.model;

import android.os.Environment;

public class DataModel {
    public static String Wallpaper = "Wallpaper";
    public static String status_folder = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/Night Mode Camera";
    public static String application_folder = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Whats Web Scan";

    public static String recent_story = "Recent Story";
    public static String Saved_Story = "Saved Story";

    public static String status_type = "Status_Type";

    public static String image = "Images";
    public static String video = "Videos";
    public static String audio = "Audios";
    public static String profile = "Profile Photos";
    public static String Voices = "Voices";
    public static String Documents = "Documents";
    public static String database = "Databases";

    /**
     * A kind key that makes get_list read the Sent subfolder of the given path.
     */
    public static String send_recive = "Send_Recive";

    /**
     * Name of the subfolder inside the application folder that receives the copies made for
     * sharing.
     */
    public static String temp_del = ".temp";

}
