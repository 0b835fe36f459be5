/*
 * Maps a character's index to a gradient position from 0 to 1, grouping characters per colour and
 * shifting the pattern by phase.
 */
package de.sytemex.tag;

public final class GradientPhase {
    private GradientPhase() {
    }

    /**
     * With count 10 and charactersPerColor 2 there are 5 groups, and index 7 falls in group 3.
     * With repeat on, the offset is 0.75, so the cycle is 0.75 and the value is 0.5.
     */
    public static double progress(int index, int count, int charactersPerColor, boolean repeat, boolean reverse, double phase) {
        int size = Math.max(1, count);
        int step = Math.max(1, charactersPerColor);
        int groups = 1 + (size - 1) / step;
        int group = Math.max(0, Math.min(size - 1, index)) / step;
        double span = repeat && groups > 2 ? 1.0D : 0.5D;
        double offset = groups <= 1 ? 0.0D : span * group / (groups - 1.0D);
        double cycle = (offset + phase) % 1.0D;
        if (cycle < 0.0D) {
            cycle += 1.0D;
        }
        // triangle wave: rises 0..1 over the first half of the cycle, falls back over the second
        double value = cycle <= 0.5D ? cycle * 2.0D : (1.0D - cycle) * 2.0D;
        return reverse ? 1.0D - value : value;
    }
}
