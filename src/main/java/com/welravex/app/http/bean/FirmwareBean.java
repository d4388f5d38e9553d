/*
 * Carries one firmware record as a plain data holder whose private fields are each reached through
 * a getter and setter that pass the value through unchanged. It does not extend DialBaseBean and
 * shares no state with the other beans here, though it repeats their id-plus-name pattern for app,
 * channel and language, adding channelCode and deptName. The version text and the int versioncode
 * are separate fields with no link kept between them, so a change to one leaves the other as it
 * was. Ints start at 0, booleans at false and Strings at null.
 */
package com.welravex.app.http.bean;

public class FirmwareBean {

    /**
     * Being an int, firmWareId reads 0 until set, the same value a record with id 0 would give.
     */
    private int firmWareId;


    private String  model;
    /**
     * Two forms of version are kept: version as text and versioncode as an int. Compared as
     * Strings, "1.10" sorts before "1.9", while versioncode orders numerically; nothing here makes
     * the two agree.
     */
    private String version;
    private int versioncode;

    private String path;
    /**
     * A boolean here, while UpgradeFirmwareBean keeps a field of the same name as a String, so
     * copying between the two needs a conversion.
     */
    private boolean tactics;

    private String descrption;
    private String mac;
    private String region;
    private String publishtime;
    private String createtime;
    private String modifytime;
    private String dept_id;

    private String channelName;
    private String appName;
    private String langName;

    private String channelId;
    private String channelCode;
    private String appId;
    private String langId;

    private String deptName;
    /**
     * Text time bounds stored with no parsing and no check that From precedes To.
     */
    private String createTimeFrom;
    private String createTimeTo;
    /**
     * Stored as given; this class neither computes it nor compares it with the file at path.
     */
    private String md5;

    /**
     * Under JavaBeans naming, the accessors isNew and setNew describe a property called new rather
     * than isNew, which matters to any tool that maps fields by accessor names.
     */
    private boolean isNew;



    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getCreateTimeFrom() {
        return createTimeFrom;
    }

    public String getCreateTimeTo() {
        return createTimeTo;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDept_id() {
        return dept_id;
    }

    public String getDescrption() {
        return descrption;
    }

    public int getFirmWareId() {
        return firmWareId;
    }

    public String getLangId() {
        return langId;
    }

    public String getLangName() {
        return langName;
    }

    public String getMac() {
        return mac;
    }

    public String getMd5() {
        return md5;
    }

    public String getModel() {
        return model;
    }

    public String getModifytime() {
        return modifytime;
    }

    public String getPath() {
        return path;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public String getRegion() {
        return region;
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

    public boolean isTactics() {
        return tactics;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setCreateTimeFrom(String createTimeFrom) {
        this.createTimeFrom = createTimeFrom;
    }

    public void setCreateTimeTo(String createTimeTo) {
        this.createTimeTo = createTimeTo;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDept_id(String dept_id) {
        this.dept_id = dept_id;
    }

    public void setDescrption(String descrption) {
        this.descrption = descrption;
    }

    public void setFirmWareId(int firmWareId) {
        this.firmWareId = firmWareId;
    }

    public void setLangId(String langId) {
        this.langId = langId;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }

    /**
     * The parameter is named aNew because new is a reserved word in Java and cannot name a
     * variable.
     */
    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setTactics(boolean tactics) {
        this.tactics = tactics;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    /**
     * Prints every field declared here. Strings are quoted, so an unset model shows model='null',
     * while ints and booleans appear bare, as in versioncode=0 and tactics=false.
     */
    @Override
    public String toString() {
        return "FirmwareBean{" +
                "firmWareId=" + firmWareId +
                ", model='" + model + '\'' +
                ", version='" + version + '\'' +
                ", versioncode=" + versioncode +
                ", path='" + path + '\'' +
                ", tactics=" + tactics +
                ", descrption='" + descrption + '\'' +
                ", mac='" + mac + '\'' +
                ", region='" + region + '\'' +
                ", publishtime='" + publishtime + '\'' +
                ", createtime='" + createtime + '\'' +
                ", modifytime='" + modifytime + '\'' +
                ", dept_id='" + dept_id + '\'' +
                ", channelName='" + channelName + '\'' +
                ", appName='" + appName + '\'' +
                ", langName='" + langName + '\'' +
                ", channelId='" + channelId + '\'' +
                ", channelCode='" + channelCode + '\'' +
                ", appId='" + appId + '\'' +
                ", langId='" + langId + '\'' +
                ", deptName='" + deptName + '\'' +
                ", createTimeFrom='" + createTimeFrom + '\'' +
                ", createTimeTo='" + createTimeTo + '\'' +
                ", md5='" + md5 + '\'' +
                ", isNew=" + isNew +
                '}';
    }
}
