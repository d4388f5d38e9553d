/*
 * Saves health data synced from the band into the local BLE database, merging each upload with
 * what is already stored. The daily uploads (step, sleep, heart, blood, oxygen, temperature) find
 * the day's summary row by mid, mac address and timestamp and the stored details by the day's
 * detail key, fold in the incoming details, write details then summary, and copy the stored
 * summary's key onto the incoming one so that row is overwritten. Heart, blood, oxygen and
 * temperature also recompute the day's figures. Sport records are scoped by the current user id
 * and the saved "mac" preference and matched on sportTimes; alarms are replaced per mid and mac.
 */
package com.welravex.app.dao;

import android.content.Context;
import android.text.TextUtils;

import app.ble.data.AlarmClockData;
import app.ble.data.BloodData;
import app.ble.data.BloodDetailData;
import app.ble.data.HeartData;
import app.ble.data.HeartDetailData;
import app.ble.data.OxygenData;
import app.ble.data.OxygenDetailData;
import app.ble.data.SleepData;
import app.ble.data.SleepDetailData;
import app.ble.data.SportDetailData;
import app.ble.data.StepData;
import app.ble.data.StepDetailData;
import app.ble.data.TemperatureData;
import app.ble.data.TemperatureDetailData;
import app.ble.data.TimeValue;

import app.band.util.DateUtils;
import app.band.util.SpHelper;

import com.welravex.app.contract.SyncApi;
import com.welravex.app.util.AccountUtils;
import com.welravex.ble.db.AlarmClockDataDao;
import com.welravex.ble.db.BloodDataDao;
import com.welravex.ble.db.BloodDetailDataDao;
import com.welravex.ble.db.HeartDataDao;
import com.welravex.ble.db.HeartDetailDataDao;
import com.welravex.ble.db.OxygenDataDao;
import com.welravex.ble.db.OxygenDetailDataDao;
import com.welravex.ble.db.SleepDataDao;
import com.welravex.ble.db.SleepDetailDataDao;
import com.welravex.ble.db.SportDetailDataDao;
import com.welravex.ble.db.StepDataDao;
import com.welravex.ble.db.StepDetailDataDao;
import com.welravex.ble.db.TemperatureDataDao;
import com.welravex.ble.db.TemperatureDetailDataDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 数据同步数据仓库
 */
public class HealthDataStore extends BaseHealthStore implements SyncApi {
    public HealthDataStore(Context context) {
        super(context);
    }

    /**
     * Replaces the stored alarm set of one watch: rows matching both mac and mid are deleted, then
     * the given list is saved, so an empty list leaves that watch with no alarms while rows of
     * other mids or macs stay untouched.
     */
    @Override
    public void uploadAlarms(String mid, String mac, List<AlarmClockData> alarmClookData_List) {
        //本地存储
        //先获取当前手表已经拥有的闹钟，如有，先删除。
        List<AlarmClockData> alarmClockDatas = getBleDatabase().getAlarmClockDataDao().queryBuilder()
                .where(AlarmClockDataDao.Properties.Mac.eq(mac)).where(AlarmClockDataDao.Properties.Mid.eq(mid)).build().forCurrentThread().list();
        if (alarmClockDatas.size() > 0) {
            getBleDatabase().getAlarmClockDataDao().deleteInTx(alarmClockDatas);
        }
        //存储闹钟
        getBleDatabase().getAlarmClockDataDao().saveInTx(alarmClookData_List);
    }

