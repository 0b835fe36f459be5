// Stand-in for the game's utilities: the operating-system helper reports the folder it was asked to open.
package net.minecraft;

import java.nio.file.Path;

public final class class_156 {
    private static final OperatingSystem OS = new OperatingSystem();

    private class_156() {
    }

    public static OperatingSystem method_668() {
        return OS;
    }

    public static final class OperatingSystem {
        public void method_60932(Path path) {
            class_310.method_1551().events.accept("[os] open " + path.toAbsolutePath());
        }
    }
}
