/*
 * Holds two mutable static strings, agentID and advertisingID, readable and writable from anywhere
 * in the process.
 */
package com.utils;

public class StaticConfig {
    public static String agentID = "";
    public static String advertisingID = "";
}
