/*
 * Bus event carrying one flag that reports whether focus is held.
 */
package com.seldetor.qeek.bus;

public class BusDataAlertFocus {
    public boolean hasFocus;
}
