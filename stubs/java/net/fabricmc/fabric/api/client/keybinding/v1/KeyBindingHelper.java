// Stand-in for the loader API library's key-binding registration.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 key) {
        REGISTERED.add(key);
        return key;
    }

    /**
     * Fabric's real KeyBindingHelper has no such list accessor.
     */
    public static List<class_304> registered() {
        return REGISTERED;
    }
}
