package de.sytemex.storage;

import java.util.ArrayDeque;
import java.util.Deque;

/** Bounded undo stack of serialized states; the oldest step is dropped beyond the capacity. */
public final class SnapshotHistory {
    private final int capacity;
    private final Deque<String> steps = new ArrayDeque<>();

    public SnapshotHistory(int capacity) {
        this.capacity = capacity;
    }

    /** Keeps the state from before a change; a change that left the state equal is no step. */
    public void record(String before, String after) {
        if (before.equals(after)) return;
        steps.push(before);
        if (steps.size() > capacity) steps.removeLast();
    }

    /** The most recent earlier state, or null when there is none. */
    public String take() { return steps.poll(); }

    public boolean canUndo() { return !steps.isEmpty(); }

    public void clear() { steps.clear(); }
}
