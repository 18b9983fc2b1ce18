/*
 * Bus event reporting whether a purchase succeeded, plus a message text.
 */
package com.seldetor.qeek.bus;

public class BusDataAlertPurchase {
    public boolean success = false;
    public String message = "";
}
