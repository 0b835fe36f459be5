// Stand-in for the pose stack (passed through only).
package net.minecraft;

public final class class_4587 {
}
