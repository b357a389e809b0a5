/*
 * Buffers session markers and custom events in two synchronized lists, stamping each with its call
 * time in microseconds since the agent started, and turns them into Session builders on demand.
 * buildSessions() works from snapshots, attaches fresh device state to every builder, removes the
 * built entries and adds their number to a counter persisted in SharedPreferences.
 * HarvestConfig.getPreferences() must already return preferences when this class loads, because
 * the static fields take an editor from it at that point.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.content.SharedPreferences;
import android.os.SystemClock;

import welvilio.log.Logger;
import welvilio.log.LoggerFactory;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentState;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionHarvester {
    private static SharedPreferences preferences = HarvestConfig.getPreferences();
    private static SharedPreferences.Editor preferencesEditor = preferences.edit();
    private static SessionHarvester instance;
    private Logger logger = LoggerFactory.getLogger();
    private List sessions;
    private List events;

    private SessionHarvester() {
        sessions = Collections.synchronizedList(new ArrayList());
        events = Collections.synchronizedList(new ArrayList());
    }

    public static synchronized SessionHarvester getInstance() {
        if (instance == null) {
            instance = new SessionHarvester();
        }

        return instance;
    }

    public final void addSession(String id, String name) {
        // A null or empty id or name becomes an empty string, so sessions are never dropped.
        if (id == null || id.length() <= 0) {
            id = "";
        }

        if (name == null || name.length() <= 0) {
            name = "";
        }

        SessionEntry entry = new SessionEntry();
        entry.sessionId = id;
        entry.sessionName = name;
        // Example: an agent start uptime of 2000 and a current uptime of 2500 give 500000.
        entry.callTimeUs = (SystemClock.uptimeMillis() - AgentState.getInstance().getStartUptimeMs())
                * 1000L;
        sessions.add(entry);
    }

    public final void addEvent(String id, String name, Map params) {
        // Events without an id are ignored; a null name is kept and turned into an empty string
        // when the event is built.
        if (id != null && id.length() > 0) {
            SessionEntry entry = new SessionEntry();
            entry.sessionId = id;
            entry.sessionName = name;
            entry.kv = params;
            entry.callTimeUs = (SystemClock.uptimeMillis()
                    - Agent.getImpl().getAgentState().getStartUptimeMs()) * 1000L;
            events.add(entry);
        }
    }

    public final ArrayList buildSessions() {
        ArrayList sessionsList = new ArrayList();
        // Copying first lets adders keep appending while builders are made; the snapshot size
        // later marks what to remove.
        List sessionSnapshot = new ArrayList(sessions);
        Iterator iterator = sessionSnapshot.iterator();

        PBSDKData.Session.Builder builder;
        while (iterator.hasNext()) {
            SessionEntry sessionEntry = (SessionEntry) iterator.next();
            builder = PBSDKData.Session.newBuilder();
            builder.setSessionId(sessionEntry.sessionId);
            builder.setSessionName(sessionEntry.sessionName);
            builder.setCallTimeUs(sessionEntry.callTimeUs);
            // Each builder gets the device state at the moment of building, not at the moment of
            // the call.
            builder.setDeviceStateInfo(DeviceStateCollector.getInstance().buildDeviceStateInfo());
            sessionsList.add(builder);
            if (AgentState.debugEnabled) {
                logger.info("Session { id='" + builder.getSessionId() + "' name='"
                        + builder.getSessionName() + "' time='" + builder.getCallTimeUs() + "' }");
            }
        }

        List eventSnapshot = new ArrayList(events);
        iterator = eventSnapshot.iterator();

        while (iterator.hasNext()) {
            SessionEntry eventEntry = (SessionEntry) iterator.next();
            PBSDKData.Session.Builder eventBuilder = PBSDKData.Session.newBuilder();
            eventBuilder.setSessionId(eventEntry.sessionId);
            eventBuilder.setSessionName(eventEntry.sessionName == null ? "" : eventEntry.sessionName);
            eventBuilder.setCallTimeUs(eventEntry.callTimeUs);
            Map kv = eventEntry.kv;
            JSONObject object = new JSONObject();
            // A null params map gives an empty JSON object.
            Iterator entryIterator = kv == null ? Collections.EMPTY_MAP.entrySet().iterator()
                    : kv.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                // Strings and numbers go in unchanged, and anything else, such as a Boolean or a
                // list, is stored as its toString() text; null values stay null, and org.json's
                // put then removes the key, so they do not appear.
                if (value != null && !(value instanceof String) && !(value instanceof Number)) {
                    value = value.toString();
                }

                try {
                    object.put(key, value);
                } catch (JSONException jsonException) {
                    logger.error("event param error", jsonException);
                    jsonException.printStackTrace();
                }
            }

            eventBuilder.setKv(object.toString());
            eventBuilder.setDeviceStateInfo(DeviceStateCollector.getInstance().buildDeviceStateInfo());
            sessionsList.add(eventBuilder);
            if (AgentState.debugEnabled) {
                logger.info("Session { id='" + eventBuilder.getSessionId() + "' name='"
                        + eventBuilder.getSessionName() + "' kv='" + eventBuilder.getKv()
                        + "'time='" + eventBuilder.getCallTimeUs() + "' }");
            }
        }

        // The built entries are removed from both buffers so the next call carries only new entries.
        synchronized (events) {
            // Entries appended during building sit after the snapshot and survive: a snapshot of 3
            // with 2 new adds leaves those 2.
            events.subList(0, eventSnapshot.size()).clear();
        }
        synchronized (sessions) {
            sessions.subList(0, sessionSnapshot.size()).clear();
        }
        // Example: a stored count of 5 and 3 built builders store 8; commit() writes synchronously
        // before returning.
        int count = preferences.getInt("welvilio_agent_count", 0);
        preferencesEditor.putInt("welvilio_agent_count", count + sessionsList.size());
        preferencesEditor.commit();
        return sessionsList;
    }
}
