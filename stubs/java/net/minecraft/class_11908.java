// Stand-in for the game's key press event.
package net.minecraft;

public record class_11908(int comp_4795) {
}
