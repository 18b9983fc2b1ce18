/*
 * Bus event carrying a single token string to its subscribers.
 */
package com.seldetor.qeek.bus;

public class BusDataAlertToken {
    public String token;
}
