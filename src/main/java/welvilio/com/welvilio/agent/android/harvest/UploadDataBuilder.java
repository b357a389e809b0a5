/*
 * Assembles one UploadData message by pulling from the agent's collectors in turn: crash log,
 * monitor time, device info, activity results, optional interaction data, sessions and actions,
 * and network results. SessionHarvester removes the sessions it builds, so a later call does not
 * repeat them. A static lock serialises calls across instances. Any exception during assembly is
 * logged, and the partly filled builder is returned.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import welvilio.crash.CrashLogCollector;
import welvilio.log.Logger;
import welvilio.log.LoggerFactory;
import welvilio.net.NetResultCollector;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentImpl;
import com.welvilio.agent.android.AgentState;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class UploadDataBuilder {
    private static final Logger logger = LoggerFactory.getLogger();
    /**
     * This field is static, so every constructor call replaces the collector that all instances
     * use.
     */
    private static DeviceInfoCollector deviceInfo;
    private static Lock lock = new ReentrantLock();
    private boolean sessionEnabled;
    private AgentImpl agent;
    private HarvestConfig agentConfig;

    public UploadDataBuilder() {
        this.agent = Agent.getImpl();
        this.agentConfig = this.agent.getHarvestConfig();
        deviceInfo = this.agentConfig.getDeviceInfoCollector();
        // Session support is read once here, while the session config's own switch is checked on
        // every build.
        this.sessionEnabled = this.agent.getAgentState().isSessionEnabled();
    }

    public final PBSDKTransfer.UploadData.Builder buildUploadData(boolean needImage, boolean needFrameRate) {
        lock.lock();
        if (AgentState.debugEnabled) {
            logger.info(
                    "****************************************************************************");
            logger.info(
                    "************************** print UploadData infos **************************");
            logger.info(
                    "****************************************************************************");
        }

        PBSDKTransfer.UploadData.Builder uploadDataBuilder = PBSDKTransfer.UploadData.newBuilder();
        // With no agent yet, the agent is fetched for the next call and a builder with nothing set
        // is returned.
        if (this.agent == null) {
            this.agent = Agent.getImpl();
        } else {
            try {
                PBSDKData.CrashLog.Builder crashLogBuilder = CrashLogCollector.buildCrashLog();
                if (crashLogBuilder != null) {
                    // Crash info is set only when the collector returns a log.
                    uploadDataBuilder.setCrashInfos(crashLogBuilder);
                }
                uploadDataBuilder.setStatmainid("");
                // Monitor time counts from the harvest timer's start, while the drift check below
                // uses the agent's start times.
                long monitorTimeMillis = SystemClock.uptimeMillis()
                        - this.agentConfig.getHarvestTimer().getStartUptimeMs();
                logger.debug("monitorTimeMsFromClient 00 : " + monitorTimeMillis);
                long monitorTimeMsFromClient = SystemClock.uptimeMillis()
                        - AgentState.getInstance().getStartUptimeMs();
                long deviceActivateTimeMs = SystemClock.elapsedRealtime()
                        - AgentState.getInstance().getStartElapsedRealtimeMs();
                // Time spent in deep sleep is counted by elapsedRealtime but not by uptimeMillis
                long driftMs = deviceActivateTimeMs - monitorTimeMsFromClient;
                // Example: a harvest monitor time of 60000, agent uptime of 120000 and elapsed
                // time of 150000 give a drift of 30000, so 29000 is added for 89000; a drift of
                // 10000 or less changes nothing.
                if (driftMs > 10000L) {
                    monitorTimeMillis += driftMs - 1000L;
                }
                logger.debug("monitorTimeMsFromClient 11 : " + monitorTimeMillis);
                uploadDataBuilder.setMonitorTime(monitorTimeMillis);
                if (AgentState.debugEnabled) {
                    logger.info("statmainid { " + uploadDataBuilder.getStatmainid() + " }");
                    logger.info("monitorTime { " + uploadDataBuilder.getMonitorTime() + " }");
                }

                uploadDataBuilder.setDevInfo(deviceInfo.buildDevInfo());
                // Activity results must be set before interaction data, which reads the activity
                // builder from them.
                uploadDataBuilder.setActivityResults(this.agent.getActivityHarvester().buildActivityResults(needImage));
                if (AgentState.interactEnabled) {
                    uploadDataBuilder.setInteract(InteractCollector.getInstance().buildInteract(
                            uploadDataBuilder.getActivityResultsBuilder().getActivityBuilder(),
                            needFrameRate));
                }

                // When sessions are off, buildSessions() is not called and its buffered entries
                // stay in place.
                if (this.sessionEnabled && this.agentConfig.getSessionConfig().isEnabled()) {
                    ArrayList sessionBuilderList = SessionHarvester.getInstance()
                            .buildSessions();
                    Iterator sessionIterator = sessionBuilderList.iterator();

                    while (sessionIterator.hasNext()) {
                        PBSDKData.Session.Builder sessionBuilder = (PBSDKData.Session.Builder) sessionIterator.next();
                        uploadDataBuilder.addSessions(sessionBuilder);
                    }

                    // Actions share the session switch and receive the same needImage flag as
                    // activity results.
                    List actionBuilderList = ActionCollector.getInstance().buildActionResults(needImage);
                    Iterator actionIterator = actionBuilderList.iterator();

                    while (actionIterator.hasNext()) {
                        PBSDKData.ActionActivityResult.Builder builder = (PBSDKData.ActionActivityResult.Builder) actionIterator
                                .next();
                        uploadDataBuilder.addActionActivityResult(builder);
                    }
                }

                // Network results are added whatever the session settings.
                ArrayList netBuilderList = NetResultCollector.getInstance().buildNetResults();
                Iterator netIterator = netBuilderList.iterator();

                while (netIterator.hasNext()) {
                    PBSDKData.NetResult.Builder netResultBuilder = (PBSDKData.NetResult.Builder) netIterator.next();
                    uploadDataBuilder.addNetResults(netResultBuilder);
                }
            } catch (Exception e) {
                // Any failure leaves whatever was set so far in the returned builder.
                logger.error("BRSDK-UD", e);
            } finally {
                lock.unlock();
            }
        }

        return uploadDataBuilder;
    }
}
