package com.dranelio.ludoland;

import com.android.billingclient.api.BillingClient;
import com.sf.server.OrderRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    static final String PAY = "{\"cpOrderID\":\"cp1\",\"productId\":\"gems_1\",\"productName\":\"Gems\",\"PRODUCT_DESC\":\"d\",\"productPrize\":\"99\",\"payNotifyUrl\":\"http://n\",\"ServerID\":\"s1\",\"ServerName\":\"S\",\"RoleID\":\"r1\",\"RoleName\":\"R\",\"RoleLevel\":\"1\",\"VipLevel\":\"0\",\"extra\":\"x\"}";

    @Test
    public void explore() throws Exception {
        OrderRoutes.current();
        GameHost host = new GameHost(System.out::println).start(null);
        host.post("sdkPay", PAY);
        System.out.println("E1 " + host.screen() + " toast " + ShadowToast.getTextOfLatestToast());
        host.post("guestLogin", "");
        System.out.println("E2 " + host.screen());
        host.post("sdkPay", PAY);
        System.out.println("E3 " + host.screen() + " toast " + ShadowToast.getTextOfLatestToast());
        BillingClient.testSetPurchase("gems_1", 1, null, null);
        host.post("sdkPay", PAY);
        System.out.println("E4 " + host.screen() + " toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("E5 " + OrderRoutes.current().getOrderIds());
        for (String id : OrderRoutes.current().getOrderIds()) System.out.println(OrderRoutes.current().getOrder(id));
    }
}
