/*
 * Session bean of the form test site. The form reads and writes the two dates and the alarm
 * calendar. Created and rows return fixed values that cannot be set.
 */
package com.elvabex.infra.bricks.components.base.html.form;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** The session bean of the form test site. */
public class FormBean {
    private Date start;
    private Date meeting;
    private Calendar alarm;

    public Date getStart() { return start; }
    public void setStart(Date iStart) { start = iStart; }
    public Date getMeeting() { return meeting; }
    public void setMeeting(Date iMeeting) { meeting = iMeeting; }
    public Calendar getAlarm() { return alarm; }
    public void setAlarm(Calendar iAlarm) { alarm = iAlarm; }
    /** Not settable. */
    public Date getCreated() { return new GregorianCalendar(2023, 10, 14, 22, 13).getTime(); }
    public List<String> getRows() { return Arrays.asList("row one", "row two"); }
}
