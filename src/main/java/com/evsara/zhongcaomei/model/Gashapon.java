/*
 * Holds one draw event's id and four times: start, stop, end and the server's current time. With
 * current_time taken from the server, the event times can be compared with the server clock
 * instead of the phone's.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Current gashapon event, parsed with fastjson (the setters are its way in). Times are server date
 * strings.
 */
public class Gashapon implements Serializable {
    private int id;
    private String time_start;
    private String time_stop;
    private String time_end;
    /**
     * All four times stay strings, so comparing them needs parsing with the server's date format.
     */
    private String current_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_stop() {
        return time_stop;
    }

    public void setTime_stop(String time_stop) {
        this.time_stop = time_stop;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }
}
