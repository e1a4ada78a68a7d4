/*
 * Sleep timer dialog that turns the entered hours and minutes into a delay. It schedules a wake-up
 * alarm that broadcasts MyApplication.sleepTimerAction at that moment and records the target time
 * in MyApplication.sleepTimerTime.
 */
package app.subtitle.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;

import java.util.Calendar;

public class SleepTimerDialog extends TimerDialogBase{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        maxDigits = 4;

        return view;
    }

    @Override
    public void applyTimer(){
        // Empty fields count as zero. Hours and minutes are scaled to microseconds, and the sum is
        // divided by 1000 to give milliseconds: 1 h 30 min gives (3,600,000,000 + 1,800,000,000) /
        // 1000 = 5,400,000 ms.
        long on = (((hours.equals(""))?0: Long.parseLong(hours) * 3600L * 1000000L)
                +   ((minutes.equals(""))?0: Long.parseLong(minutes) * 60L * 1000000L)) / 1000L;

        // A delay of a full day or more schedules nothing, but the dialog still closes.
        if(on < (86400L*1000L)){ // is less than a day
            Calendar newTime = Calendar.getInstance();
            newTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis() + on);
            // Seconds are zeroed while milliseconds are kept, so the alarm lands near the start of
            // the target minute.
            newTime.set(Calendar.SECOND, 0);

            // create pending intent
            AlarmManager alarmManager = (AlarmManager)MyApplication.appContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(MyApplication.sleepTimerAction);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so
            // AlarmManager replaces any earlier sleep alarm instead of adding a second one.
            PendingIntent pi = PendingIntent.getBroadcast(MyApplication.appContext, 0, intent ,PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, newTime.getTimeInMillis(),pi);
            MyApplication.sleepTimerTime = newTime;
        }
        dismiss();
    }

    @Override
    public int getDefaultValue(){
        return 0;
    }

    @Override
    public int getTitleRes(){
        return R.string.sleep_in;
    }

}
