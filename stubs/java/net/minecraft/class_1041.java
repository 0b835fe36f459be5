// Stand-in for the game window.
package net.minecraft;

public final class class_1041 {
}
