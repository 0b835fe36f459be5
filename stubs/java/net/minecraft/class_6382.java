// Stand-in for the game's narration output (nothing is narrated here).
package net.minecraft;

public interface class_6382 {
}
