/*
 * Mutable holder of four int values for a session: first launch, total time, count and start time.
 * The constructor sets all of them, and each one can later be read or replaced through its own
 * getter and setter.
 */
package com.norbevan.book.model;

public class UserSession {

    private int firstLaunch;
    private int totalTime;
    private int count;
    private int startTime;

    public UserSession(int firstLaunch, int totalTime, int count, int startTime) {
        this.firstLaunch = firstLaunch;
        this.totalTime = totalTime;
        this.count = count;
        this.startTime = startTime;
    }

    public int getFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(int firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }
}
