package de.sytemex.util;

import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.LongSupplier;

/**
 * Polled, debounced cache for values produced by an asynchronous loader.
 *
 * <p>The loader may complete its future on any thread, but the cache state only changes inside a later
 * {@link #request(String)} call.</p>
 *
 * <p>Several limits are enforced together:</p>
 * <ol>
 *   <li><em>Entry capacity</em>: a hard upper bound on stored entries. The least recently requested non-loading
 *       entry is evicted; if every entry is loading, the request is refused and reported as waiting.</li>
 *   <li><em>In-flight completion</em>: loading futures are checked on every poll, regardless of which key is
 *       requested.</li>
 *   <li><em>Concurrency window</em>: at most {@code maxRequests} loader calls may be live at once. When the window is
 *       full, further requests stay waiting and are tried again on a later poll. Timed-out futures are not
 *       cancelled, so they continue to consume a slot until they complete.</li>
 *   <li><em>Request debounce</em>: an entry must remain requested for a short interval before the loader is called.</li>
 * </ol>
 */
public final class AsyncPreviewCache<V> {
    /** Externally visible preview lifecycle. */
    public enum State { WAITING, LOADING, READY, UNAVAILABLE }

    /// Value snapshot for one poll; keeps future/completion accounting invisible to caller code.
    public record View<V>(State state, Optional<V> value) {}

    /**
     * Per-key poll state. stateSince holds the load start while LOADING and the settle time
     * afterwards, so timeout, ttl and retry are all measured from it.
     */
    private final class Entry {
        // Only modified inside request().
        State state = State.WAITING; Optional<V> value = Optional.empty();
        CompletableFuture<Optional<V>> future; long firstSeen; long lastSeen; long stateSince;
        Entry(long now) { lastSeen = now; firstSeen = now; }
    }
    // Access order puts the least recently requested entry first, which is the one evicted.
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(32, 0.75f, true);
    private final Function<String,CompletableFuture<Optional<V>>> loader; private final LongSupplier clock;
    private final int capacity, maxRequests; private final long debounce, retry, ttl, timeout;

    /**
     * Requires capacity >= maxRequests >= 1. Durations are in milliseconds and are compared
     * against clock readings as nanoseconds.
     */
    public AsyncPreviewCache(int capacity, int maxRequests, long debounceMs, long retryMs, long ttlMs,
            long timeoutMs, Function<String,CompletableFuture<Optional<V>>> loader, LongSupplier clock) {
        // Concurrency is the smaller bound because each concurrent request necessarily occupies one entry slot.
        if (capacity < maxRequests || maxRequests < 1) throw new IllegalArgumentException("Invalid cache limits");
        this.capacity = capacity; this.maxRequests = maxRequests; this.loader = Objects.requireNonNull(loader);
        this.clock = Objects.requireNonNull(clock);
        // Convert milliseconds once to clock nanoseconds for all state transitions.
        this.debounce = debounceMs * 1_000_000L; this.retry = retryMs * 1_000_000L;
        // For example, a debounce of 250 ms becomes 250_000_000 clock units.
        this.ttl = ttlMs * 1_000_000L; this.timeout = timeoutMs * 1_000_000L;
    }

    /// Polls {@code key}, starting (or later retrying) its loader only when policy and capacity permit it.
    public View<V> request(String key) {
        long now = clock.getAsLong(); int active = 0;
        // Settle finished futures and count the loads that are still in flight.
        for (Entry e : entries.values()) {
            // Loads that have timed out but are not done still count toward active, because their
            // future keeps its slot.
            if (e.state == State.LOADING) {
                // A cancelled or exceptional future is treated as unavailable.
                if (e.future.isDone()) { e.value = e.future.isCompletedExceptionally()||e.future.isCancelled()
                        ? Optional.empty() : e.future.getNow(Optional.empty()); e.state = e.value.isPresent() ? State.READY : State.UNAVAILABLE; e.stateSince = now; e.future = null; }
                else active++;
            }
        }
        // get also moves the key to the end of the access order, so every poll counts as use for
        // eviction.
        Entry e = entries.get(key);
        if (e == null) {
            // Evict the least recently requested settled entry; refuse when every slot is loading.
            if (entries.size() >= capacity) { var it = entries.entrySet().iterator();
                while (it.hasNext()) if (it.next().getValue().state != State.LOADING) { it.remove(); break; }
                // Nothing was removed when every stored entry is loading, so this key gets no
                // entry on this poll.
                if (entries.size() >= capacity) return new View<>(State.WAITING, Optional.empty()); }
            e = new Entry(now); entries.put(key, e);
        }
        // A request that was not polled for a while restarts its debounce.
        if (e.state == State.WAITING && now - e.lastSeen > Math.max(1_000_000_000L, debounce * 2)) e.firstSeen = now;
        // This is set after the idle check above, which needs the previous poll time. With a
        // 250 ms debounce that check restarts after a gap over 1 s; with 800 ms, after a gap
        // over 1.6 s.
        e.lastSeen = now;
        // Expired terminal values become WAITING and immediately re-enter the debounce state machine.
        if ((e.state == State.READY && now - e.stateSince >= ttl) || (e.state == State.UNAVAILABLE && now - e.stateSince >= retry)) {
            // Resetting firstSeen makes an expired value wait a full debounce before it is
            // reloaded.
            e.state = State.WAITING; e.firstSeen = now; e.value = Optional.empty(); }
        if (e.state == State.WAITING && now - e.firstSeen >= debounce && active < maxRequests) {
            // The request budget is checked before calling the loader; refused work remains WAITING and is tried later.
            try { e.future = Objects.requireNonNull(loader.apply(key)); e.state = State.LOADING; e.stateSince = now; }
            // Store failure locally instead of letting one bad provider call abort the poll for every cache entry.
            catch (RuntimeException ex) { e.state = State.UNAVAILABLE; e.stateSince = now; }
        }
        // A timed-out load is only reported as UNAVAILABLE. The entry stays LOADING, so a late
        // result still settles it on a later poll.
        if (e.state == State.LOADING && now - e.stateSince >= timeout) return new View<>(State.UNAVAILABLE, e.value);
        return new View<>(e.state, e.value);
    }
    /// Number of currently stored entries.
    public int size() { return entries.size(); }
}
