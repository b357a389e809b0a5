/*
 * Times instrumented method calls. Enter calls open a record in runningMethods, exitMethod closes
 * the matching record by name and thread and moves it to finishedMethods, and buildMethodInfos
 * later drains finished records for one activity into MethodInfo builders. Nothing is recorded
 * unless the agent has started and the MemoryCpuSampler is running. Record times are microseconds
 * relative to the agent's start uptime, while currentTimeUs keeps the raw timestamp of the latest
 * enter, or of an exit that passes an explicit time, for the sampler's idle check. Each distinct
 * thread key seen on enter yields a ThreadRecord, which buildThreadInfos drains separately.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import welvilio.log.Logger;
import welvilio.log.LoggerFactory;

import com.welvilio.agent.android.AgentState;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class MethodTracker {
    private static final Logger logger = LoggerFactory.getLogger();
    /**
     * Holds open records that are waiting for their exitMethod call.
     */
    private static List runningMethods = Collections.synchronizedList(new ArrayList());
    /**
     * Holds closed records waiting to be drained by buildMethodInfos.
     */
    private static List finishedMethods = Collections.synchronizedList(new ArrayList());
    /**
     * Maps the thread id, view type string and int argument joined with underscores to the first
     * ThreadRecord seen for that combination.
     */
    private static Map threadRecords = Collections.synchronizedMap(new HashMap());
    /**
     * These names are matched against the last '/'-separated segment of a record's name.
     */
    private static List lifecycleMethodNames = Arrays
            .asList("onCreate", "onCreateView", "onStart", "onResume");
    private static long currentTimeUs;
    /**
     * Guards only currentTimeUs; the record collections are touched inside synchronized static
     * methods.
     */
    private static Lock lock = new ReentrantLock();
    private static AgentState agent = AgentState.getInstance();

    /**
     * MemoryCpuSampler.run() reads this for its idle check; the value stays 0 until the first
     * enter or exit sets it.
     */
    public static long getCurrentTimeUs() {
        lock.lock();

        long l;
        try {
            l = currentTimeUs;
        } finally {
            lock.unlock();
        }

        return l;
    }

    public static List buildMethodInfos(PBSDKData.ActivityInfo.Builder activityInfoBuilder, boolean agentIsFull) {
        ArrayList methodRecords = new ArrayList();
        String activityName = activityInfoBuilder.getActivityName();
        long activityEndTimeUs = activityInfoBuilder.getEndTimeUs();
        // Draining removes the chosen records from finishedMethods, so each record is built only
        // once.
        methodRecords.addAll(collectFinishedMethods(activityName, agentIsFull));

        ArrayList methodInfoBuilders = new ArrayList();
        Iterator iterator = methodRecords.iterator();

        while (iterator.hasNext()) {
            MethodRecord methodRecord = (MethodRecord) iterator.next();
            PBSDKData.MethodInfo.Builder methodInfoBuilder = PBSDKData.MethodInfo.newBuilder();
            methodInfoBuilder.setStartTimeUs(methodRecord.startTimeUs);
            methodInfoBuilder.setEndTimeUs(methodRecord.endTimeUs);
            // A zero end time means the record never got a real end, so the activity's end time
            // closes it.
            if (methodRecord.endTimeUs == 0L) {
                methodInfoBuilder.setEndTimeUs(activityEndTimeUs);
                logger.debug("use activityEndTimeUs as methodEndTimeUs");
            }

            methodInfoBuilder.setName(methodRecord.name);
            methodInfoBuilder.setTid(methodRecord.tid);
            String requestUrl = methodRecord.requestUrl;
            // The request URL is set only when it is non-empty; enterMethod always passes an empty
            // URL.
            if (requestUrl != null && requestUrl.length() > 0) {
                methodInfoBuilder.setRequestUrl(requestUrl);
            }

            methodInfoBuilders.add(methodInfoBuilder);
        }

        return methodInfoBuilders;
    }

    private static synchronized List collectFinishedMethods(String currentActivityName,
                                                            boolean agentIsFull) {
        ArrayList methodRecords = new ArrayList();
        Iterator iterator;
        MethodRecord methodRecord;
        // When agentIsFull, records are taken whatever their end time; otherwise records with a
        // zero end time stay behind.
        if (agentIsFull) {
            iterator = finishedMethods.iterator();

            while (iterator.hasNext()) {
                methodRecord = (MethodRecord) iterator.next();
                // Besides classifying the record, this removes any still-open record with the same
                // lifecycle name and thread.
                boolean flag = dropLifecycleRecord(methodRecord);
                if (!flag) {
                    methodRecords.add(methodRecord);
                } else if (flag && matchesActivity(methodRecord, currentActivityName)) {
                    methodRecords.add(methodRecord);
                }
            }
        } else {
            iterator = finishedMethods.iterator();

            while (iterator.hasNext()) {
                methodRecord = (MethodRecord) iterator.next();
                if (methodRecord.endTimeUs != 0L) {
                    boolean flag1 = dropLifecycleRecord(methodRecord);
                    if (!flag1) {
                        methodRecords.add(methodRecord);
                    } else if (flag1 && matchesActivity(methodRecord, currentActivityName)) {
                        methodRecords.add(methodRecord);
                    }
                }
            }
        }
        // Records not taken, such as another activity's lifecycle callbacks, remain for a later
        // call.
        finishedMethods.removeAll(methodRecords);

        return methodRecords;
    }

    private static void setCurrentTimeUs(long timeUs) {
        lock.lock();
        currentTimeUs = timeUs;
        lock.unlock();
    }

    public static synchronized void enterMethod(long valueForAndroidLevelGreaterThan16,
                                                String methodName, String convertViewType,
                                                int tid, int valueForAndroidLevelLessThan16) {
        // The raw timestamp is stored even when it is 0; enterMethodWithUrl then stores the
        // current uptime in its place.
        setCurrentTimeUs(valueForAndroidLevelGreaterThan16);
        enterMethodWithUrl(valueForAndroidLevelGreaterThan16, methodName, convertViewType, tid,
                valueForAndroidLevelLessThan16, "");
    }

    public static synchronized void enterMethodWithUrl(long valueForAndroidLevelGreaterThan16,
                                                       String methodName, String convertViewType,
                                                       int tid, int valueForAndroidLevelLessThan16,
                                                       String url) {
        logger.debug("enter: " + methodName);
        if (!agent.isStarted()) {
            logger.debug("Agent not start");
        } else {
            // A zero timestamp means the caller had none, so the current uptime in milliseconds is
            // used.
            if (0L == valueForAndroidLevelGreaterThan16) {
                valueForAndroidLevelGreaterThan16 = SystemClock.uptimeMillis();
                setCurrentTimeUs(valueForAndroidLevelGreaterThan16);
            }

            if (!MemoryCpuSampler.getInstance().isRunning()) {
                logger.debug("Sampler is paused");
            } else {
                // Example: an agent start uptime of 5000 and a timestamp of 5250 give (5250 -
                // 5000) * 1000 = 250000.
                long startTimeUs = toRelativeUs(valueForAndroidLevelGreaterThan16);
                // Timestamps at or before the agent start are clamped to 1000, so a start time is
                // never zero or negative.
                if (startTimeUs <= 0L) {
                    startTimeUs = 1000L;
                }

                // A tid of 0 stands for the calling thread.
                int threadId = tid != 0 ? tid : android.os.Process.myTid();
                logger.debug("enter: " + methodName + "-" + convertViewType + "-" + threadId + "-"
                        + valueForAndroidLevelLessThan16 + "-" + url);
                MethodRecord methodRecord = new MethodRecord(methodName, threadId, startTimeUs, 0L, url);
                if (!runningMethods.contains(methodRecord)) {
                    // Entering a lifecycle callback discards an earlier open record of the same
                    // callback on the same thread.
                    dropLifecycleRecord(methodRecord);
                    runningMethods.add(methodRecord);
                    String threadKey = threadId + "_" + convertViewType + "_"
                            + valueForAndroidLevelLessThan16;
                    ThreadRecord threadRecord = new ThreadRecord(threadId, convertViewType,
                            valueForAndroidLevelLessThan16);
                    // Only the first ThreadRecord per key is kept; later enters with the same key
                    // leave it unchanged.
                    if (!threadRecords.keySet().contains(threadKey)) {
                        threadRecords.put(threadKey, threadRecord);
                    }
                }
            }
        }
    }

    public static synchronized void exitMethod(String methodName, int tid, long exitTimeformAct) {
        logger.debug("exit: " + methodName);
        if (!agent.isStarted()) {
            logger.debug("Agent not start");
        } else if (!MemoryCpuSampler.getInstance().isRunning()) {
            logger.debug("Sampler is paused");
        } else {
            // The end time defaults to now; a non-zero exitTimeformAct overrides it and also
            // updates currentTimeUs.
            long endTimeUs = toRelativeUs(SystemClock.uptimeMillis());
            if (exitTimeformAct != 0L) {
                setCurrentTimeUs(exitTimeformAct);
                endTimeUs = toRelativeUs(exitTimeformAct);
            }

            if (tid == 0) {
                tid = android.os.Process.myTid();
            }

            logger.debug("exit: " + methodName + "-" + tid);
            boolean found = false;

            MethodRecord methodRecord;
            Iterator iterator = runningMethods.iterator();
            while (iterator.hasNext()) {
                methodRecord = (MethodRecord) iterator.next();
                // The oldest open record with the same name and thread is closed first, because
                // new records are appended to the end of the list.
                if (methodRecord.name.equals(methodName) && methodRecord.tid == tid) {
                    // Keep a non-zero duration when start and end fall on the same timestamp
                    if (methodRecord.startTimeUs == endTimeUs) {
                        // Example: a start of 250000 and an end of 250000 give an end of 250999.
                        endTimeUs += 999L;
                    }

                    methodRecord.endTimeUs = endTimeUs;
                    runningMethods.remove(methodRecord);
                    finishedMethods.add(methodRecord);
                    found = true;
                    break;
                }
            }

            if (!found) {
                // When no record matches, the exit is only logged and has no other effect.
                logger.debug("Can not find the record while the method endding!" + methodName);
            }
        }
    }

    // Lifecycle callbacks also drop a still-running record with the same name and thread.
    private static boolean dropLifecycleRecord(MethodRecord record) {
        boolean isDrop = false;
        String[] methodNames = record.name.split("/");
        String methodName = methodNames[methodNames.length - 1];
        if (lifecycleMethodNames.contains(methodName)) {
            Iterator iterator = runningMethods.iterator();

            while (iterator.hasNext()) {
                MethodRecord runningRecord = (MethodRecord) iterator.next();
                if (runningRecord.name.equals(record.name) && runningRecord.tid == record.tid) {
                    runningMethods.remove(runningRecord);
                    isDrop = true;
                    break;
                }
            }

            // Returns true for every lifecycle name, whether or not an open record was removed.
            isDrop = true;
        }

        return isDrop;
    }

    private static boolean matchesActivity(MethodRecord record, String activityName) {
        // Compares the text after the last '.' of the activity name with the text before the first
        // '/' of the record name.
        String[] classNames = activityName.split("\\.");
        String shortName = classNames[classNames.length - 1];
        String[] names = record.name.split("/");
        return names[0].equals(shortName);
    }

    private static long toRelativeUs(long absoluteMs) {
        // Converts an uptime in milliseconds to microseconds since the agent started.
        return (absoluteMs - AgentState.getInstance().getStartUptimeMs()) * 1000L;
    }

    public static List buildThreadInfos() {
        List threadRecords = new ArrayList();
        threadRecords.addAll(drainThreadRecords());
        ArrayList builderList = new ArrayList();
        Iterator iterator = threadRecords.iterator();

        while (iterator.hasNext()) {
            ThreadRecord threadRecord = (ThreadRecord) iterator.next();
            PBSDKData.ThreadInfo.Builder builder = PBSDKData.ThreadInfo.newBuilder();
            // Thread infos carry no timing, so start and end are always zero here.
            builder.setStartTimeUs(0L);
            builder.setEndTimeUs(0L);
            builder.setType(threadRecord.type);
            builder.setName(threadRecord.name);
            builder.setTid(threadRecord.tid);
            builderList.add(builder);
        }

        return builderList;
    }

    private static synchronized List drainThreadRecords() {
        ArrayList records = new ArrayList();
        // Values are copied first and then removed one by one, so records added between the two
        // loops stay for the next call.
        Iterator iterator = threadRecords.values().iterator();

        while (iterator.hasNext()) {
            records.add((ThreadRecord) iterator.next());
        }

        iterator = records.iterator();

        while (iterator.hasNext()) {
            threadRecords.values().remove((ThreadRecord) iterator.next());
        }

        return records;
    }
}
