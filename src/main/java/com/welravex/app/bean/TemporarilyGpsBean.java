/*
 * Mutable state for one sport session: start, pause and stop flags, counters and running totals
 * for distance, pace, cadence, stride, steps and calories, maxima with their indices, and track
 * series kept as strings. It has no logic beyond field access and toString, so every total,
 * average and maximum is written by callers through setters, and no method keeps related fields
 * consistent. Fields start at Java defaults except isFirstStep (true), sportMode (1) and the track
 * strings (empty), and no method synchronizes access.
 */
package com.welravex.app.bean;

/**
 * Setters store values exactly as given, with no range, sign or null checks, so a negative pace, a
 * negative count or a null string is kept and returned by its getter.
 */
public class TemporarilyGpsBean {

    //暂停
    private boolean isPause = false;
    //开始
    private boolean isStart = false;
    //结束
    private boolean isStopStart = false;
    //第一个点
    private boolean isFirstPoint;
    //海拔
    private double altitude;
    //运动距离
    private double mMile;
    //卡路里
    private double calorie;
    //公里数
    private double mKmMile;
    //运动计时
    private long sportTimeCount;
    //暂停计时
    private long pauceTimeCount;
    //卫星个数
    private int Satenum;
    //配速
    private int mCurrentPace;
    /**
     * Minimum, average and maximum pace all start at zero and are never compared here; a caller
     * keeping a running minimum with a smaller-wins test would keep zero against any positive
     * pace, so the first value has to be set explicitly.
     */
    private int mMinPace;
    private int mAvgPace;
    private int mMaxPace;
    /**
     * The sum and length sit beside mAvgPace but are never combined here: changing either leaves
     * the average as it was, so the caller recomputes it, for example sum 1200 over length 4 gives
     * 300. As an int, a sum past 2147483647 wraps negative.
     */
    private int mSumPace;
    private int arrKmPaceLength;

    /**
     * Cadence follows the same pattern: mAvgCadence is not derived from mSumCadence and
     * arrCadenceLength inside this class.
     */
    private int mAvgCadence;
    private int mSumCadence;
    private int arrCadenceLength;
    /**
     * Stride sum, length and average are likewise written independently, each by its own setter.
     */
    private int mSumStride;
    private int arrStrideLength;
    private int mAvgStride;

    /**
     * Speed is a double while the pace fields are ints; nothing here converts between them, so
     * setting one leaves the other unchanged.
     */
    private double mCurrentSpeed;

    /**
     * Track strings start empty rather than null, so getters return an empty string before any
     * setter call; a setter given null stores it, and the getter then returns null.
     */
    private String arrKmPace = "";
    private String arrKmSpeed = "";
    private String arrcadence = "";

    /**
     * These two share the empty default; the bean never parses them, so their format rests with
     * whoever writes them.
     */
    private String arraltitude = "";     //海拔的轨迹数据
    private String arrstride = "";

    /**
     * Also start empty and are stored verbatim by their setters.
     */
    private String arrMinCalorie = "";
    private String arrSportLatLng = "";


    /**
     * Starts at 1, not 0, so a fresh bean reports mode 1 until setSportMode is called.
     */
    private int sportMode = 1;

    private int deviceType = 0;


    /**
     * The km and minute counters start at zero and change only through setters; nothing here
     * resets them, so reusing one instance for a new session keeps the old values unless each is
     * set back.
     */
    private int mKmCurrentCount = 0;
    private int mMinuteCurrentCount = 0;
    private int mMinuteStep = 0;

    /**
     * A separate double accumulator; writing it does not change mMile or mKmMile.
     */
    private double mMinuteMile = 0;

    /**
     * city and province have no initializer, unlike the track strings, so they stay null until set
     * and toString prints null for them.
     */
    private String city;
    private String province;

    //开始后第一步

