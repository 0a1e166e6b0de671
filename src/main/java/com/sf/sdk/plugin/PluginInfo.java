/*
 * Describes one plugin for PluginManager: its type ("login", "payment" or "analytics"), its name,
 * the class to instantiate, an enabled flag, and the instance once it exists. The factory methods
 * fix the type. PluginManager.loadPlugins fills the instance in through setPlugin, so getPlugin
 * returns null until then.
 */
package com.sf.sdk.plugin;

public class PluginInfo {
   private String name;
   private Class pluginClass;
   private PluginLifecycle plugin;
   /**
    * Separate from the plugin's own isEnabled. PluginManager reads this flag to decide whether
    * init waits for a current activity.
    */
   private boolean enabled;
   private String type;

   public PluginInfo() {
   }

   public String getName() {
      return this.name;
   }


   public PluginLifecycle getPlugin() {
      return this.plugin;
   }

   public PluginInfo(String type, String name, Class pluginClass, boolean enabled) {
      this.type = type;
      this.name = name;
      this.pluginClass = pluginClass;
      this.enabled = enabled;
   }

   public static PluginInfo createLogin(String name, Class pluginClass, boolean enabled) {
      return new PluginInfo("login", name, pluginClass, enabled);
   }

   public static PluginInfo createPayment(String name, Class pluginClass, boolean enabled) {
      return new PluginInfo("payment", name, pluginClass, enabled);
   }

   public static PluginInfo createAnalytics(String name, Class pluginClass, boolean enabled) {
      return new PluginInfo("analytics", name, pluginClass, enabled);
   }

   public Class getPluginClass() {
      return this.pluginClass;
   }

   public void setPlugin(PluginLifecycle plugin) {
      this.plugin = plugin;
   }

   public String getType() {
      return this.type;
   }

   public boolean isEnabled() {
      return this.enabled;
   }
}
