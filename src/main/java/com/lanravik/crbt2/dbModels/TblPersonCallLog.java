package com.lanravik.crbt2.dbModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid row counting one local day's outgoing calls.
 */
@Table(name = "PersonCallLogs")
public class TblPersonCallLog extends Model {

    /**
     * Local midnight of the day, in milliseconds.
     */
    @Column(name = "date")
    private long date;
    @Column(name = "calls")
    private int calls;
    @Column(name = "adCalls")
    private int adCalls;
    /**
     * Hours (0-23) of the day's first and last call.
     */
    @Column(name = "startTime")
    private int startTime;
    @Column(name = "endTime")
    private int endTime;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getCalls() {
        return calls;
    }

    public void setCalls(int calls) {
        this.calls = calls;
    }

    public int getAdCalls() {
        return adCalls;
    }

    public void setAdCalls(int adCalls) {
        this.adCalls = adCalls;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
