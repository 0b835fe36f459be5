package de.sytemex.util;

import java.util.Objects;
import java.util.function.LongSupplier;

/** Restarts a hover timer when the pointer moves to a different logical target. */
public final class HoverDelay {
    private final long delayNanos; private final LongSupplier clock;
    private String key = ""; private long started;

    public HoverDelay(long delayMillis) { this(delayMillis, System::nanoTime); }
    public HoverDelay(long delayMillis, LongSupplier clock) {
        if (delayMillis < 0) throw new IllegalArgumentException("Negative hover delay");
        // multiplyExact throws on overflow instead of wrapping to a wrong delay.
        delayNanos = Math.multiplyExact(delayMillis, 1_000_000L); this.clock = Objects.requireNonNull(clock);
    }

    /** Null and empty represent "no target" and clear the timer instead of storing an ambiguous identity. */
    public void update(String candidate) {
        // Repeating the same key keeps the original start time, so continuous updates do not
        // postpone readiness.
        if (candidate == null || candidate.isEmpty()) reset();
        else if (!candidate.equals(key)) { key = candidate; started = clock.getAsLong(); }
    }

    /**
     * An empty key is never ready. The difference of clock readings is used, so only elapsed time
     * matters.
     */
    public boolean isReady() { return !key.isEmpty() && clock.getAsLong() - started >= delayNanos; }
    public boolean ready(String candidate) { update(candidate); return isReady(); }
    public void reset() { key = ""; started = 0; }
}
