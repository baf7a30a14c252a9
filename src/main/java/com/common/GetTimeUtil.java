/*
 * Turns an epoch-seconds string into a calendar-date string in the default time zone.
 */
package com.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetTimeUtil {
    public static String getStrTime(String cc_time){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        long lcc_time=Long.valueOf(cc_time);
        // The input is multiplied by 1000 because Date takes milliseconds. substring(0,11) keeps
        // the 4-digit year, the 2-digit month and day, and their three unit characters.
        String date= sdf.format(new Date(lcc_time * 1000L)).substring(0,11);
        return date;
    }
}
