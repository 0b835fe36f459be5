// Stand-in for a player's skin textures: the body texture.
package net.minecraft;

public record class_8685(Asset comp_1626) {

    public record Asset(class_2960 comp_3627) {
    }
}
