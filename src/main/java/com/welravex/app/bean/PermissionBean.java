/*
 * Pairs two int codes with a check flag; the TYPE_ constants supply codes one through six.
 */
package com.welravex.app.bean;

public class PermissionBean {

    /**
     * None of the constants is zero, so a bean from the no-arg constructor, whose ints stay zero,
     * matches none of them.
     */
    public static final int TYPE_SMS = 5;
    public static final int TYPE_LOCATION = 1;
    public static final int TYPE_STORAGE = 2;
    public static final int TYPE_CAMERA = 3;
    public static final int TYPE_CALL = 4;

    public static final int TYPE_CONTACTS = 6;


    private int permissionType;
    private int type;
    private boolean check;


    /**
     * Takes type before permissionType; both are int, so swapped arguments compile without error.
     */
    public PermissionBean(int type, int permissionType, boolean check) {
        this.type = type;
        this.permissionType = permissionType;
        this.check = check;
    }

    public PermissionBean() {

    }

    public int getPermissionType() {
        return permissionType;
    }

    public int getType() {
        return type;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    public void setType(int type) {
        this.type = type;
    }
}
