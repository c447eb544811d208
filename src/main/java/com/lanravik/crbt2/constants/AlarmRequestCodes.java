/*
 * Three distinct integer request codes, 1 to 3, named for shared use.
 */
package com.lanravik.crbt2.constants;

public class AlarmRequestCodes {
    public static final int UPDATE_ALL_RC = 1;
    public static final int UPDATE_JUST_FAILED_REQUESTS_RC = 2;
    public static final int START_CRBT_RC = 3;

}