    /**
     * Merges one sport record into the current user's stored records for the saved mac and returns
     * the whole merged list. A stored record with the same sportTimes is replaced in place and its
     * id taken over; otherwise the record is appended. The list is then sorted and written back in
     * one transaction.
     */
    @Override
    public List<SportDetailData> downloadRecord(SportDetailData sportDetailData) {
        // The mac comes from preferences under "mac" with an empty-string default, so with none
        // saved only records whose mac is empty are matched.
        String mac = (String) SpHelper.get(context,"mac","");
        List<SportDetailData> items = getBleDatabase().getSportDetailDataDao()
                .queryBuilder().where(SportDetailDataDao.Properties.Mid.eq(AccountUtils.getUserId(context)))
                .where(SportDetailDataDao.Properties.Mac.eq(mac)).build().forCurrentThread().list();
        if (items == null) {
            items = new ArrayList<>();
        }
        List<SportDetailData> addItems = new ArrayList<>();
        if (items != null && items.size() > 0) {
            boolean hasSame = false;
            for (int i = 0; i < items.size(); i++) {
                SportDetailData item = items.get(i);
                if (sportDetailData.getSportTimes() == item.getSportTimes()) {
                    // Carrying the stored id over makes insertOrReplaceInTx overwrite that row
                    // rather than keep two records with the same sportTimes.
                    sportDetailData.setId(item.getId());
                    items.set(i, sportDetailData);
                    hasSame = true;
                    break;
                }
            }
            if (!hasSame) {
                addItems.add(sportDetailData);
            }
            if (addItems.size() > 0) {
                items.addAll(addItems);
            }
        } else {
            // With no stored records the list holds just the new record, written with whatever id
            // it already carries.
            items.add(sportDetailData);
        }
        // Descending by sportTimes: stored 300 and 100 plus a new 200 end up as 300, 200, 100.
        Collections.sort(items, (o1, o2) -> {
            return (int) (o2.getSportTimes() - o1.getSportTimes());
        });
        // Every record in the list is written back, not only the new one; rows whose key matches
        // are replaced.
        getBleDatabase().getSportDetailDataDao().insertOrReplaceInTx(items);
        return items;
    }

