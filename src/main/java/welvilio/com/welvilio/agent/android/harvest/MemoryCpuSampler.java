/*
 * Samples memory and CPU every 100 ms on a single named background thread and buffers the results
 * for a harvester to pull. start() clears both buffers and schedules run(). run() decides whether
 * the app still looks active from the page timestamp in ActivityInfo and the last method timestamp
 * in MethodTracker, then either adds a sample under the static lock or clears the running flag.
 * drainSamples() hands out new samples under the same lock, and the running flag also decides
 * whether MethodTracker records anything. getInstance() must have been called before start() or
 * stop(), which read the instance field directly.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.util.NamedThreadFactory;
import welvilio.log.Logger;
import welvilio.log.LoggerFactory;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class MemoryCpuSampler implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger();
    /**
     * Guards pendingSamples and reportedSamples, which both the sampler thread and drainSamples
     * callers touch.
     */
    private static Lock lock = new ReentrantLock();
    /**
     * Holds samples not yet handed out, plus those handed out by the most recent drainSamples
     * call.
     */
    private static ArrayList pendingSamples;
    /**
     * Holds samples returned by the last drainSamples call, which are removed from pendingSamples
     * on the next call.
     */
    private static ArrayList reportedSamples;
    private static MemoryCpuSampler instance;
    private final ScheduledExecutorService executor;
    private final AtomicBoolean running;
    private ScheduledFuture scheduledTask;

    private MemoryCpuSampler() {
        this.executor = Executors
                .newSingleThreadScheduledExecutor(new NamedThreadFactory("Sampler"));
        this.running = new AtomicBoolean(false);
        // The buffers are static but recreated here, so a sampler built after reset() starts with
        // empty ones.
        pendingSamples = new ArrayList();
        reportedSamples = new ArrayList();
    }

    public static MemoryCpuSampler getInstance() {
        if (instance == null) {
            instance = new MemoryCpuSampler();
        }

        return instance;
    }

    public static PBSDKData.MemoryCpuInfo.Builder sampleMemoryCpu(long timeMs) {
        // Builds a one-off sample for the given time with a fresh collector, without touching the
        // buffers or the schedule.
        MemoryCpuCollector memoryCpuBuilder = new MemoryCpuCollector();
        return memoryCpuBuilder.collectAt(timeMs);
    }

    public static void start() {
        MemoryCpuSampler sampler = instance;
        if (!sampler.isRunning()) {
            lock.lock();

            try {
                // Buffers are emptied only on a change from stopped to running, so samples from an
                // earlier run are not handed out again.
                if (pendingSamples.size() > 0) {
                    pendingSamples.clear();
                }

                if (reportedSamples.size() > 0) {
                    reportedSamples.clear();
                }
            } finally {
                lock.unlock();
            }

            // The flag is set before scheduling because the first run() fires with no initial
            // delay and must already see it.
            sampler.running.set(true);
            sampler.scheduledTask = sampler.executor.scheduleAtFixedRate(sampler, 0L, 100L,
                    TimeUnit.MILLISECONDS);
        }

        logger.info("Sampler started.");
    }

    public static void stop() {
        MemoryCpuSampler sampler = instance;
        if (sampler.isRunning()) {
            sampler.running.set(false);
            // cancel(false) lets a run() already in progress finish, and the executor stays alive
            // for a later start().
            sampler.scheduledTask.cancel(false);
            logger.info("Sampler stopped.");
        }
    }

    public static ArrayList drainSamples() {
        lock.lock();

        ArrayList sampleBuilders;
        try {
            sampleBuilders = new ArrayList();
            // Builders kept by ActivityInfo come first in the returned list, ahead of this
            // sampler's own samples.
            sampleBuilders.addAll(ActivityInfo.getMemCpuBuilderList());
            // Samples returned by the previous call are dropped before handing out the rest
            if (reportedSamples.size() > 0) {
                pendingSamples.removeAll(reportedSamples);
                reportedSamples.clear();
            }

            // Example: pending [a, b] returns [a, b] and marks both reported; after c is sampled,
            // the next call removes a and b and returns only [c].
            reportedSamples.addAll(pendingSamples);
            sampleBuilders.addAll(pendingSamples);
        } finally {
            lock.unlock();
        }

        return sampleBuilders;
    }

    /**
     * Only clears the flag; the scheduled task keeps firing, but run() does nothing until resume()
     * sets the flag again.
     */
    private void markStopped() {
        if (isRunning()) {
            this.running.set(false);
        }
    }

    public final void resume() {
        if (!isRunning()) {
            this.running.set(true);
        }
    }

    public final boolean isRunning() {
        return this.running.get();
    }

    public final void reset() {
        // stop() acts only while running, so a sampler paused by markStopped() is flagged running
        // again to make stop() cancel its task.
        if (!isRunning() && this.scheduledTask != null) {
            this.running.set(true);
        }

        stop();
        this.executor.shutdown();
        // Clearing instance makes the next getInstance() build a new sampler with a fresh executor
        // and buffers.
        instance = null;
    }

    @Override
    public final void run() {
        try {
            if (isRunning()) {
                long pageTimestamp = ActivityInfo.getPTstamp();
                long current = MethodTracker.getCurrentTimeUs();
                long sampleTime = SystemClock.uptimeMillis();
                // The idle checks apply only once ActivityInfo reports that the view has ended and
                // MethodTracker has recorded a timestamp.
                if (ActivityInfo.isViewEnd() && current > 0L) {
                    if (pageTimestamp <= current) {
                        // Example: a last method timestamp of 10000 and a current uptime of 10600
                        // give 600 > 500, so sampling pauses.
                        if (sampleTime - current > 500L) {
                            logger.debug("current - MTstamp > 500");
                            this.markStopped();
                            return;
                        }

                        // Even with recent method activity, sampling pauses once the page
                        // timestamp is more than 60000 behind the current uptime.
                        if (sampleTime - pageTimestamp > 60000L) {
                            logger.debug("current - PTstamp > 60000");
                            this.markStopped();
                            return;
                        }
                    } else if (sampleTime - pageTimestamp > 500L) {
                        logger.debug("current - PTstamp > 500");
                        this.markStopped();
                        return;
                    }
                }

                PBSDKData.MemoryCpuInfo.Builder builder = new MemoryCpuCollector().collect();
                lock.lock();

                try {
                    pendingSamples.add(builder);
                } finally {
                    lock.unlock();
                }
            }
        } catch (Exception e) {
            logger.error("Caught exception while running the sampler", e);
        }

    }
}
