// Stand-in for the chat HUD: the visible lines, newest first, each laid out as ordered text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_303 {
    private final List<class_7590> lines = new ArrayList<>();

    public void add(class_2561 message) {
        lines.add(0, new class_7590(message.ordered()));
    }

    public List<class_7590> lines() {
        return lines;
    }

    public record class_7590(class_5481 comp_896) {
    }
}