    /**
     * Merges a day's step upload with the stored day. Details are read by the day's detail key
     * alone, not by mid or mac; an incoming detail whose timestamp equals a stored one updates
     * that stored object, others are appended. With no stored details, the uploaded ones are
     * written as they are.
     */
    @Override
    public StepData uploadStepData(StepData stepData) {
        List<StepDetailData> stepDetailDatas = stepData.getStepDetails();
        List<StepData> stepDatas = getBleDatabase().getStepDataDao().queryBuilder().where(StepDataDao.Properties.Mid.eq(stepData.getMid()))
                .where(StepDataDao.Properties.MacAddress.eq(stepData.getMacAddress()))
                .where(StepDataDao.Properties.Timestamp.eq(stepData.getTimestamp())).build().forCurrentThread().list();
        List<StepDetailData> detailDatas = getBleDatabase().getStepDetailDataDao().queryBuilder()
                .where(StepDetailDataDao.Properties.StepDetailTimestamp.eq(stepData.getStepDetailTimestamp())).build().forCurrentThread().list();
        if (detailDatas != null && detailDatas.size() > 0) {
            for (StepDetailData stepDetailData : stepDetailDatas) {
                boolean exist = false;
                for (StepDetailData detailData : detailDatas) {
                    // Match is on exact timestamp equality; the stored object keeps its id and
                    // other fields, and only real step, calorie and distance change.
                    if (stepDetailData.getTimestamp() == detailData.getTimestamp()) {
                        detailData.setRealStep(stepDetailData.getRealStep());
                        detailData.setRealCalorie(stepDetailData.getRealCalorie());
                        detailData.setRealDistance(stepDetailData.getRealDistance());
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    detailDatas.add(stepDetailData);
                }
            }
            // From here the merged stored list replaces the upload's details, so the write below
            // covers both the updated and the appended rows.
            stepDetailDatas = detailDatas;
        }


        if (stepDatas != null && stepDatas.size() > 0) {
            //当天已有数据时沿用其id，总数据取总步数较大的一方
            StepData dayData = stepDatas.get(0);
            // Example: stored total 5000 and upload 4200 keeps 5000 with its stored distance and
            // calorie; upload 5300 keeps the upload's totals. A tie keeps the stored values.
            if (dayData.getTotalStep() >= stepData.getTotalStep()) {
                stepData.setTotalStep(dayData.getTotalStep());
                stepData.setTotalDistance(dayData.getTotalDistance());
                stepData.setTotalCalorie(dayData.getTotalCalorie());
            }
            stepData.setId(dayData.getId());
        }
        // The returned object carries the merged detail list, not only the uploaded details.
        stepData.setStepDetails(stepDetailDatas);
        getBleDatabase().getStepDetailDataDao().insertOrReplaceInTx(stepDetailDatas);
        getBleDatabase().getStepDataDao().insertOrReplaceInTx(stepData);
        return stepData;
    }

    /**
     * Replaces the day's sleep details wholesale: every stored detail under the day's detail key
     * is deleted and the uploaded details inserted, so afterwards only the uploaded details remain
     * under that key. The summary only takes the stored row's data id; none of its figures are
     * recomputed here.
     */
    @Override
    public SleepData uploadSleepData(SleepData sleepData) {
        List<SleepDetailData> sleepDetailDatas = sleepData.getSleepDetails();
        List<SleepData> sleepDatas = getBleDatabase().getSleepDataDao().queryBuilder().where(SleepDataDao.Properties.Mid.eq(sleepData.getMid()))
                .where(SleepDataDao.Properties.MacAddress.eq(sleepData.getMacAddress()))
                .where(SleepDataDao.Properties.Timestamp.eq(sleepData.getTimestamp())).build().forCurrentThread().list();
        List<SleepDetailData> detailDatas = getBleDatabase().getSleepDetailDataDao().queryBuilder()
                .where(SleepDetailDataDao.Properties.SleepDetailTimestamp.eq(sleepData.getSleepDetailTimestamp())).build().forCurrentThread().list();
        if (detailDatas != null && detailDatas.size() > 0) {
            getBleDatabase().getSleepDetailDataDao().deleteInTx(detailDatas);
        }
        getBleDatabase().getSleepDetailDataDao().insertOrReplaceInTx(sleepDetailDatas);
        if (sleepDatas != null && sleepDatas.size() > 0) {
            sleepData.setDataId(sleepDatas.get(0).getDataId());
        }
        getBleDatabase().getSleepDataDao().insertOrReplaceInTx(sleepData);
        return sleepData;
    }

    /**
     * Merges a day's heart upload into the stored details and recomputes the day's figures. Stored
     * details come newest timestamp first. An incoming detail whose timestamp is not stored is
     * inserted; one that is stored has its JSON time-value list merged into the stored one, whose
     * min, max and avg are then recomputed. Afterwards the day's min, max, avg and latest heart
     * rate are taken over every time value of every detail.
     */
    @Override
    public HeartData uploadHeartData(HeartData heartData) {
        List<HeartDetailData> detailDatas = heartData.getHeartDetails();
        List<HeartData> heartDatas = getBleDatabase().getHeartDataDao().queryBuilder()
                .where(HeartDataDao.Properties.Mid.eq(heartData.getMid()))
                .where(HeartDataDao.Properties.MacAddress.eq(heartData.getMacAddress()))
                .where(HeartDataDao.Properties.Timestamp.eq(heartData.getTimestamp())).build().forCurrentThread().list();
        List<HeartDetailData> oldDetailDatas = getBleDatabase().getHeartDetailDataDao().queryBuilder()
                .where(HeartDetailDataDao.Properties.DetailTimestamp.eq(heartData.getDetailTimestamp()))
                .orderDesc(HeartDetailDataDao.Properties.Timestamp).build().forCurrentThread().list();
        if (oldDetailDatas != null && oldDetailDatas.size() > 0) {
            //根据当前数据来更新
            for (HeartDetailData detailData : detailDatas) {
                boolean exist = false;
                int index = 0;
                // insertParam ends at the index of the first stored detail older than the incoming
                // one, or at the list size if none is older, keeping newest-first order. Example:
                // stored 300, 200, 100 and new 150: i=0 and i=1 set it to 1 then 2, i=2 finds 150
                // > 100 and keeps 2, giving 300, 200, 150, 100.
                int insertParam = 0;
                boolean insert = false;
                for (int i = 0; i < oldDetailDatas.size(); i++) {
                    HeartDetailData heartDetailData = oldDetailDatas.get(i);
                    if (detailData.getTimestamp() == heartDetailData.getTimestamp()) {
                        index = i;
                        exist = true;
                        break;
                    }
                    if (!exist) {
                        if (detailData.getTimestamp() > heartDetailData.getTimestamp()) {
                            if (!insert) {
                                insertParam = i;
                                insert = true;
                            }
                        } else {
                            insertParam = i + 1;
                        }
                    }
                }
                if (!exist) {
                    //将其插入到合适的地方
                    oldDetailDatas.add(insertParam, detailData);
                } else {
                    HeartDetailData oldHeartDetail = oldDetailDatas.get(index);
                    //已经存在
                    String oldJson = oldHeartDetail.getHeartDetails();
                    String currentTimeValue = detailData.getHeartDetails();
                    // With no stored JSON the incoming JSON is taken as is and the detail's own
                    // min, max and avg are left untouched; with no incoming JSON the stored detail
                    // stays unchanged.
                    if (TextUtils.isEmpty(oldJson)) {
                        oldHeartDetail.setHeartDetails(currentTimeValue);
                    } else {
                        if (!TextUtils.isEmpty(currentTimeValue)) {
                            List<TimeValue> oldTimeValues = new Gson().fromJson(oldJson, new TypeToken<List<TimeValue>>() {
                            }.getType());
                            List<TimeValue> timeValues = new Gson().fromJson(currentTimeValue, new TypeToken<List<TimeValue>>() {
                            }.getType());
                            for (TimeValue timeValue : timeValues) {
                                boolean isExist = false;
                                for (TimeValue oldValue : oldTimeValues) {
                                    // Time values match on equal time; a match takes the incoming
                                    // value, and a time not yet present is appended.
                                    if (timeValue.getTime() == oldValue.getTime()) {
                                        if (timeValue.getValue() != oldValue.getValue()) {
                                            oldValue.setValue(timeValue.getValue());
                                        }
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (!isExist) {
                                    oldTimeValues.add(timeValue);
                                }
                            }
                            // Sorted latest time first before the detail's figures are computed
                            // and the list is written back as JSON.
                            Collections.sort(oldTimeValues, (o1, o2) -> {
                                return (int) (o2.getTime() - o1.getTime());
                            });
                            // Example: stored [(10,70),(20,80)] and incoming [(20,90),(30,60)]
                            // merge to times 30, 20, 10 with values 60, 90, 70, giving min 60, max
                            // 90 and avg 220/3 = 73 by integer division.
                            int min = 0, max = 0, sum = 0;
                            for (int i = 0; i < oldTimeValues.size(); i++) {
                                TimeValue timeValue = oldTimeValues.get(i);
                                int hearUpload = timeValue.getValue();
                                if (i == 0) {
                                    min = hearUpload;
                                } else {
                                    if (min > hearUpload) {
                                        min = hearUpload;
                                    }
                                }
                                if (max < hearUpload) {
                                    max = hearUpload;
                                }
                                sum += hearUpload;
                            }
                            oldHeartDetail.setMinHeart(min);
                            oldHeartDetail.setMaxHeart(max);
                            oldHeartDetail.setAvgHeart(oldTimeValues.size() > 0 ? sum / oldTimeValues.size() : 0);
                            oldHeartDetail.setHeartDetails(new Gson().toJson(oldTimeValues));
                        }
                    }
                }
            }
            detailDatas = oldDetailDatas;
        }
        // Newest timestamp first; when nothing was stored this sorts the upload's own detail list
        // in place.
        Collections.sort(detailDatas, (o1, o2) -> {
            return (int) (o2.getTimestamp() - o1.getTimestamp());
        });
        //仅需当前天最新以及当前记录的最大和最小值
        long lastTimestamp = 0;
        int lastHeart = 0;
        int sum = 0, total = 0, avg = 0, min = 0, max = 0;
        for (int i = 0; i < detailDatas.size(); i++) {
            HeartDetailData item = detailDatas.get(i);
            String json = item.getHeartDetails();
            if (!TextUtils.isEmpty(json)) {
                List<TimeValue> datas = new Gson().fromJson(json, new TypeToken<List<TimeValue>>() {
                }.getType());
                for (TimeValue timeValue : datas) {
                    int uploadHeart = timeValue.getValue();
                    // total counts values across all details, so min is seeded from the first
                    // value seen; max starts at 0, and every figure stays 0 when no detail has
                    // values.
                    if (total == 0) {
                        min = uploadHeart;
                    } else {
                        if (min > uploadHeart) {
                            min = uploadHeart;
                        }
                    }
                    if (max < uploadHeart) {
                        max = uploadHeart;
                    }
                    sum += uploadHeart;
                    total++;
                    // The reported heart rate is the value with the largest time across the day,
                    // whatever order the details come in; on equal times the first one seen is
                    // kept.
                    if (lastTimestamp < timeValue.getTime()) {
                        //当天最新的心率值
                        lastTimestamp = timeValue.getTime();
                        lastHeart = uploadHeart;
                    }
                }
            }
        }
        avg = total == 0 ? 0 : sum / total;
        heartData.setMaxHeart(max);
        heartData.setMinHeart(min);
        heartData.setAvgHeart(avg);
        heartData.setHeartRate(lastHeart);
        // Details are written before the summary, which then carries the merged list.
        getBleDatabase().getHeartDetailDataDao().insertOrReplaceInTx(detailDatas);
        if (heartDatas != null && heartDatas.size() > 0) {
            heartData.setDataId(heartDatas.get(0).getDataId());
        }
        heartData.setHeartDetails(detailDatas);
        getBleDatabase().getHeartDataDao().insertOrReplaceInTx(heartData);
        return heartData;
    }

    /**
     * Merges a day's blood upload: an incoming detail in the same minute as a stored one, and not
     * older than it, overwrites that stored detail's Sbp, Dbp and timestamp; anything else is
     * appended. Averages, extremes and current values are then recomputed from the merged list.
     */
    @Override
    public BloodData uploadBloodData(BloodData bloodData) {
        List<BloodDetailData> detailDatas = bloodData.getBloodDetails();
        List<BloodData> bloodDatas = getBleDatabase().getBloodDataDao().queryBuilder()
                .where(BloodDataDao.Properties.Mid.eq(bloodData.getMid()))
                .where(BloodDataDao.Properties.MacAddress.eq(bloodData.getMacAddress()))
                .where(BloodDataDao.Properties.Timestamp.eq(bloodData.getTimestamp())).build().forCurrentThread().list();
        List<BloodDetailData> oldDetailDatas = getBleDatabase().getBloodDetailDataDao().queryBuilder()
                .where(BloodDetailDataDao.Properties.BloodDetailTimestamp.eq(bloodData.getBloodDetailTimestamp()))
                .orderDesc(BloodDetailDataDao.Properties.Timestamp).build().forCurrentThread().list();
        if (oldDetailDatas != null && oldDetailDatas.size() > 0) {
            for (BloodDetailData detailData : detailDatas) {
                boolean exist = false;
                for (BloodDetailData oldDetailData : oldDetailDatas) {
                    // Example: stored 10:05:40 and incoming 10:05:50 share minute 10:05, so the
                    // stored row takes the new values and time; incoming 10:05:10 is older, finds
                    // no match and is appended as a second row in that minute.
                    String time1 = DateUtils.format(detailData.getTimestamp(), "yyyy-MM-dd HH:mm");
                    String time2 = DateUtils.format(oldDetailData.getTimestamp(), "yyyy-MM-dd HH:mm");
                    if (time1.equals(time2)) {
                        if (detailData.getTimestamp() >= oldDetailData.getTimestamp()) {
                            oldDetailData.setSbp(detailData.getSbp());
                            oldDetailData.setDbp(detailData.getDbp());
                            oldDetailData.setTimestamp(detailData.getTimestamp());
                            exist = true;
                            break;
                        }
                    }
                }
                if (!exist) {
                    oldDetailDatas.add(detailData);
                }
            }
            detailDatas = oldDetailDatas;
        }
        // Newest timestamp first, so index 0 is the latest reading and supplies the current
        // values.
        Collections.sort(detailDatas, (o1, o2) -> {
            return (int) (o2.getTimestamp() - o1.getTimestamp());
        });
        int avgSbp = 0, avgDbp = 0, maxSbp = 0, maxDbp = 0, minSbp = 0, minDbp = 0, sumS = 0, sumD = 0, cSbp = 0, cDbp = 0;
        for (int i = 0; i < detailDatas.size(); i++) {
            BloodDetailData detailData = detailDatas.get(i);
            // The local sbp holds getDbp() and feeds the Dbp totals, while dbp holds getSbp() and
            // feeds the Sbp totals, so each stored figure comes from its own field.
            int sbp = detailData.getDbp();
            int dbp = detailData.getSbp();
            sumD += sbp;
            sumS += dbp;
            // Mins are seeded from the first, newest reading, which also becomes the current pair;
            // maxes start at 0.
            if (i == 0) {
                minDbp = sbp;
                minSbp = dbp;
                cDbp = minDbp;
                cSbp = minSbp;
            } else {
                if (minDbp > sbp) {
                    minDbp = sbp;
                }
                if (minSbp > dbp) {
                    minSbp = dbp;
                }
            }
            if (maxDbp < sbp) {
                maxDbp = sbp;
            }
            if (maxSbp < dbp) {
                maxSbp = dbp;
            }
        }
        // Integer averages; an empty list leaves every figure at 0.
        avgDbp = detailDatas.size() == 0 ? 0 : sumD / detailDatas.size();
        avgSbp = detailDatas.size() == 0 ? 0 : sumS / detailDatas.size();
        getBleDatabase().getBloodDetailDataDao().insertOrReplaceInTx(detailDatas);
        bloodData.setAvgSbp(avgSbp);
        bloodData.setAvgDbp(avgDbp);
        bloodData.setMaxSbp(maxSbp);
        bloodData.setMaxDbp(maxDbp);
        bloodData.setMinDbp(minDbp);
        bloodData.setMinSbp(minSbp);
        bloodData.setCurrentSbp(cSbp);
        bloodData.setCurrentDbp(cDbp);
        if (bloodDatas != null && bloodDatas.size() > 0) {
            bloodData.setDataId(bloodDatas.get(0).getDataId());
        }
        bloodData.setBloodDetails(detailDatas);
        getBleDatabase().getBloodDataDao().insertOrReplaceInTx(bloodData);
        return bloodData;
    }

    /**
     * Same minute-based merge as the blood upload, applied to the oxygen value. The merged list,
     * newest first, gives min, max, integer average and current oxygen, where current is the
     * newest detail's value; an empty list gives 0 for all.
     */
    @Override
    public OxygenData uploadOxygenData(OxygenData oxygenData) {
        List<OxygenDetailData> detailDatas = oxygenData.getOxygenDetails();
        List<OxygenData> oxygenDatas = getBleDatabase().getOxygenDataDao().queryBuilder()
                .where(OxygenDataDao.Properties.Mid.eq(oxygenData.getMid()))
                .where(OxygenDataDao.Properties.MacAddress.eq(oxygenData.getMacAddress()))
                .where(OxygenDataDao.Properties.Timestamp.eq(oxygenData.getTimestamp())).build().forCurrentThread().list();
        List<OxygenDetailData> oldOxygenDetailDatas = getBleDatabase().getOxygenDetailDataDao().queryBuilder()
                .where(OxygenDetailDataDao.Properties.OxygenDetailTimestamp.eq(oxygenData.getDetailTimestamp()))
                .orderDesc(OxygenDetailDataDao.Properties.Timestamp).build().forCurrentThread().list();
        if (oldOxygenDetailDatas != null && oldOxygenDetailDatas.size() > 0) {
            for (OxygenDetailData newData : detailDatas) {
                boolean exist = false;
                for (OxygenDetailData oldData : oldOxygenDetailDatas) {
                    String time1 = DateUtils.format(newData.getTimestamp(), "yyyy-MM-dd HH:mm");
                    String time2 = DateUtils.format(oldData.getTimestamp(), "yyyy-MM-dd HH:mm");
                    if (time1.equals(time2)) {
                        if (newData.getTimestamp() >= oldData.getTimestamp()) {
                            oldData.setOxygen(newData.getOxygen());
                            oldData.setTimestamp(newData.getTimestamp());
                            exist = true;
                            break;
                        }
                    }
                }
                if (!exist) {
                    oldOxygenDetailDatas.add(newData);
                }
            }
            detailDatas = oldOxygenDetailDatas;
        }
        Collections.sort(detailDatas, (o1, o2) -> {
            return (int) (o2.getTimestamp() - o1.getTimestamp());
        });
        int min = 0, max = 0, avgValue = 0, sum = 0, current = 0;
        for (int i = 0; i < detailDatas.size(); i++) {
            OxygenDetailData detailData = detailDatas.get(i);
            int value = detailData.getOxygen();
            sum += value;
            if (i == 0) {
                min = value;
                current = value;
            } else {
                if (min > value) {
                    min = value;
                }
            }
            if (max < value) {
                max = value;
            }
        }
        avgValue = detailDatas.size() > 0 ? sum / detailDatas.size() : 0;
        getBleDatabase().getOxygenDetailDataDao().insertOrReplaceInTx(detailDatas);
        oxygenData.setMinOxygen(min);
        oxygenData.setMaxOxygen(max);
        oxygenData.setOxygen(current);
        oxygenData.setAvgOxygen(avgValue);
        if (oxygenDatas != null && oxygenDatas.size() > 0) {
            oxygenData.setDataId(oxygenDatas.get(0).getDataId());
        }
        oxygenData.setOxygenDetails(detailDatas);
        getBleDatabase().getOxygenDataDao().insertOrReplaceInTx(oxygenData);
        return oxygenData;
    }

    /**
     * Batch form of downloadRecord: each incoming record is compared only with the stored records
     * of the current user and saved mac, never with others in the same batch. A match on
     * sportTimes takes the stored id and replaces it in place; the rest are appended after the
     * loop. The merged list is sorted by sportTimes descending, written back and returned.
     */
    @Override
    public List<SportDetailData> uploadRecords(List<SportDetailData> sportDetailDataList) {
        String mac = (String) SpHelper.get(context,"mac","");
        List<SportDetailData> items = getBleDatabase().getSportDetailDataDao().queryBuilder().where(SportDetailDataDao.Properties.Mid.eq(AccountUtils.getUserId(context)))
                .where(SportDetailDataDao.Properties.Mac.eq(mac)).build().forCurrentThread().list();
        List<SportDetailData> addItems = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (int j = 0; j < sportDetailDataList.size(); j++) {
                SportDetailData sportDetailData = sportDetailDataList.get(j);
                boolean hasSame = false;
                for (int i = 0; i < items.size(); i++) {
                    SportDetailData item = items.get(i);
                    if (sportDetailData.getSportTimes() == item.getSportTimes()) {
                        sportDetailData.setId(item.getId());
                        items.set(i, sportDetailData);
                        hasSame = true;
                        break;
                    }
                }
                if (!hasSame) {
                    addItems.add(sportDetailData);
                }
            }
            if (addItems.size() > 0) {
                items.addAll(addItems);
            }
        } else {
            if (items == null) {
                items = new ArrayList<>();
            }
            // With nothing stored, every incoming record is added unchanged, with no id taken from
            // anywhere.
            items.addAll(sportDetailDataList);
        }
        Collections.sort(items, (o1, o2) -> {
            return (int) (o2.getSportTimes() - o1.getSportTimes());
        });
        getBleDatabase().getSportDetailDataDao().insertOrReplaceInTx(items);
        return items;
    }

    /**
     * Merges a day's temperature upload: an incoming detail with exactly the same timestamp as a
     * stored one overwrites its temperature and surface temperature, others are appended. The
     * merged list is sorted oldest first, so the current values come from the last entry; min and
     * max of both temperatures are recomputed, with max starting at 0.0 and min seeded from the
     * first entry.
     */
    @Override
    public TemperatureData uploadTemperatureData(TemperatureData temperatureData) {
        List<TemperatureDetailData> detailDatas = temperatureData.getTemperatureDetails();
        List<TemperatureData> temperatureDatas = getBleDatabase().getTemperatureDataDao().queryBuilder()
                .where(TemperatureDataDao.Properties.Mid.eq(temperatureData.getMid()))
                .where(TemperatureDataDao.Properties.MacAddress.eq(temperatureData.getMacAddress()))
                .where(TemperatureDataDao.Properties.Timestamp.eq(temperatureData.getTimestamp())).build().forCurrentThread().list();
        List<TemperatureDetailData> oldtemperatureDetailDatas = getBleDatabase().getTemperatureDetailDataDao().queryBuilder()
                .where(TemperatureDetailDataDao.Properties.TemperatureDataDetailTimestamp.eq(temperatureData.getTemperatureDataDetailTimestamp()))
                .orderDesc(TemperatureDetailDataDao.Properties.Timestamp).build().forCurrentThread().list();
        if (oldtemperatureDetailDatas != null && oldtemperatureDetailDatas.size() > 0) {
            //同一时间最新一条
            for (TemperatureDetailData newData : detailDatas) {
                boolean exist = false;
                for (int i = 0; i < oldtemperatureDetailDatas.size(); i++) {
                    TemperatureDetailData item = oldtemperatureDetailDatas.get(i);
                    // Exact equality, not the minute match of blood and oxygen: 10:05:10 and
                    // 10:05:40 stay two rows.
                    if (item.getTimestamp() == newData.getTimestamp()) {
                        item.setTemperature(newData.getTemperature());
                        item.setSurfaceTemperature(newData.getSurfaceTemperature());
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    oldtemperatureDetailDatas.add(newData);
                }
            }
            detailDatas = oldtemperatureDetailDatas;
        }

        Collections.sort(detailDatas, (o1, o2) -> {
            return (int) (o1.getTimestamp() - o2.getTimestamp());
        });
        double maxSTemperature = 0;
        double minSTemperature = 0;
        double maxTemperature = 0;
        double minTemperature = 0;
        for (int i = 0; i < detailDatas.size(); i++) {
            TemperatureDetailData temperatureDetailData = detailDatas.get(i);
            if (i == 0) {
                minSTemperature = temperatureDetailData.getSurfaceTemperature();
                minTemperature = temperatureDetailData.getTemperature();
            } else {
                if (minSTemperature > temperatureDetailData.getSurfaceTemperature()) {
                    minSTemperature = temperatureDetailData.getSurfaceTemperature();
                }
                if (minTemperature > temperatureDetailData.getTemperature()) {
                    minTemperature = temperatureDetailData.getTemperature();
                }
            }
            if (maxSTemperature < temperatureDetailData.getSurfaceTemperature()) {
                maxSTemperature = temperatureDetailData.getSurfaceTemperature();
            }
            if (maxTemperature < temperatureDetailData.getTemperature()) {
                maxTemperature = temperatureDetailData.getTemperature();
            }
        }
        // When the day has no detail rows, the current values are left as uploaded.
        if (detailDatas.size() > 0) {
            TemperatureDetailData current = detailDatas.get(detailDatas.size() - 1);
            temperatureData.setTemperature(current.getTemperature());
            temperatureData.setSurfaceTemperature(current.getSurfaceTemperature());
        }
        // With no details, all four min and max figures are written as 0.0.
        temperatureData.setMaxSurfaceTemperature(maxSTemperature);
        temperatureData.setMinSurfaceTemperature(minSTemperature);
        temperatureData.setMaxTemperature(maxTemperature);
        temperatureData.setMinTemperature(minTemperature);
        getBleDatabase().getTemperatureDetailDataDao().insertOrReplaceInTx(detailDatas);
        if (temperatureDatas != null && temperatureDatas.size() > 0) {
            // This summary takes the stored id, as the step summary does, whereas sleep, heart,
            // blood and oxygen take the data id.
            temperatureData.setId(temperatureDatas.get(0).getId());
        }
        // The returned object carries the merged detail list in ascending order.
        temperatureData.setTemperatureDetails(detailDatas);
        getBleDatabase().getTemperatureDataDao().insertOrReplaceInTx(temperatureData);
        return temperatureData;
    }
}
