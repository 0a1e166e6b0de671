/*
 * A plain mutable bean carrying one role event. The role, server and level fields are filled
 * through setters and read back one by one through the matching getters; every field has both a
 * getter and a setter.
 */
package com.sf.sdk.data;

/**
 * The game role the player uses, submitted by the game. The SDK adds uid and channelID before
 * sending it.
 */
public class SFRoleData {
    /**
     * What happened to the role (create, enter, level up, exit, ...); 4 means exit.
     */
    private int type;
    /**
     * Null until setUid is called, and channelID stays 0 until setChannelID is called.
     */
    private String uid;
    private int channelID;
    private String roleID;
    private String roleName;
    /**
     * Role and VIP levels are kept as strings, so a caller must parse them to compare levels as
     * numbers.
     */
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String vipLevel;
    /**
     * Both times are longs that default to 0 when never set; their unit is whatever the caller
     * passes.
     */
    private long createTime;
    private long lastLevelUpTime;

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public int getChannelID() {
        return channelID;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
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

    public long getCreateTime() {
        return createTime;
    }

    public long getLastLevelUpTime() {
        return lastLevelUpTime;
    }

    /**
     * The value is stored without any check; it stays 0 when setType is never called.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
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

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastLevelUpTime(long lastLevelUpTime) {
        this.lastLevelUpTime = lastLevelUpTime;
    }
}
