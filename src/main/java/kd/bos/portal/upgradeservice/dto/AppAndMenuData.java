/*
 * Upgrade-time data on where a menu now sits: the owning app's id and number, and the new menu id.
 * Plain accessors; every field is null until set.
 */
package kd.bos.portal.upgradeservice.dto;

/**
 * 升级时菜单的新位置：所属应用 id、应用编码和新菜单 id
 */
public class AppAndMenuData {

    private String appId;
    private String appNum;
    private String menuId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppNum() {
        return appNum;
    }

    public void setAppNum(String appNum) {
        this.appNum = appNum;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }
}
