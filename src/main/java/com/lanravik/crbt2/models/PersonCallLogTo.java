package com.lanravik.crbt2.models;

/**
 * The server's answer to a sent call-log row: the day it stored.
 */
public class PersonCallLogTo {

    private long date;
}
