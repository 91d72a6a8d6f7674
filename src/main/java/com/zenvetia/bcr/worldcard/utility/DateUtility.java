package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.zenvetia.bcr.wcxf.WCXFModel;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers that format, parse and convert the date strings used for builds, exports, sync
 * and WCXF records.
 */
public class DateUtility {

    /**
     * Get the version name and build date of the application
     * @param aContext - The context
     * @return The version name followed by the build date of the application
     */
    public static String getBuildVersion(Context aContext)
    {
        String getTimeString = "";
        try
        {
            String versionName = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0 ).versionName;

            ApplicationInfo ai = aContext.getPackageManager().getApplicationInfo( aContext.getPackageName(), 0);
            // The build date is taken from the modification time of classes.dex inside the
            // installed package file.
            ZipFile zf = new ZipFile( ai.sourceDir );
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            // Returns an empty string when the package lookup or reading the package file fails.
            getTimeString = versionName + " " + (String) DateFormat.format("yyyyMMdd", new java.util.Date(time));
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return getTimeString;
    }

    /**
     * Get the build time of the application
     * @param aContext - The context
     * @return The build time of the application
     */
    public static String getBuildTime(Context aContext)
    {
        String getTimeString = "";
        try
        {
            ApplicationInfo ai = aContext.getPackageManager().getApplicationInfo( aContext.getPackageName(), 0);
            ZipFile zf = new ZipFile( ai.sourceDir );
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            getTimeString = (String) DateFormat.format("yyyyMMdd", new java.util.Date(time));
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return getTimeString;
    }


    /**
     * Get the export file name format
     * @return - The export file name format
     */
    public static String getExportFileName()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String getDate = sdf.format(new Date().getTime());
        return "wcm_android_" + getDate;
    }

