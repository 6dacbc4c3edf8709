/*
 * Tracks one user's inspections for the current day in a single static instance and persists it
 * with SPUtils under the user id followed by "completeInspection". getCurrent decides whether the
 * cached copy, the stored copy or a fresh record for today is used. The mutators record per-type
 * values in a map keyed by AnalysisType values, step through INSPECTION_ORDER and save the static
 * instance after each change. Because instance methods update and save the static instance rather
 * than this, they should be called on the object getCurrent returned.
 */
package com.dalsara.box.core.entity;

import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.SPUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.time.DateUtils;

public class CompleteInspection implements Serializable {
    private static CompleteInspection completeInspection;
    private static final String SPKEY = "completeInspection";
    /**
     * Sequence of AnalysisType values that prev, next and next(type) walk by index.
     */
    public static int[] INSPECTION_ORDER = new int[]{8, 3, 2, 4, 1, 7, 6};
    private long date;// 检查的日期（当天零点的时间戳）
    private long userId;
    private long id;
    private boolean complete;// 检查是否完成
    private boolean started;// 是否有检查被进入
    /**
     * Keyed by AnalysisType value; a stored null marks a type that next() returns before anything
     * else.
     */
    private HashMap<Integer, Object> inspection = new HashMap<>();
    private Integer analysisType;

    public static CompleteInspection getCurrent(long userId) {
        return getCurrent(userId, false);
    }

    /**
     * With reload, a fresh record replaces both the cache and the stored copy. Otherwise the cache
     * is kept when it holds today's midnight and the same user. If not, the stored copy is loaded,
     * and a new record replaces it when it is absent or from an earlier day.
     */
    public static CompleteInspection getCurrent(long userId, boolean reload) {
        Date infoDate = DateUtils.truncate(new Date(), Calendar.DATE);
        if (reload) {
            completeInspection = createInspection(userId, infoDate);
        } else {
            if (completeInspection == null
                    || completeInspection.getDate() != infoDate.getTime()
                    || completeInspection.getUserId() != userId) {
                CompleteInspection inspectionTemp = (CompleteInspection) SPUtils.getValue(String.valueOf(userId) + SPKEY);
                if (inspectionTemp == null
                        || inspectionTemp.getDate() < infoDate.getTime()) {
                    inspectionTemp = createInspection(userId, infoDate);
                }
                completeInspection = inspectionTemp;
            }
        }
        return completeInspection;
    }

    /**
     * Calling getId here assigns an id from the current time and resets the map before the record
     * is saved.
     */
    private static CompleteInspection createInspection(long userId, Date infoDate) {
        CompleteInspection created = new CompleteInspection();
        created.setDate(infoDate.getTime());
        created.getId();
        created.setUserId(userId);
        SPUtils.pushValue(String.valueOf(userId) + SPKEY, created);
        return created;
    }

    public void setProcessId(AnalysisType inspectionType, Object o) {
        inspection.put(inspectionType.value(), o);
        completeInspection.analysisType = inspectionType.value();
        SPUtils.pushValue(String.valueOf(userId) + SPKEY, completeInspection);
    }

    /**
     * Acts only when the given type is the one currently marked. The marker then moves one step
     * back in INSPECTION_ORDER, for example from 4 to 2, or to null from the first entry, 8.
     * Removing Tongue also clears started.
     */
    public void remove(AnalysisType inspectionType) {
        if (completeInspection.analysisType!=null && inspectionType.value() == completeInspection.analysisType) {
            inspection.remove(inspectionType.value());
            AnalysisType prevAnalysisType = prev(AnalysisType.valueOf(completeInspection.analysisType));//记录上一个正在检查的类型
            completeInspection.analysisType = prevAnalysisType == null ? null : prevAnalysisType.value();
            if (AnalysisType.Tongue.equals(inspectionType)) {
                started = false;
            }
            SPUtils.pushValue(String.valueOf(userId) + SPKEY, completeInspection);
        }
    }

    /**
     * Returns an empty string for a type never recorded, but null when null was stored.
     */
    public Object getProcessId(AnalysisType inspectionType) {
        return inspection.containsKey(inspectionType.value()) ? inspection.get(inspectionType.value()) : "";
    }

    public AnalysisType prev(AnalysisType inspectionType) {
        AnalysisType result = null;
        if (inspectionType != null && ArrayUtils.contains(INSPECTION_ORDER, inspectionType.value())) {
            int index = ArrayUtils.indexOf(INSPECTION_ORDER, inspectionType.value());
            if (index > 0) {
                result = AnalysisType.valueOf(INSPECTION_ORDER[index - 1]);
                return result;
            }
        }
        return result;
    }

    /**
     * First returns any type whose stored value is null, in HashMap iteration order. Otherwise it
     * uses the map size as an index into INSPECTION_ORDER, so three entries give
     * INSPECTION_ORDER[3], which is 4. Returns null once seven or more entries exist.
     */
    public AnalysisType next() {
        AnalysisType result = null;
        for (Map.Entry<Integer, Object> entry : inspection.entrySet()) {
            if (entry.getValue() == null) {
                result = AnalysisType.valueOf(entry.getKey());
                return result;
            }
        }
        if (inspection.size() < INSPECTION_ORDER.length)
            result = AnalysisType.valueOf(INSPECTION_ORDER[inspection.size()]);
        return result;
    }

    /**
     * Returns null for a null type, a type not in the order, or the last entry, 6.
     */
    public AnalysisType next(AnalysisType inspectionType) {
        AnalysisType result = null;
        if (inspectionType != null && ArrayUtils.contains(INSPECTION_ORDER, inspectionType.value())) {
            int index = ArrayUtils.indexOf(INSPECTION_ORDER, inspectionType.value());
            if (index >= 0) {
                if (index != INSPECTION_ORDER.length - 1) {
                    result = AnalysisType.valueOf(INSPECTION_ORDER[index + 1]);
                    return result;
                }
            }
        }
        return result;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
        SPUtils.pushValue(String.valueOf(userId) + SPKEY, completeInspection);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Only true is applied and saved; passing false changes nothing, and remove is the only place
     * that clears started.
     */
    public void setStarted(boolean started) {
        if(started){
            this.started = started;
            SPUtils.pushValue(String.valueOf(userId) + SPKEY, completeInspection);
        }
    }
    /**
     * Gives the record a new time-based id and discards all recorded values.
     */
    public void syncId(){
        L.d("changeId");
        this.id = System.currentTimeMillis();
        this.inspection = new HashMap<>();
    }
    public long getId() {
        if (id == 0) {
            syncId();
        }
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getAnalysisType() {
        return analysisType;
    }
}
