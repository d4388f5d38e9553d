/*
 * Carries one device model record: a plain holder whose private fields pass through their getters
 * and setters unchanged, with no validation of the width, height or text values. modelId and
 * orderNum are ints here, while DialBean keeps modelId and orderNum as Strings, so matching a dial
 * to its model needs a conversion between the two forms. Ints start at 0 and Strings at null.
 */
package com.welravex.app.http.bean;

public class ModelBean {

    private int modelId;    //  机型id
    private String modelName;   // 机型名称
    private String profile;  // 1寸，2寸，16:9，20:20
    private String surface;  // 圆，方，异形
    /**
     * No check ties width and height to profile or surface; a model may hold a 16:9 profile with
     * any pair of values, including 0 by 0.
     */
    private int width;  //  宽
    private int height;  //  高
    private String faceType;  // 表盘样式
    /**
     * As an int it orders numerically, so 9 comes before 10, unlike text ordering where "10" would
     * come first.
     */
    private int orderNum;  //  排序
    private String createTime;  //  创建时间
    private String modifyTime;  //  修改时间
    private String dept_id;
    /**
     * Time bounds kept as text beside createTime and modifyTime, with no parsing or ordering check
     * between them.
     */
    private String createTimeFrom;
    private String createTimeTo;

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

    public String getFaceType() {
        return faceType;
    }

    public int getHeight() {
        return height;
    }

    public int getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getProfile() {
        return profile;
    }

    public String getSurface() {
        return surface;
    }

    public int getWidth() {
        return width;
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

    public void setFaceType(String faceType) {
        this.faceType = faceType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Lists all thirteen fields in declaration order, quoting Strings so an unset faceType prints
     * as faceType='null'.
     */
    @Override
    public String toString() {
        return "ModelBean{" +
                "modelId=" + modelId +
                ", modelName='" + modelName + '\'' +
                ", profile='" + profile + '\'' +
                ", surface='" + surface + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", faceType='" + faceType + '\'' +
                ", orderNum=" + orderNum +
                ", createTime='" + createTime + '\'' +
                ", modifyTime='" + modifyTime + '\'' +
                ", dept_id='" + dept_id + '\'' +
                ", createTimeFrom='" + createTimeFrom + '\'' +
                ", createTimeTo='" + createTimeTo + '\'' +
                '}';
    }
}
