/*
 * Mutable holder for one buffered session or event; kv is set only for events.
 */
package welvilio.com.welvilio.agent.android.harvest;

import java.util.Map;

final class SessionEntry {
    String sessionId = "";
    String sessionName = "";
    long callTimeUs = 0L;
    Map kv;
}
