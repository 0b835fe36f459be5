/*
 * Computes a square button rectangle next to an exit button. It tries fixed candidate positions in
 * order and returns the first that stays at least 4 pixels inside the screen and overlaps no
 * occupied rectangle.
 */
package de.sytemex.gui.management;

import java.util.List;

/**
 * Places the pause-menu shortcut beside the exit button without overlapping
 * any other occupied area.
 */
public final class PauseShortcutLayout {
    private PauseShortcutLayout() {}

    public static UiRect place(UiRect exit, int sw, int sh, List<UiRect> occupied) {
        // The side is the exit height clamped to 12 through 20, vertically centred on the exit. A
        // height of 24 gives side 20 at exit.y + 2.
        int s = Math.min(20, Math.max(12, exit.height()));
        int y = exit.y() + (exit.height() - s) / 2;
        // Gaps of 4, 28 and 52 are tried in turn, each first to the right of the exit and then to
        // the left.
        for (int gap = 4; gap <= 52; gap += 24) {
            for (int x : new int[]{exit.right() + gap, exit.x() - gap - s}) {
                UiRect candidate = new UiRect(x, y, s, s);
                if (free(candidate, sw, sh, occupied)) return candidate;
            }
        }
        // Next come positions directly below and then above, 4 pixels away, right-aligned with the
        // exit but clamped into the screen.
        for (int dy : new int[]{exit.height() + 4, -s - 4}) {
            UiRect candidate = new UiRect(Math.max(4, Math.min(exit.right() - s, sw - s - 4)),
                    exit.y() + dy, s, s);
            if (free(candidate, sw, sh, occupied)) return candidate;
        }
        // A zero-size rectangle at the origin signals that no free position was found.
        return new UiRect(0, 0, 0, 0);
    }

    private static boolean free(UiRect candidate, int sw, int sh, List<UiRect> occupied) {
        if (candidate.x() < 4 || candidate.y() < 4
                || candidate.right() > sw - 4 || candidate.bottom() > sh - 4) return false;
        for (UiRect rect : occupied) if (candidate.intersects(rect)) return false;
        return true;
    }
}
