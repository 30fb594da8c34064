/*
 * Serializable holder for a game role: its id, name and level, and the zone it belongs to.
 */
package com.zenvono.pay.entity;

import java.io.Serializable;

/**
 * 游戏角色信息
 */
public class RoleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String roleId;
    public String roleName;
    public int roleLevel;
    public String zoneId;
    public String zoneName;
}
