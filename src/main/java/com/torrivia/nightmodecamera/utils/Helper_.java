/*
 * Remembers which screen the user came from; MyWorkActivity resets it on back.
 */
package com.torrivia.nightmodecamera.utils;

public class Helper_ {
    public static int isFromScreen = 0;
}
