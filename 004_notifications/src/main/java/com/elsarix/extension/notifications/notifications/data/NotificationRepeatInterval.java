/*
 * Defines integer codes for how often a notification repeats and turns a code into a period in
 * milliseconds. The periods are fixed lengths, with a 30-day month, a 90-day quarter and a 365-day
 * year.
 */
package com.elsarix.extension.notifications.notifications.data;

public class NotificationRepeatInterval
{

    public final static int REPEAT_NONE         = 0;
    public final static int REPEAT_SECOND       = 1;
    public final static int REPEAT_MINUTE       = 2;
    public final static int REPEAT_HOUR         = 3;
    public final static int REPEAT_DAY          = 4;
    public final static int REPEAT_WEEKDAY      = 5;
    public final static int REPEAT_MONTH        = 6;
    public final static int REPEAT_QUARTER      = 7;
    public final static int REPEAT_YEAR         = 8;
    public final static int REPEAT_WEEK         = 9;
    public final static int REPEAT_FORTNIGHT    = 10;




    /**
     * Returns the actual time in milliseconds that the repeat interval represents
     */
    public static long intervalTimeMillis( int repeatInterval )
    {
        // REPEAT_WEEKDAY gives the same one-day period as REPEAT_DAY. REPEAT_NONE and any unknown
        // code fall through the switch and return 0.
        switch ( repeatInterval )
        {
            case REPEAT_SECOND ->
                    { return 1000;}
            case REPEAT_MINUTE ->
                    { return 1000*60;}
            case REPEAT_HOUR ->
                    { return 1000*60*60;}
            case REPEAT_DAY ->
                    { return 1000*60*60*24;}
            case REPEAT_WEEKDAY ->
                    { return 1000*60*60*24;}
            // From the month upward a long factor is needed: 1000*60*60*24*30 is 2,592,000,000,
            // which is beyond the int maximum of 2,147,483,647. The fortnight's 1,209,600,000
            // still fits in int.
            case REPEAT_MONTH ->
                    { return 1000L*60*60*24*30;}
            case REPEAT_QUARTER ->
                    { return 1000L*60*60*24*90;}
            case REPEAT_YEAR ->
                    { return 1000L*60*60*24*365;}
            case REPEAT_WEEK ->
                    { return 1000*60*60*24*7;}
            case REPEAT_FORTNIGHT ->
                    { return 1000*60*60*24*14;}
        }

        return 0;
    }

}
