// Stand-in for the game client: current screen, connection, level, player, font, input devices,
// toasts and chat. The stand-in host (standin.GameClient) drives it.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public final class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public class_1657 field_1724;
    public Level field_1687;
    public final class_327 field_1772 = new class_327();
    public final Keyboard field_1774 = new Keyboard();
    public final Mouse field_1729 = new Mouse();
    public final class_303 chat = new class_303();
    public final class_7594 chatListener = new class_7594(this);
    public final class_355 tabList = new class_355();
    /** Where the game reports what a user would see outside screens (toasts, opened folders). */
    public Consumer<String> events = System.out::println;
    public final int width;
    public final int height;
    private final class_1041 window = new class_1041();
    private final class_11786 profiles = new class_11786();
    private class_634 connection;
    private ServerEntry server;

    public class_310(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.init(this, width, height);
    }

    public class_634 method_1562() {
        return connection;
    }

    public ServerEntry method_1558() {
        return server;
    }

    /**
     * Each toast becomes one line written to events, title and description joined by a colon,
     * instead of a toast drawn on screen.
     */
    public Toasts method_1566() {
        return toast -> events.accept("[toast] " + toast.title().getString() + ": " + toast.description().getString());
    }

    /**
     * A new, empty sound manager is made on each call; the game hands back its single client sound
     * manager.
     */
    public SoundManager method_1483() {
        return new SoundManager();
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_11786 method_73362() {
        return profiles;
    }

    /** Connects to a server whose tab list and level hold these players; the first one is you. */
    public void join(String address, List<class_640> players) {
        disconnect();
        server = new ServerEntry(address);
        connection = new class_634(players);
        field_1687 = new Level();
        for (class_640 entry : players) {
            class_1657 player = new class_1657(field_1687.entities.size() + 1, entry.method_2966(), field_1687, entry.method_2955());
            field_1687.entities.add(player);
        }
        field_1724 = field_1687.entities.get(0);
        ClientPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(connection, new PacketSenderStandIn(), this));
    }

    public void disconnect() {
        if (connection == null) return;
        class_634 old = connection;
        connection = null;
        server = null;
        field_1687 = null;
        field_1724 = null;
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(old, this));
    }

    public void tick() {
        // The end-of-tick listeners run before the screen's tick here, while in the game this
        // event fires at the very end of the client tick, after the open screen has ticked.
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
        if (field_1755 != null) field_1755.method_25393();
    }

    public static final class ServerEntry {
        public final String field_3761;

        ServerEntry(String address) {
            this.field_3761 = address;
        }
    }

    private static final class PacketSenderStandIn implements net.fabricmc.fabric.api.networking.v1.PacketSender {
    }

    public static final class Keyboard {
        private String clipboard = "";

        public void method_1455(String text) {
            clipboard = text;
        }

        public String method_1460() {
            return clipboard;
        }
    }

    public final class Mouse {
        public double x;
        public double y;

        /** The cursor is captured while no screen is open. */
        public boolean method_1613() {
            return field_1755 == null;
        }

        public double method_68879(class_1041 window) {
            return x;
        }

        public double method_68883(class_1041 window) {
            return y;
        }
    }

    public static final class SoundManager {
    }

    @FunctionalInterface
    public interface Toasts {
        void method_1999(class_370 toast);
    }

    /** The client's level: the players in it, by entity id and by profile id. */
    public static final class Level {
        public final List<class_1657> entities = new ArrayList<>();

        public class_1297 method_8469(int id) {
            return entities.stream().filter(e -> e.id() == id).findFirst().orElse(null);
        }

        public class_1657 method_18470(UUID id) {
            return entities.stream().filter(e -> e.method_7334().id().equals(id)).findFirst().orElse(null);
        }

        public boolean method_8608() {
            return true;
        }
    }

    /** Not an API of the game: players in the level, with their profiles (used by the host). */
    public List<GameProfile> players() {
        return field_1687 == null ? List.of() : field_1687.entities.stream().map(class_1657::method_7334).toList();
    }
}
