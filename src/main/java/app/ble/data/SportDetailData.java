/*
 * Holds one workout record as plain fields: device identity strings, summary numbers such as
 * distance, speed, calorie, pace and duration, and a set of per-metric detail strings. An object
 * is filled either all at once through the full constructor or step by step through the no-arg
 * constructor and the setters. No method computes, checks or converts any value, so units and
 * string formats are whatever the caller stores. toString prints every field for logging.
 */
package app.ble.data;

public class SportDetailData {

    /**
     * Boxed Long rather than long, so it can be null; the no-arg constructor leaves it null while
     * the primitive numeric fields start at zero.
     */
    private Long id;

    private String mac;

    private String mid;

    private double distance; // 运动距离

    /**
     * sportTimes is a long while duration is an int; the class keeps both and never derives one
     * from the other.
     */
    private long sportTimes;

    // 运动类型
    private int sportType; // 运动方式

    // 设备类型
    private int deviceType;

    private double speed; // 运动速度

    private double calorie; // 运动卡路里

    private int pace; // 运动配速

    private int duration; // 运动时长

    private int stepNumber;

    // 是否有详情数据
    private int hasDetail;

    /**
     * Each detail string, from here down to sportTrajectoryDetails, is stored and returned
     * unchanged and may be null; this class never parses them, so their format is set by whoever
     * builds the object.
     */
    private String altitudeDetails;

    // 心跳值
    private String heartDetails;

    // 步频
    private String stepFrequencyDetails;

    // 步幅
    private String strideDetails;

    // 配速
    private String paceDetails;

    // 卡路里
    private String calorieDetails;

    // 速度
    private String speedDetails;

    // 运动轨迹
    private String sportTrajectoryDetails;

    // 运动图标
    private String sportIcon;

    // 运动地图类型
    private int sportMapType;

    /**
     * Arguments are assigned strictly by position in field order, and several neighbours share a
     * type: distance, speed and calorie are doubles at positions 4, 8 and 9, and positions 14 to
     * 22 are nine strings in a row. Swapping two of them still compiles but stores values in the
     * wrong fields.
     */
    public SportDetailData(Long id, String mac, String mid, double distance,
            long sportTimes, int sportType, int deviceType, double speed,
            double calorie, int pace, int duration, int stepNumber,
            int hasDetail, String altitudeDetails, String heartDetails,
            String stepFrequencyDetails, String strideDetails,
            String paceDetails, String calorieDetails, String speedDetails,
            String sportTrajectoryDetails, String sportIcon, int sportMapType) {
        this.id = id;
        this.mac = mac;
        this.mid = mid;
        this.distance = distance;
        this.sportTimes = sportTimes;
        this.sportType = sportType;
        this.deviceType = deviceType;
        this.speed = speed;
        this.calorie = calorie;
        this.pace = pace;
        this.duration = duration;
        this.stepNumber = stepNumber;
        this.hasDetail = hasDetail;
        this.altitudeDetails = altitudeDetails;
        this.heartDetails = heartDetails;
        this.stepFrequencyDetails = stepFrequencyDetails;
        this.strideDetails = strideDetails;
        this.paceDetails = paceDetails;
        this.calorieDetails = calorieDetails;
        this.speedDetails = speedDetails;
        this.sportTrajectoryDetails = sportTrajectoryDetails;
        this.sportIcon = sportIcon;
        this.sportMapType = sportMapType;
    }

    /**
     * Leaves every field at its Java default, with id and all strings null and every number zero,
     * until the setters fill what the caller needs.
     */
    public SportDetailData() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Setters assign without any range check, so negative or NaN values are stored exactly as
     * given.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    public String getHeartDetails() {
        return heartDetails;
    }

    public Long getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public String getMid() {
        return mid;
    }

    public int getPace() {
        return pace;
    }

    public String getPaceDetails() {
        return paceDetails;
    }

    public double getSpeed() {
        return speed;
    }

    public String getSpeedDetails() {
        return speedDetails;
    }

    public String getSportIcon() {
        return sportIcon;
    }

    public int getSportMapType() {
        return sportMapType;
    }

    /**
     * Returned as a long, matching the field's width; no conversion between time units happens
     * here.
     */
    public long getSportTimes() {
        return sportTimes;
    }

    public String getSportTrajectoryDetails() {
        return sportTrajectoryDetails;
    }

    public int getSportType() {
        return sportType;
    }

    public String getStepFrequencyDetails() {
        return stepFrequencyDetails;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public String getStrideDetails() {
        return strideDetails;
    }

    @Override
    public String toString() {
        // Concatenation prints null references as the text null, so a record built with the no-arg
        // constructor shows id=null and each unset string as null. Doubles print in Java's default
        // form, e.g. a distance of 3.5 as 3.5 and an unset one as 0.0.
        return "SportDetailData{" +
                "id=" + id +
                ", mac='" + mac + '\'' +
                ", mid='" + mid + '\'' +
                ", distance=" + distance +
                ", sportTimes=" + sportTimes +
                ", sportType=" + sportType +
                ", deviceType=" + deviceType +
                ", speed=" + speed +
                ", calorie=" + calorie +
                ", pace=" + pace +
                ", duration=" + duration +
                ", stepNumber=" + stepNumber +
                ", hasDetail=" + hasDetail +
                ", altitudeDetails='" + altitudeDetails + '\'' +
                ", heartDetails='" + heartDetails + '\'' +
                ", stepFrequencyDetails='" + stepFrequencyDetails + '\'' +
                ", strideDetails='" + strideDetails + '\'' +
                ", paceDetails='" + paceDetails + '\'' +
                ", calorieDetails='" + calorieDetails + '\'' +
                ", speedDetails='" + speedDetails + '\'' +
                ", sportTrajectoryDetails='" + sportTrajectoryDetails + '\'' +
                ", sportIcon='" + sportIcon + '\'' +
                ", sportMapType='" + sportMapType + '\'' +
                '}';
    }

    public double getCalorie() {
        return calorie;
    }

    public void setSportTimes(long sportTimes) {
        this.sportTimes = sportTimes;
    }

    public void setHasDetail(int hasDetail) {
        this.hasDetail = hasDetail;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public double getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * hasDetail is a plain int; nothing here limits it to particular values.
     */
    public int getHasDetail() {
        return hasDetail;
    }

    public void setSportIcon(String sportIcon) {
        this.sportIcon = sportIcon;
    }

    public void setSportTrajectoryDetails(String sportTrajectoryDetails) {
        this.sportTrajectoryDetails = sportTrajectoryDetails;
    }

    public void setStepFrequencyDetails(String stepFrequencyDetails) {
        this.stepFrequencyDetails = stepFrequencyDetails;
    }

    public void setStrideDetails(String strideDetails) {
        this.strideDetails = strideDetails;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeartDetails(String heartDetails) {
        this.heartDetails = heartDetails;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public void setSportMapType(int sportMapType) {
        this.sportMapType = sportMapType;
    }

    public void setPaceDetails(String paceDetails) {
        this.paceDetails = paceDetails;
    }

    public void setSpeedDetails(String speedDetails) {
        this.speedDetails = speedDetails;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setCalorieDetails(String calorieDetails) {
        this.calorieDetails = calorieDetails;
    }

    public String getCalorieDetails() {
        return calorieDetails;
    }

    public String getAltitudeDetails() {
        return altitudeDetails;
    }

    public void setAltitudeDetails(String altitudeDetails) {
        this.altitudeDetails = altitudeDetails;
    }
}
