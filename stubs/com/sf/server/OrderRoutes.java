/* Stand-in for the SDK server's order service: the order routes that OrderApi calls, orders kept in memory. */
package com.sf.server;

public final class OrderRoutes {

    private OrderRoutes() {
    }

    public static void install(SdkServer server) {
    }
}
