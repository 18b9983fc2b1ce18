/*
 * Holds one static Otto Bus, and getInstance returns that same instance everywhere.
 */
package com.seldetor.qeek.bus;

import com.squareup.otto.Bus;

public class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
