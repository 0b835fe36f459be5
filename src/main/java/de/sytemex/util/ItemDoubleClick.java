package de.sytemex.util;

/** Pure identity/time/drift gesture detector for list rows; all targets and clocks are injected. */
public final class ItemDoubleClick {
    public static final long INTERVAL_NS = 300_000_000L;
    private static final double MAX_DRIFT = 6D;
    private String key; private long when; private double x, y;

    /** Returns true only for the second click of the same valid target, inside the interval and drift radius. */
    public boolean click(String identity, double mouseX, double mouseY, long now) {
        // Invalid input also forgets a pending first click.
        if (identity == null || identity.isBlank() || !Double.isFinite(mouseX) || !Double.isFinite(mouseY)) {
            reset(); return false;
        }
        // A negative elapsed time is rejected. Drift is checked per axis, so the allowed area is a
        // 12×12 square.
        boolean twice = identity.equals(key) && now - when >= 0 && now - when <= INTERVAL_NS
                && Math.abs(mouseX - x) <= MAX_DRIFT && Math.abs(mouseY - y) <= MAX_DRIFT;
        // Clearing after a double click makes a third click start a new pair instead of firing
        // again.
        if (twice) reset();
        else { key = identity; x = mouseX; y = mouseY; when = now; }
        return twice;
    }
    public void reset() { key = null; }
}
