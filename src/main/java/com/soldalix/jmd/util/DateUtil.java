/*
 * Converts between epoch-millisecond timestamps and formatted strings, and counts whole days
 * between two timestamps given as text.
 */
package com.soldalix.jmd.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	
	//将时间戳转为字符串
	public  static   String StrToData(Long l,String datatyle){
		String time="";
		// Zero gives "- - -" instead of the epoch date. Other values are formatted in the default
		// time zone.
		if(l==0){
			time= "- - -";
		}else{
			Calendar calendar = Calendar .getInstance();
			calendar.setTimeInMillis(l);
			SimpleDateFormat n = new SimpleDateFormat(datatyle);
			time = n.format(calendar.getTime());
		}
		return time;
	}
	
	
	 public static String StrToDate(String string,String dataType) {
	       SimpleDateFormat sdf = new SimpleDateFormat(dataType);
	       Date date=null;
	       try {
	          date = sdf.parse(string);
	       } catch (ParseException e) {
	           e.printStackTrace();
	       }
	       // A string that does not match the pattern is given back unchanged.
	       return date == null ? string : sdf.format(date);
	   }

    public static int dateSubtract(String str_date1, String str_date2) {
        int days = 0;
        try {
            long l_date1 = Long.parseLong(str_date1);
            long l_date2 = Long.parseLong(str_date2);
            // Rounds up: 90,000,000 ms is about 1.04 days and gives 2, while -90,000,000 gives -1.
            // Non-numeric input ends in the catch block and returns 0.
            days = (int) Math.ceil((double) (l_date1 - l_date2) / (24 * 60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
           Log.i("=======演示应用======",e.getMessage());
        }
        return days;
    }
}
