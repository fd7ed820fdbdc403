/*
 * Holds two enums, MainTab and UserType, each beginning with UNKNOWN.
 */
package net.brilano.funvideo.main.helpers;

public class MainTypes {

    public enum MainTab {
        UNKNOWN,
        HOME,
        EXPLORE,
        RECORD,
        MESSAGE,
        PROFILE,
    }

    public enum UserType {
        UNKNOWN,
        USER,
    }
}
