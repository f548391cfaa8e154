package org.linphone.events;

import org.linphone.alarmsgallary.AlarmEntity;

/**
 * Posted on EventBus when an alarm arrives; AlarmsFragment places it in its list.
 */
public class OnAlarmEvent {

    public final AlarmEntity alarm;

    public OnAlarmEvent(AlarmEntity alarm) {
        this.alarm = alarm;
    }
}
