// Stand-in for the game's render pipelines (only the one the mod passes to texture blits).
package net.minecraft;

public final class class_10799 {

    public record Pipeline(String name) {
    }

    public static final Pipeline field_56883 = new Pipeline("gui_textured");

    private class_10799() {
    }
}
