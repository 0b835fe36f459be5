// Stand-in for the game's font description: a sprite from an atlas, or a font by id.
package net.minecraft;

public interface class_11719 {

    record class_11720(class_2960 atlas, class_2960 sprite) implements class_11719 {
    }

    record class_11721(class_2960 id) implements class_11719 {
    }
}