    /**
     * Get now date and time format string
     * @return - The now date and time format string
     */
    public static String getNowDateInfo()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date().getTime());
    }

    /**
     * Get backup build date time format string
     * @return - Backup build date time format string
     */
    public static String getBackupBuildDateInfo()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdf.format(new Date().getTime());
    }

    /**
     * Get now date (Sync format, yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC)
     * @return - The now date string
     */
    public static String getSyncNowDate() {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf2.format(new Date());
    }

    /**
     * Get Phone UTC Time
     * @return The UTC time in milliseconds, or 0 if it cannot be parsed
     */
    public static long getPhoneUTCTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        long getUTCTime = 0;
        try {
            // The round trip through the text form drops nothing but sub-millisecond detail, so
            // this is the current time in milliseconds.
            Date date = sdf.parse(sdf.format(new Date()));
            getUTCTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return getUTCTime;
    }

    /**
     * Convert to activation date (yyyyMMdd)
     * @return - The activation date
     */
    public static String getActivationDateInfo()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(new Date().getTime());
    }



    /**
     * Convert sync date time to time zone date format
     * @param aDataString - The time in milliseconds
     * @return The date format (yyyy-MM-dd'T'HH:mm:ss'Z')
     */
    public static String convertSyncDateTimeToTZDate1(long aDataString) {
        // No time zone is set, so this formats in the device's local zone even though the pattern
        // ends in a literal 'Z'.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        String dateString = sdf.format(new Date(aDataString));

        return dateString;
    }

    /**
     * Convert day to date format
     * @param aDateString - The date string
     * @return The display date string data format
     */
    public static String convertDayToDate(String aDateString) {
        String getNowDate = null;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // A dash selects the "yyyy-MM-dd" form; otherwise the input is read as "yyyyMMdd".
            if ( aDateString.contains("-") )
                sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date getDate = sdf.parse(aDateString);
            getNowDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", getDate).toString();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // Returns null when neither pattern parses; a null argument is not handled.
        return getNowDate;
    }

    /**
     * Convert SSS to date string
     * @param aDateString - The date string
     * @return Display String
     */
    public static String convertSSSDateToString( String aDateString ) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateString = null;
        try
        {
            Date date2 = sdf2.parse( aDateString );
            dateString = date2.toString();
        }
        catch ( ParseException e2 )
        {
            // The fallback pattern has no milliseconds and no UTC zone, so it is read in the local
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            try
            {
                Date date = sdf.parse( aDateString );
                dateString = date.toString();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                e2.printStackTrace();
            }
        }

        return dateString;
    }

    /**
     * Convert SSS to long type
     * @param aDateString - The date string
     * @return The long type number
     */
    public static long convertSSSDateToLong( String aDateString ) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
        long dateString = 0;
        try
        {
            Date date2 = sdf2.parse( aDateString );
            dateString = date2.getTime();
        }
        catch ( ParseException e2 )
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            try
            {
                Date date = sdf.parse( aDateString );
                dateString = date.getTime();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                e2.printStackTrace();
            }
        }
        // Returns 0 when neither pattern matches.
        return dateString;
    }



    /**
     * Convert date string to Date variable
     * @param aDataString - The date string (yyyy-MM-dd 'T' HH:mm:ss Z)
     * @return The Date object
     */
    public static Date convertTZStringToDate( String aDataString ) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date date = null;
        try
        {
            date = sdf.parse( aDataString );
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // Patterns are tried in order: "T...Z" without milliseconds, space-separated, then with
        // milliseconds; null if all fail.
        if ( date == null ) {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try
            {
                date = sdf1.parse( aDataString );
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        if ( date == null ) {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            try
            {
                date = sdf2.parse( aDataString );
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        return date;
    }

    /**
     * Convert the WCXF date string to standard date time format
     * @param aDateString - The input date string
     * @return The standard date format "yyyy-MM-dd'T'HH:mm:ss'Z'"
     */
    public static String convertDateFormat(String aDateString)
    {
        // The date format is yyyy-MM-ddTHH:mm:ssZ
        String[] items = aDateString.replace("T", ":").replace(" ", ":").replace("Z","").split("-");
        // Example: "2015-03-07T08:09:10Z" becomes items "2015", "03", "07:08:09:10", so the colon
        // part fills day first.
        int year = -1, month = -1, day = -1, hour = -1, minute = -1, second = -1;

        try
        {
            for (String ptrItem1 : items)
            {
                if (ptrItem1.contains(":"))
                {
                    String[] ptrItem2 = ptrItem1.split(":");

                    for (String ptrItem3 : ptrItem2)
                    {
                        if (day == -1)
                            day = Integer.valueOf(ptrItem3);
                        else if (hour == -1)
                            hour = Integer.valueOf(ptrItem3);
                        else if (minute == -1)
                            minute = Integer.valueOf(ptrItem3);
                        else if (second == -1)
                            second = Integer.valueOf(ptrItem3);
                    }
                }
                else
                {
                    if (year == -1)
                        year = Integer.valueOf(ptrItem1);
                    else if (month == -1)
                        month = Integer.valueOf(ptrItem1);
                    else if (day == -1)
                        day = Integer.valueOf(ptrItem1);
                }
            }
        }
        catch (NumberFormatException e)
        {
            // A bad number stops parsing, and the fields read so far are kept.
            e.printStackTrace();
        }

        // Missing fields become 0, so an empty input gives "0000-00-00T00:00:00Z".
        if (year == -1)
            year = 0;
        if (month == -1)
            month = 0;
        if (day == -1)
            day = 0;
        if (hour == -1)
            hour = 0;
        if (minute == -1)
            minute = 0;
        if (second == -1)
            second = 0;

        String date = String.format("%1$04d-%2$02d-%3$02dT%4$02d:%5$02d:%6$02dZ", year, month, day, hour, minute, second);

        return date;
    }

    /**
     * Convert WCXF birthday date string to standard date time format
     * @param aDateString - The input date string
     * @return The standard date format like this (MM-DD)
     */
    public static String convertDisplayDateFormat(String aDateString)
    {
        // The date format is yyyy-MM-ddTHH:mm:ssZ
        String[] items = aDateString.replace("T", ":").replace(" ", ":").replace("Z","").split("-");
        int year = -1, month = -1, day = -1, hour = -1, minute = -1, second = -1;

        try
        {
            for (String ptrItem1 : items)
            {
                if (ptrItem1.contains(":"))
                {
                    String[] ptrItem2 = ptrItem1.split(":");

                    for (String ptrItem3 : ptrItem2)
                    {
                        // Empty pieces, such as those from a leading dash, are skipped instead of
                        // raising NumberFormatException.
                        if (day == -1 && ptrItem3 != null && ptrItem3.length() > 0)
                            day = Integer.valueOf(ptrItem3);
                        else if (hour == -1 && ptrItem3 != null && ptrItem3.length() > 0)
                            hour = Integer.valueOf(ptrItem3);
                        else if (minute == -1 && ptrItem3 != null && ptrItem3.length() > 0)
                            minute = Integer.valueOf(ptrItem3);
                        else if (second == -1 && ptrItem3 != null && ptrItem3.length() > 0)
                            second = Integer.valueOf(ptrItem3);
                    }
                }
                else
                {
                    if (year == -1 && ptrItem1 != null && ptrItem1.length() > 0)
                        year = Integer.valueOf(ptrItem1);
                    else if (month == -1 && ptrItem1 != null && ptrItem1.length() > 0)
                        month = Integer.valueOf(ptrItem1);
                    else if (day == -1 && ptrItem1 != null && ptrItem1.length() > 0)
                        day = Integer.valueOf(ptrItem1);
                }
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        String date = "";
        // The year is ignored; an empty string is returned unless both month and day were found.
        if ( month != -1 && day != -1 ) {
            date = String.format("%1$02d-%2$02d", month, day);
        }

        return date;
    }

    /**
     * Get the WCXF date with the input date time info
     * @param aDateString - The date time string
     * @return The WCXF Date object
     */
    public static WCXFModel.WCXFDate getWCXFDate(String aDateString)
    {
        WCXFModel.WCXFDate result = null;
        try
        {
            // "T" and "Z" are stripped so one local-time pattern reads both "yyyy-MM-ddTHH:mm:ssZ"
            // and space-separated input.
            String normalizedDate = aDateString.replace("T", " ").replace("Z","");
            SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date getDateTime = DateFormat.parse(normalizedDate);

            result = new WCXFModel.WCXFDate();
            // Date counts years from 1900 and months from 0, so both are shifted to calendar
            // values.
            result.mYear = getDateTime.getYear() + 1900;
            result.mMonth = getDateTime.getMonth() + 1;
            result.mDay = getDateTime.getDate();
            result.mHour = getDateTime.getHours();
            result.mMinute = getDateTime.getMinutes();
            result.mSecond = getDateTime.getSeconds();

        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // Returns null on a parse failure.
            return result;
        }

        return result;
    }

    /**
     * Get default date time string
     * @return The default date time string
     */
    public static String getDefaultDate()
    {
        Calendar ptrCalendar   = Calendar.getInstance();
        int getYear      = ptrCalendar.get(Calendar.YEAR);
        int getMonth     = ptrCalendar.get(Calendar.MONTH);
        int getDayofMonth= ptrCalendar.get(Calendar.DAY_OF_MONTH);
        int getHour      = ptrCalendar.get(Calendar.HOUR_OF_DAY);
        int getMinute    = ptrCalendar.get(Calendar.MINUTE);
        int getSecond    = ptrCalendar.get(Calendar.SECOND);
        // Calendar.MONTH starts at 0, hence the +1; local time is written with a literal 'Z'.
        String getFullDate = String.format("%1$04d-%2$02d-%3$02dT%4$02d:%5$02d:%6$02dZ", getYear, getMonth + 1, getDayofMonth, getHour, getMinute, getSecond);

        return getFullDate;
    }

    /**
     * Get WCXF Date object with the Date object
     * @param aDate - The input date object
     * @return The WCXF Date object
     */
    public static WCXFModel.WCXFDate getWCXFDate(Date aDate)
    {
        WCXFModel.WCXFDate result = new WCXFModel.WCXFDate();
        result.mYear = aDate.getYear() + 1900;
        result.mMonth = aDate.getMonth() + 1;
        result.mDay = aDate.getDate();
        result.mHour = aDate.getHours();
        result.mMinute = aDate.getMinutes();
        result.mSecond = aDate.getSeconds();

        return result;
    }

}
