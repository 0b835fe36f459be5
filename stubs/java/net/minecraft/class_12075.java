// Stand-in for the camera render state (passed through only).
package net.minecraft;

public final class class_12075 {
}