    private boolean isFirstStep = true;
    /**
     * isFirstStep starts true while these step counts start at zero; the bean never clears
     * isFirstStep itself, so it stays true until setFirstStep(false) is called.
     */
    private int previousStep = 0;
    private int mAllStepCount = 0;
    private int mLastStep = 0;


    //最大海拔
    private double mMaxAltitude;
    /**
     * The index is stored apart from mMaxAltitude and each has its own setter, so a new maximum
     * needs both written for them to stay paired.
     */
    private int mMaxAltitudeIndex;

    //最大速度
    private double mMaxSpeed;
    /**
     * Same pairing for speed: mMaxSpeedIndex changes only through its own setter.
     */
    private int mMaxSpeedIndex;

    /**
     * Lists every field in declaration order; a null city or province prints as null, and the
     * track strings appear in full however long they are.
     */
    @Override
    public String toString() {
        return "TemporarilyGpsBean{" +
                "isPause=" + isPause +
                ", isStart=" + isStart +
                ", isStopStart=" + isStopStart +
                ", isFirstPoint=" + isFirstPoint +
                ", altitude=" + altitude +
                ", mMile=" + mMile +
                ", calorie=" + calorie +
                ", mKmMile=" + mKmMile +
                ", sportTimeCount=" + sportTimeCount +
                ", pauceTimeCount=" + pauceTimeCount +
                ", Satenum=" + Satenum +
                ", mCurrentPace=" + mCurrentPace +
                ", mMinPace=" + mMinPace +
                ", mAvgPace=" + mAvgPace +
                ", mMaxPace=" + mMaxPace +
                ", mSumPace=" + mSumPace +
                ", arrKmPaceLength=" + arrKmPaceLength +
                ", mAvgCadence=" + mAvgCadence +
                ", mSumCadence=" + mSumCadence +
                ", arrCadenceLength=" + arrCadenceLength +
                ", mSumStride=" + mSumStride +
                ", arrStrideLength=" + arrStrideLength +
                ", mAvgStride=" + mAvgStride +
                ", mCurrentSpeed=" + mCurrentSpeed +
                ", arrKmPace='" + arrKmPace + '\'' +
                ", arrKmSpeed='" + arrKmSpeed + '\'' +
                ", arrcadence='" + arrcadence + '\'' +
                ", arraltitude='" + arraltitude + '\'' +
                ", arrstride='" + arrstride + '\'' +
                ", arrMinCalorie='" + arrMinCalorie + '\'' +
                ", arrSportLatLng='" + arrSportLatLng + '\'' +
                ", sportMode=" + sportMode +
                ", deviceType=" + deviceType +
                ", mKmCurrentCount=" + mKmCurrentCount +
                ", mMinuteCurrentCount=" + mMinuteCurrentCount +
                ", mMinuteStep=" + mMinuteStep +
                ", mMinuteMile=" + mMinuteMile +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", isFirstStep=" + isFirstStep +
                ", previousStep=" + previousStep +
                ", mAllStepCount=" + mAllStepCount +
                ", mLastStep=" + mLastStep +
                ", mMaxAltitude=" + mMaxAltitude +
                ", mMaxAltitudeIndex=" + mMaxAltitudeIndex +
                ", mMaxSpeed=" + mMaxSpeed +
                ", mMaxSpeedIndex=" + mMaxSpeedIndex +
                '}';
    }

    public double getAltitude() {
        return altitude;
    }

    public int getArrCadenceLength() {
        return arrCadenceLength;
    }

    public String getArrKmPace() {
        return arrKmPace;
    }

    public int getArrKmPaceLength() {
        return arrKmPaceLength;
    }

    public String getArrKmSpeed() {
        return arrKmSpeed;
    }

    public String getArrMinCalorie() {
        return arrMinCalorie;
    }

    public String getArrSportLatLng() {
        return arrSportLatLng;
    }

    public int getArrStrideLength() {
        return arrStrideLength;
    }

    public String getArraltitude() {
        return arraltitude;
    }

