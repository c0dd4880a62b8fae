/*
 * Ways a job can be scheduled: posted on a Handler or set as an AlarmManager alarm.
 */
package com.soldenia.yajm;

public enum SchedulerType {
    HANDLER, ALARM_MANAGER;

    /**
     * Exact, case-sensitive name match; null, empty or unknown names throw RuntimeException.
     */
    public static SchedulerType fromName(String name) {
        if (name == null) {
            throw new RuntimeException("String name is null");
        }
        if (!name.isEmpty()) {
            for(SchedulerType value: SchedulerType.values()) {
                if(value.name().equals(name))
                    return value;
            }
        }
        throw new RuntimeException("Unknown name for SchedulerType type provided");
    }
}
