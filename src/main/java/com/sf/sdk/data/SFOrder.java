/*
 * Describes one purchase order, with product, price, role and server details plus an optional
 * SFOrderResult, and converts it to and from an org.json JSONObject. The JSON constructor reads
 * fields with opt* getters, so missing keys never throw. toJSONObject writes the same key names
 * the constructor reads. Being Serializable, it keeps a fixed serialVersionUID so stored instances
 * stay readable while the field layout stays compatible. formatPrice turns the integer price into
 * a two-decimal string.
 */
package com.sf.sdk.data;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SFOrder implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = -4874446542923682179L;
    private String cpOrderID;
    private String extra;
    private String payNotifyUrl;
    /**
     * Stored in hundredths of the displayed amount, since formatPrice divides by 100.
     */
    private int price;
    private String currency;
    /**
     * Defaults to 1. Neither the JSON constructor nor toJSONObject touches this field or
     * orderType, so an order rebuilt from JSON always has 1 in both.
     */
    private int payType = 1;
    private String productID;
    private String productName;
    private String productDesc;
    private int orderType = 1;
    private int quantity = 1;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String vipLevel;
    private long orderTime;
    /**
     * Null when no result is attached; toJSONObject then writes no orderResult key.
     */
    private SFOrderResult orderResult;

    public SFOrder() {
    }

    public SFOrder(JSONObject communityObject) {
        // optString returns an empty string for an absent key, so a string field read here is
        // never null, even when the JSON omitted it.
        cpOrderID = communityObject.optString("cpOrderID");
        extra = communityObject.optString("extra");
        payNotifyUrl = communityObject.optString("payNotifyUrl");
        price = communityObject.optInt("price");
        currency = communityObject.optString("currency");
        productID = communityObject.optString("productID");
        productName = communityObject.optString("productName");
        productDesc = communityObject.optString("productDesc");
        // A missing quantity falls back to 1, matching the field default, while a missing price or
        // orderTime falls back to 0.
        quantity = communityObject.optInt("quantity", 1);
        roleID = communityObject.optString("roleID");
        roleName = communityObject.optString("roleName");
        roleLevel = communityObject.optString("roleLevel");
        serverID = communityObject.optString("serverID");
        serverName = communityObject.optString("serverName");
        vipLevel = communityObject.optString("vipLevel");
        orderTime = communityObject.optLong("orderTime");
        // The nested result is rebuilt only when orderResult holds a JSON object; a missing key or
        // a value of another type leaves orderResult null.
        JSONObject orderResultJSON = communityObject.optJSONObject("orderResult");
        if (orderResultJSON != null) {
            orderResult = new SFOrderResult();
            orderResult.setOrderID(orderResultJSON.optString("orderID"));
            orderResult.setProductID(orderResultJSON.optString("productID"));
            orderResult.setRealProductID(orderResultJSON.optString("realProductID"));
            orderResult.setOrderResult(orderResultJSON.optString("orderResult"));
        }
    }

    public String formatPrice() {
        // Divides in float and formats with two decimals, and Locale.US fixes the decimal point
        // regardless of the device locale. Example: price 1999 gives "19.99" and price 5 gives
        // "0.05".
        return String.format(Locale.US, "%.2f", price / 100.0f);
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExtra() {
        return extra;
    }

    public SFOrderResult getOrderResult() {
        return orderResult;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public int getPayType() {
        return payType;
    }

    public int getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setCpOrderID(String orderID) {
        this.cpOrderID = orderID;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOrderResult(SFOrderResult orderResult) {
        this.orderResult = orderResult;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public JSONObject toJSONObject() {
        JSONObject communityObject = new JSONObject();
        try {
            // putOpt skips a null value, so a null string field produces no key here and comes
            // back as an empty string through the JSON constructor.
            communityObject.putOpt("cpOrderID", cpOrderID);
            communityObject.putOpt("extra", extra);
            communityObject.putOpt("payNotifyUrl", payNotifyUrl);
            // Primitive fields are always written, so a zero price or orderTime appears as 0
            // rather than being omitted.
            communityObject.putOpt("price", price);
            communityObject.putOpt("currency", currency);
            communityObject.putOpt("productID", productID);
            communityObject.putOpt("productName", productName);
            communityObject.putOpt("productDesc", productDesc);
            communityObject.putOpt("quantity", quantity);
            communityObject.putOpt("roleID", roleID);
            communityObject.putOpt("roleName", roleName);
            communityObject.putOpt("roleLevel", roleLevel);
            communityObject.putOpt("serverID", serverID);
            communityObject.putOpt("serverName", serverName);
            communityObject.putOpt("vipLevel", vipLevel);
            communityObject.putOpt("orderTime", orderTime);
            // Writes the same four keys the constructor reads from the nested object, so a result
            // written here can be read back.
            if (orderResult != null) {
                JSONObject orderResultJSON = new JSONObject();
                orderResultJSON.putOpt("orderID", orderResult.getOrderID());
                orderResultJSON.putOpt("productID", orderResult.getProductID());
                orderResultJSON.putOpt("realProductID", orderResult.getRealProductID());
                orderResultJSON.putOpt("orderResult", orderResult.getOrderResult());
                communityObject.putOpt("orderResult", orderResultJSON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return communityObject;
    }
}
