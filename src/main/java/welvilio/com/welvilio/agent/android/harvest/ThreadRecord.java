package welvilio.com.welvilio.agent.android.harvest;

/**
 * A thread seen by enterMethod. name holds the view type and type holds the level value.
 */
final class ThreadRecord {
    int tid;
    String name;
    int type;
    private long startTimeUs;
    private long endTimeUs;

    ThreadRecord(int tid, String name, int type) {
        this.tid = tid;
        this.name = name;
        this.type = type;
        this.startTimeUs = 0L;
        this.endTimeUs = 0L;
    }
}
