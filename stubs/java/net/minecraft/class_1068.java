// Stand-in for the default skins: one of two, picked by the profile id.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final class_8685 WIDE = skin("wide/steve");
    private static final class_8685 SLIM = skin("slim/alex");

    private class_1068() {
    }

    private static class_8685 skin(String name) {
        return new class_8685(new class_8685.Asset(class_2960.method_60655("minecraft", "textures/entity/player/" + name + ".png")));
    }

    public static class_8685 method_4648(UUID id) {
        return (id.hashCode() & 1) == 0 ? WIDE : SLIM;
    }

    public static class_8685 method_62620() {
        return WIDE;
    }
}
