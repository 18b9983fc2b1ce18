/*
 * Bus event carrying one search string from sender to subscribers.
 */
package com.seldetor.qeek.bus;

public class BusDataAlertSearch {
    public String search;
}
