package com.dranelio.ludoland;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.sf.server.OrderRoutes;
import com.sf.server.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * The start: the app under Robolectric as Android starts it, then the game's side, read from a
 * script file (first argument) or standard input, one command a line:
 *   get NAME PARAM | post NAME PARAM | type VIEW_ID TEXT | click VIEW_ID | back | screen
 *   push JSON | token TOKEN | call NAME [PARAM] | grant | deny | result CODE [FILE] | link URI
 * A second argument, a URI, is a link that the phone opens to start the app. Lines starting with # are skipped.
 * The environment variable SDK_SERVER_DATA may name a JSON file of the server stand-in's data, taken
 * before the app starts: {"init": {init config fields}, "products": [{"id", "price", "currency"}]};
 * the store (the billing stand-in) lists each product at that price.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("game.script", args[0]);
        }
        if (args.length > 1) {
            System.setProperty("game.link", args[1]);
        }
        Result result = JUnitCore.runClasses(GameConsole.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        String script = System.getProperty("game.script");
        String link = System.getProperty("game.link");
        Intent launch = null;
        if (link != null) {
            launch = GameHost.linkIntent(link);
        }
        String data = System.getenv("SDK_SERVER_DATA");
        if (data != null) {
            serverData(new JSONObject(new String(Files.readAllBytes(Paths.get(data)), "UTF-8")));
        }
        GameHost host = new GameHost(System.out::println);
        System.out.println("> start");
        host.start(launch);
        System.out.println("screen: " + host.screen());
        try (BufferedReader in = new BufferedReader(script != null ? new FileReader(script)
                : new InputStreamReader(System.in))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] part = line.split(" ", 3);
                String arg1 = part.length > 1 ? part[1] : "";
                String arg2 = part.length > 2 ? part[2] : "";
                try {
                    switch (part[0]) {
                        case "get":
                            System.out.println("answer: " + host.get(arg1, arg2));
                            break;
                        case "post":
                            host.post(arg1, arg2);
                            break;
                        case "type":
                            host.type(arg1, arg2);
                            break;
                        case "click":
                            host.click(arg1);
                            break;
                        case "back":
                            host.back();
                            break;
                        case "screen":
                            break;
                        case "push":
                            host.push(new JSONObject(line.substring(line.indexOf(' ') + 1)));
                            break;
                        case "link":
                            host.link(arg1);
                            break;
                        case "token":
                            host.token(arg1);
                            break;
                        case "call":
                            System.out.println("answer: " + host.call(arg1, arg2));
                            break;
                        case "grant":
                        case "deny":
                            host.answerPermissions(part[0].equals("grant"));
                            break;
                        case "result":
                            host.result(Integer.parseInt(arg1), arg2.isEmpty() ? null : new File(arg2));
                            break;
                        default:
                            System.out.println("unknown command: " + part[0]);
                            continue;
                    }
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                System.out.println("screen: " + host.screen());
            }
        }
    }

    /** Starts the server stand-in with the data's init config fields and products, and prices them in the store. */
    private static void serverData(JSONObject data) throws Exception {
        JSONObject config = SdkServer.start(SdkServer.PORT).getInitConfig();
        JSONObject init = data.optJSONObject("init");
        for (Iterator<String> keys = init == null ? null : init.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, init.get(key));
        }
        JSONArray products = data.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            OrderRoutes.current().addProduct(product.getString("id"));
            BillingClient.setPrice(product.getString("id"), Math.round(product.getDouble("price") * 1e6),
                    product.getString("currency"));
        }
    }
}
