/*
 * Holds the timing of one instrumented method call on one thread; the end time starts at zero
 * until exitMethod sets it.
 */
package welvilio.com.welvilio.agent.android.harvest;

final class MethodRecord {
    String name;
    long startTimeUs;
    long endTimeUs;
    int tid;
    String requestUrl;

    MethodRecord(String name, int tid, long startTimeUs, long endTimeUs, String requestUrl) {
        this.tid = tid;
        this.name = name;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = 0L;
        this.requestUrl = requestUrl;
    }
}
