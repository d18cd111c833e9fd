/*
 * Formats seconds as minutes:seconds.tenths with no zero padding, so 75.36 gives "1:15.3". Values
 * below 0.1 give "0:0.0".
 */
package app.media;

//时间标签格式
public class TimeFormat {

    public static String formatTime(float value) {
        int hmsec = (int) (value * 10.0F % 10.0F);
        if(value < 0.1) {
            return "0:0.0";
        }
        int i = (int) value;
        value = i;
        int sec = (int) value % 60;
        int min = (int) value / 60;
        return  min + ":" + sec + "." + hmsec;
    }
}
