package com.lanravik.crbt2.models;

/**
 * The server's answer to a sent profile: the user's id and score.
 */
public class ProfileTo {

    private int userID;
    private int score;

    public int getUserID() {
        return userID;
    }

    public int getScore() {
        return score;
    }
}
