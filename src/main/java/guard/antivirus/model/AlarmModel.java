/*
 * Holds an alarm time as hour, minute, second and an AM/PM flag, plus a set of weekdays keyed by
 * java.util.Calendar day constants. Fields are filled by the five-argument constructor or by
 * setters, and toString renders them into one readable line.
 */
package guard.antivirus.model;

import java.util.Calendar;
import java.util.HashSet;

public class AlarmModel {
    //durante o dia
    private int hour;
    private int minute;
    private int second;
    private int meridiem;
    // Dias
    private HashSet<Integer> days;

    public AlarmModel() {

    }
    public HashSet<Integer> getDays() {
        return days;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getMeridiem() {
        return meridiem;
    }

    public int getSecond() {
        return second;
    }

    public void setDays(HashSet<Integer> days) {
        this.days = days;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMeridiem(int meridiem) {
        this.meridiem = meridiem;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    @Override
    public String toString(){
        StringBuilder daysOfWeek = new StringBuilder();
        // Requires days to be non-null. Days print Monday first and Sunday last, whatever order
        // Calendar numbers them in, and each is followed by a space: days {Calendar.FRIDAY,
        // Calendar.MONDAY} gives "mon fri ".
        if (days.contains(Calendar.MONDAY))daysOfWeek.append("mon ");
        if (days.contains(Calendar.TUESDAY))daysOfWeek.append("tue ");
        if (days.contains(Calendar.WEDNESDAY))daysOfWeek.append("wed ");
        if (days.contains(Calendar.THURSDAY))daysOfWeek.append("thu ");
        if (days.contains(Calendar.FRIDAY))daysOfWeek.append("fri ");
        if (days.contains(Calendar.SATURDAY))daysOfWeek.append("sat ");
        if (days.contains(Calendar.SUNDAY))daysOfWeek.append("sun ");

        // Only meridiem 0 means AM; any other value, such as 1 or 2, prints PM.
        String morning = "" + (meridiem == 0? "AM":"PM");
        // Numbers are not zero-padded, so hour 7, minute 5, second 0 and meridiem 0 give "7 : 5 :
        // 0 AM".
        return "AlarmDataModel - " + getHour() + " : " + getMinute() + " : " + getSecond() + " " + morning + ", days: " + daysOfWeek.toString();
    }

    public AlarmModel(int hour, int minute, int second, int meridiem, HashSet<Integer> days) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.meridiem = meridiem;
        this.days = days;
    }
}
