/*
 * Static helpers that convert between Date and String and compute an age in whole years. Each call
 * builds its own SimpleDateFormat. Null or unusable input comes back as an empty string, null or 0
 * rather than an exception, except for an invalid pattern.
 */
package com.pritatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public DateUtil() {
    }

    /**
     * The yyyyMMdd pattern gives eight digits with no separators; a null date returns an empty
     * string.
     */
    public static String getDateStrCompact(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date);
    }

    /**
     * 字符串转日期
     *@Params[dateString[时间数据], dataFormat[时间格式]]
     *@Returntype java.util.Date
     */
    public static Date getDateFromString(String dateString, String dateFormat) {
       SimpleDateFormat simpledateformat= new SimpleDateFormat(dateFormat);
        Date date = null;
        if (dateString != null && !"".equals(dateString)) {
            try {

              date=  simpledateformat.parse(dateString);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return date;
    }
    /**
     * 日期转字符串
     *@Params[date, format]
     *@Returntype java.lang.String
     */
    public static String getTimeFormat(Date date, String format) {
        // An invalid pattern throws here, before the try, so it reaches the caller. A null date
        // returns null.
        SimpleDateFormat simpledateformat = new SimpleDateFormat(format, Locale.CHINA);
        String dateString = null;
        if (date != null) {
            try {

                dateString = simpledateformat.format(date);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return dateString;
    }

    /**
     * 获取年龄
     * @param birthDay 出生日期
     */
    public static  int getAge(Date birthDay){
        Calendar cal = Calendar.getInstance();

        if (cal.getTime().before(birthDay)) {
            return 0;
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(birthDay);

        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;
            } else {
                age--;
            }
        }
        System.out.println("age:" + age);
        return age;
    }

}
