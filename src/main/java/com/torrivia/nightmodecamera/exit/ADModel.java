/*
 * Gson target for the more-apps reply: a status and entries with icon, link and name.
 */
package com.torrivia.nightmodecamera.exit;

import java.util.ArrayList;

public class ADModel {

    public String status;
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        public String app_icon;
        public String app_link;
        public String app_name;
    }
}
