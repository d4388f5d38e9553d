/*
 * Carries one dial record as a plain data holder: every field is private and is reached only
 * through a matching getter and setter that store or return the value unchanged, with no checks or
 * conversions. It extends DialBaseBean, so each instance also carries the footer and empty flags,
 * though toString here prints only the fields declared in this class. Ids such as appId,
 * channelId, modelId and langId sit beside their matching name fields. Ids and names are set
 * independently, so nothing keeps a name in step with its id. Apart from progress, every int field
 * starts at 0 and every String at null.
 */
package com.welravex.app.http.bean;

/**
 * 时钟资源
 */
public class DialBean extends DialBaseBean {

    /**
     * The -1 start value is set here at construction; setProgress accepts any int with no clamp to
     * 0-100, so a value like 150 or -5 is stored and returned as given.
     */
    private int progress = -1;  // 默认是-1，从0-100 表示进度


    /**
     * Being an int, an unset faceId reads as 0, which cannot be told apart from a real id of 0.
     */
    private int faceId;// 表盘id
    private String faceName;//表盘名称
    private String author;//作者
    private String description;//描述
    private String preview;//预览

    private String resource;
    private int version;

    private int price;//价格
    /**
     * Held as a String, unlike the int orderNum in ModelBean; compared as text, "10" sorts before
     * "9".
     */
    private String orderNum;//排序编号
    private String createTime;//创建时间
    private String modifyTime;//更新时间
    private String dept_id;

    private String appId;
    private String channelId;
    private String modelId;
    private String langId;


    private String appName;  // app id对应的名称
    private String channelName;//渠道id对应的名称
    private String modelName;//设备型号id对应的名称
    private String langName;//语言id对应的名称


    /**
     * A second pair of time Strings beside createTime; like every time field here they are stored
     * as text with no parsing or range check, so nothing ensures From is not later than To.
     */
    private String createTimeFrom;
    private String createTimeTo;

    /**
     * Stored exactly as set; this class computes none of these values and checks none of them
     * against any other field.
     */
    private int rsize;
    private String pmd5;
    private String rmd5;

    /**
     * Plain ints with no check for zero or negative values; an unset dial reports 0 by 0.
     */
    private int width;
    private int height;


    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAuthor() {
        return author;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateTimeFrom() {
        return createTimeFrom;
    }

    public String getCreateTimeTo() {
        return createTimeTo;
    }

    public String getDept_id() {
        return dept_id;
    }

    public String getDescription() {
        return description;
    }

    public int getFaceId() {
        return faceId;
    }

    public String getFaceName() {
        return faceName;
    }

    public int getHeight() {
        return height;
    }

    public String getLangId() {
        return langId;
    }

    public String getLangName() {
        return langName;
    }

    public String getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getPmd5() {
        return pmd5;
    }

    public String getPreview() {
        return preview;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Returns -1 until setProgress is called, so callers can tell "no progress yet" from 0
     * percent.
     */
    public int getProgress() {
        return progress;
    }

    public String getResource() {
        return resource;
    }

    public String getRmd5() {
        return rmd5;
    }

    public int getRsize() {
        return rsize;
    }

    public int getVersion() {
        return version;
    }

    public int getWidth() {
        return width;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateTimeFrom(String createTimeFrom) {
        this.createTimeFrom = createTimeFrom;
    }

    public void setCreateTimeTo(String createTimeTo) {
        this.createTimeTo = createTimeTo;
    }

    public void setDept_id(String dept_id) {
        this.dept_id = dept_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLangId(String langId) {
        this.langId = langId;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setPmd5(String pmd5) {
        this.pmd5 = pmd5;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setRmd5(String rmd5) {
        this.rmd5 = rmd5;
    }

    public void setRsize(int rsize) {
        this.rsize = rsize;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Wraps each String value in single quotes and leaves numbers bare, so an unset faceName
     * prints as faceName='null' while an unset price prints as price=0; the inherited footer and
     * empty flags do not appear.
     */
    @Override
    public String toString() {
        return "DialBean{" +
                "progress=" + progress +
                ", faceId=" + faceId +
                ", faceName='" + faceName + '\'' +
                ", author='" + author + '\'' +
                ", description='" + description + '\'' +
                ", preview='" + preview + '\'' +
                ", resource='" + resource + '\'' +
                ", version=" + version +
                ", price=" + price +
                ", orderNum='" + orderNum + '\'' +
                ", createTime='" + createTime + '\'' +
                ", modifyTime='" + modifyTime + '\'' +
                ", dept_id='" + dept_id + '\'' +
                ", appId='" + appId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", modelId='" + modelId + '\'' +
                ", langId='" + langId + '\'' +
                ", appName='" + appName + '\'' +
                ", channelName='" + channelName + '\'' +
                ", modelName='" + modelName + '\'' +
                ", langName='" + langName + '\'' +
                ", createTimeFrom='" + createTimeFrom + '\'' +
                ", createTimeTo='" + createTimeTo + '\'' +
                ", rsize=" + rsize +
                ", pmd5='" + pmd5 + '\'' +
                ", rmd5='" + rmd5 + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
