/*
 * Carries one firmware upgrade entry as a plain holder whose private fields pass through their
 * getters and setters unchanged. Unlike FirmwareBean, it stores channel, model and app as single
 * Strings with no id-and-name pairs. It also keeps tactics as a String and has only one time
 * field, updatetime, rather than separate create and modify times. Ints start at 0, isNew at false
 * and Strings at null.
 */
package com.welravex.app.http.bean;

public class UpgradeFirmwareBean {

    private int id;

    /**
     * The version text and the int versioncode are independent; text comparison puts "2.10" before
     * "2.9", so only versioncode orders numerically.
     */
    private String version;
    private int versioncode;

    private String channel;
    private String model;
    private String app;

    private String path;
    /**
     * As in FirmwareBean, the accessors isNew and setNew follow the JavaBeans boolean pattern for
     * a property named new; setNew's parameter is aNew because new is a reserved word.
     */
    private boolean isNew;

    private String descrption;

    /**
     * A String here, so it can hold any text or null, while FirmwareBean's tactics is a boolean
     * that defaults to false.
     */
    private String tactics;
    private String updatetime;
    private String filter;
    private String mac;
    private String region;

    public String getApp() {
        return app;
    }

    public String getChannel() {
        return channel;
    }

    public String getDescrption() {
        return descrption;
    }

    public String getFilter() {
        return filter;
    }

    public int getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getPath() {
        return path;
    }

    public String getRegion() {
        return region;
    }

    public String getTactics() {
        return tactics;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getVersion() {
        return version;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDescrption(String descrption) {
        this.descrption = descrption;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setTactics(String tactics) {
        this.tactics = tactics;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    /**
     * Quotes Strings and leaves id, versioncode and isNew bare, so a fresh instance prints id=0
     * and isNew=false.
     */
    @Override
    public String toString() {
        return "UpgradeFirmwareBean{" +
                "id=" + id +
                ", version='" + version + '\'' +
                ", versioncode=" + versioncode +
                ", channel='" + channel + '\'' +
                ", model='" + model + '\'' +
                ", app='" + app + '\'' +
                ", path='" + path + '\'' +
                ", isNew=" + isNew +
                ", descrption='" + descrption + '\'' +
                ", tactics='" + tactics + '\'' +
                ", updatetime='" + updatetime + '\'' +
                ", filter='" + filter + '\'' +
                ", mac='" + mac + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
