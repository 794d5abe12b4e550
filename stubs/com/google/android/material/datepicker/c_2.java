/*
 * Stand-in for the Material Components date picker's calendar, which is not served as a jar here:
 * only the members the app calls, j (the shown selector, 1 for days, 2 for years) and i(int),
 * which shows the given selector.
 */
package com.google.android.material.datepicker;

public class c_2 {
    public int j = 1;

    public void i(int selector) {
        this.j = selector;
    }
}
