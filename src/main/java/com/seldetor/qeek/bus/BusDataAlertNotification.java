/*
 * Bus event with one ready flag, false until a sender sets it.
 */
package com.seldetor.qeek.bus;

public class BusDataAlertNotification {
    public boolean ready = false;
}
