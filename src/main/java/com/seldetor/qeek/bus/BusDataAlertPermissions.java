/*
 * Bus event pairing a permission type code with the activity it concerns.
 */
package com.seldetor.qeek.bus;

import android.support.v4.app.FragmentActivity;

public class BusDataAlertPermissions {
    public int type;
    public static final int kPermissionTypeWriteExternalAllow = 1;
    public FragmentActivity activity;
}
