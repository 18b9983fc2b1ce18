/*
 * Bus event: type holds one of the search or drawer constants, and bundle carries the search
 * result when there is one.
 */
package com.seldetor.qeek.bus;

import android.os.Bundle;

public class BusDataAlert {
    public static final int typeSearchActive = 0;
    public static final int typeSearchSuccess = 1;
    public static final int typeSearchFail = 2;
    public static final int typeSearchHome = 3;
    public static final int typeDrawerClosed = 4;
    public static final int typeDrawerOpen = 5;
    public int type;
    public Bundle bundle;
}
