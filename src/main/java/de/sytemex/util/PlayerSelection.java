package de.sytemex.util;

/** Pure list-selection policy with no Fabric/Minecraft classes. */
public final class PlayerSelection {
    private PlayerSelection() {}

    public record Result(String key, boolean openEditor) {}

    /** A double-click on a non-head row opens the editor; every other click toggles the selection. */
    public static Result click(String selected, String clicked, boolean head, boolean doubled) {
        // A blank target clears the selection.
        if (clicked == null || clicked.isBlank()) return new Result("", false);
        // A double click selects the row and opens its editor.
        if (!head && doubled) return new Result(clicked, true);
        // Clicking the already selected row deselects it.
        return new Result(clicked.equals(selected) ? "" : clicked, false);
    }
}
