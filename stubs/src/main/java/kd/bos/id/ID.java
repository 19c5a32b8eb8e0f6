package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for the platform's kd.bos.id.ID: unique positive long ids (time-seeded sequence). */
public final class ID {

    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() << 20);

    private ID() {
    }

    public static long genLongId() {
        return SEQ.incrementAndGet();
    }
}
