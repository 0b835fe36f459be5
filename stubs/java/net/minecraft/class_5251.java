// Stand-in for the game's text colour. Written from the mod's callers.
package net.minecraft;

public record class_5251(int rgb) {

    public int method_27716() {
        return rgb;
    }
}
