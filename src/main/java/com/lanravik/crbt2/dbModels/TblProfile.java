package com.lanravik.crbt2.dbModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid row holding the user's profile; AppOptions keeps exactly one.
 */
@Table(name = "Profile")
public class TblProfile extends Model {

    @Column(name = "score")
    private int score;
    /**
     * 1 active, 0 inactive.
     */
    @Column(name = "active")
    private int active;
    @Column(name = "phoneNumber")
    private String phoneNumber;
    /**
     * The birth date as the profile page writes it, e.g. "1370/05/12".
     */
    @Column(name = "ageRange")
    private String ageRange;
    /**
     * 0 female, 1 male, 2 undetermined.
     */
    @Column(name = "gender")
    private int gender = 2;
    /**
     * 1-based index into CRBT_states; 0 when none is chosen.
     */
    @Column(name = "state")
    private int state;
    @Column(name = "referId")
    private int referId;
    /**
     * The id the server gives; 0 until the profile is sent.
     */
    @Column(name = "userid")
    private int userid;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int isActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getReferId() {
        return referId;
    }

    public void setReferId(int referId) {
        this.referId = referId;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
