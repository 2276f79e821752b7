package com.brideno.react;

import android.os.Bundle;

/**
 * Hosts the "DayView" React component for one calendar day: the date and that day's events, the
 * JSON text the calendar screen sent.
 */
public class DayFragment extends ReactFragment {
    private String date;
    private String events;

    public void setDate(String day) {
        date = day;
    }

    public void setEvents(String dayEvents) {
        events = dayEvents;
    }

    @Override
    public String getMainComponentName() {
        return "DayView";
    }

    @Override
    public Bundle getInitialProperties() {
        Bundle initialProps = getStandardProperties();
        initialProps.putString("Date", date);
        initialProps.putString("DayEvents", events);
        return initialProps;
    }
}