    public String getArrcadence() {
        return arrcadence;
    }

    public String getArrstride() {
        return arrstride;
    }

    public double getCalorie() {
        return calorie;
    }

    public String getCity() {
        return city;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public long getPauceTimeCount() {
        return pauceTimeCount;
    }

    public int getPreviousStep() {
        return previousStep;
    }

    public String getProvince() {
        return province;
    }

    public int getSatenum() {
        return Satenum;
    }

    public int getSportMode() {
        return sportMode;
    }

    public long getSportTimeCount() {
        return sportTimeCount;
    }

    public int getmAllStepCount() {
        return mAllStepCount;
    }

    public int getmAvgCadence() {
        return mAvgCadence;
    }

    public int getmAvgPace() {
        return mAvgPace;
    }

    public int getmAvgStride() {
        return mAvgStride;
    }

    public int getmCurrentPace() {
        return mCurrentPace;
    }

    public double getmCurrentSpeed() {
        return mCurrentSpeed;
    }

    public int getmKmCurrentCount() {
        return mKmCurrentCount;
    }

    public double getmKmMile() {
        return mKmMile;
    }

    public int getmLastStep() {
        return mLastStep;
    }

    public double getmMaxAltitude() {
        return mMaxAltitude;
    }

    public int getmMaxAltitudeIndex() {
        return mMaxAltitudeIndex;
    }

    public int getmMaxPace() {
        return mMaxPace;
    }

    public double getmMaxSpeed() {
        return mMaxSpeed;
    }

    public int getmMaxSpeedIndex() {
        return mMaxSpeedIndex;
    }

    public double getmMile() {
        return mMile;
    }

    public int getmMinPace() {
        return mMinPace;
    }

    public int getmMinuteCurrentCount() {
        return mMinuteCurrentCount;
    }

    public double getmMinuteMile() {
        return mMinuteMile;
    }

    public int getmMinuteStep() {
        return mMinuteStep;
    }

    public int getmSumCadence() {
        return mSumCadence;
    }

    public int getmSumPace() {
        return mSumPace;
    }

    public int getmSumStride() {
        return mSumStride;
    }

    public boolean isFirstPoint() {
        return isFirstPoint;
    }

    public boolean isFirstStep() {
        return isFirstStep;
    }

    public boolean isPause() {
        return isPause;
    }

    public boolean isStart() {
        return isStart;
    }

    public boolean isStopStart() {
        return isStopStart;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setArrCadenceLength(int arrCadenceLength) {
        this.arrCadenceLength = arrCadenceLength;
    }

    public void setArrKmPace(String arrKmPace) {
        this.arrKmPace = arrKmPace;
    }

    public void setArrKmPaceLength(int arrKmPaceLength) {
        this.arrKmPaceLength = arrKmPaceLength;
    }

    public void setArrKmSpeed(String arrKmSpeed) {
        this.arrKmSpeed = arrKmSpeed;
    }

    public void setArrMinCalorie(String arrMinCalorie) {
        this.arrMinCalorie = arrMinCalorie;
    }

    public void setArrSportLatLng(String arrSportLatLng) {
        this.arrSportLatLng = arrSportLatLng;
    }

    public void setArrStrideLength(int arrStrideLength) {
        this.arrStrideLength = arrStrideLength;
    }

    public void setArraltitude(String arraltitude) {
        this.arraltitude = arraltitude;
    }

    public void setArrcadence(String arrcadence) {
        this.arrcadence = arrcadence;
    }

    public void setArrstride(String arrstride) {
        this.arrstride = arrstride;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * isFirstPoint defaults to false, unlike isFirstStep, which defaults to true.
     */
    public void setFirstPoint(boolean firstPoint) {
        isFirstPoint = firstPoint;
    }

    public void setFirstStep(boolean firstStep) {
        isFirstStep = firstStep;
    }

    public void setPauceTimeCount(long pauceTimeCount) {
        this.pauceTimeCount = pauceTimeCount;
    }

    /**
     * Only stores the flag; sportTimeCount and pauceTimeCount keep their values, so callers
     * advance or freeze those timers themselves.
     */
    public void setPause(boolean pause) {
        isPause = pause;
    }

    public void setPreviousStep(int previousStep) {
        this.previousStep = previousStep;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Parameter and field differ only in letter case, so this assignment reaches the field without
     * this.
     */
    public void setSatenum(int satenum) {
        Satenum = satenum;
    }

    public void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }

    /**
     * Stored as a long with no unit fixed here; whatever unit the caller writes is what
     * getSportTimeCount returns.
     */
    public void setSportTimeCount(long sportTimeCount) {
        this.sportTimeCount = sportTimeCount;
    }

    /**
     * Only sets the flag; it resets no counter, total, string or isFirstStep.
     */
    public void setStart(boolean start) {
        isStart = start;
    }

    public void setStopStart(boolean stopStart) {
        isStopStart = stopStart;
    }

    /**
     * Overwrites the total; nothing here adds steps, so counting means reading the total, adding
     * to it and setting it back.
     */
    public void setmAllStepCount(int mAllStepCount) {
        this.mAllStepCount = mAllStepCount;
    }

    public void setmAvgCadence(int mAvgCadence) {
        this.mAvgCadence = mAvgCadence;
    }

    public void setmAvgPace(int mAvgPace) {
        this.mAvgPace = mAvgPace;
    }

    public void setmAvgStride(int mAvgStride) {
        this.mAvgStride = mAvgStride;
    }

    public void setmCurrentPace(int mCurrentPace) {
        this.mCurrentPace = mCurrentPace;
    }

    public void setmCurrentSpeed(double mCurrentSpeed) {
        this.mCurrentSpeed = mCurrentSpeed;
    }

    public void setmKmCurrentCount(int mKmCurrentCount) {
        this.mKmCurrentCount = mKmCurrentCount;
    }

    public void setmKmMile(double mKmMile) {
        this.mKmMile = mKmMile;
    }

    public void setmLastStep(int mLastStep) {
        this.mLastStep = mLastStep;
    }

    /**
     * Stores the value unconditionally, even one below the current maximum; the comparison is left
     * to the caller.
     */
    public void setmMaxAltitude(double mMaxAltitude) {
        this.mMaxAltitude = mMaxAltitude;
    }

    public void setmMaxAltitudeIndex(int mMaxAltitudeIndex) {
        this.mMaxAltitudeIndex = mMaxAltitudeIndex;
    }

    public void setmMaxPace(int mMaxPace) {
        this.mMaxPace = mMaxPace;
    }

    /**
     * Also stores unconditionally, like setmMaxAltitude.
     */
    public void setmMaxSpeed(double mMaxSpeed) {
        this.mMaxSpeed = mMaxSpeed;
    }

    public void setmMaxSpeedIndex(int mMaxSpeedIndex) {
        this.mMaxSpeedIndex = mMaxSpeedIndex;
    }

    public void setmMile(double mMile) {
        this.mMile = mMile;
    }

    public void setmMinPace(int mMinPace) {
        this.mMinPace = mMinPace;
    }

    public void setmMinuteCurrentCount(int mMinuteCurrentCount) {
        this.mMinuteCurrentCount = mMinuteCurrentCount;
    }

    public void setmMinuteMile(double mMinuteMile) {
        this.mMinuteMile = mMinuteMile;
    }

    public void setmMinuteStep(int mMinuteStep) {
        this.mMinuteStep = mMinuteStep;
    }

    public void setmSumCadence(int mSumCadence) {
        this.mSumCadence = mSumCadence;
    }

    public void setmSumPace(int mSumPace) {
        this.mSumPace = mSumPace;
    }

    public void setmSumStride(int mSumStride) {
        this.mSumStride = mSumStride;
    }
}
