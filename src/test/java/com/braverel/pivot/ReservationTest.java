package com.braverel.pivot;

import android.widget.TabHost;

import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.reservation.ReservationFragment;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class ReservationTest extends AppTestBase {

    private ReservationFragment openCalendar(HomeActivity home) {
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        idle();
        return (ReservationFragment) home.getSupportFragmentManager().findFragmentByTag("Reservation");
    }

    @Test
    public void calendarShowsMyReservations() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        ReservationFragment cal = openCalendar(home);
        assertNotNull(cal);
        android.util.SparseArray ev = (android.util.SparseArray) getField(cal, "mAdapter", "mEvents");
        System.out.println("EVENTS " + ev);
    }

    static Object getField(Object o, String... names) {
        try {
            for (String n : names) {
                Class<?> c = o.getClass();
                java.lang.reflect.Field f = null;
                while (f == null) { try { f = c.getDeclaredField(n); } catch (NoSuchFieldException e) { c = c.getSuperclass(); } }
                f.setAccessible(true);
                o = f.get(o);
            }
            return o;
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
