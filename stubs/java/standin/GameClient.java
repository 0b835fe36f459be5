// Stand-in game client: starts the stand-in loader (which runs the mod's client entrypoint), then takes
// typed commands, one per line, and prints what the game would show. See README.md for the commands.
package standin;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1007;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1657;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_303;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_7471;
import standin.loader.StandInLoader;

public final class GameClient {
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("escape", 256), Map.entry("enter", 257), Map.entry("tab", 258), Map.entry("backspace", 259),
            Map.entry("delete", 261), Map.entry("right", 262), Map.entry("left", 263), Map.entry("down", 264),
            Map.entry("up", 265), Map.entry("pageup", 266), Map.entry("pagedown", 267), Map.entry("home", 268),
            Map.entry("end", 269), Map.entry("space", 32), Map.entry("kpenter", 335));

    private final class_310 client;
    private final StringBuilder out = new StringBuilder();
    private class_332 frame;
    private double mouseX;
    private double mouseY;

    private GameClient() {
        client = new class_310(Integer.getInteger("standin.width", 640), Integer.getInteger("standin.height", 360));
        client.events = this::println;
        StandInLoader.runClientEntrypoints();
    }

    /** Starts the game with its game dir (config files go to {@code gameDir/config}). */
    public static GameClient start(Path gameDir) {
        System.setProperty("standin.gameDir", gameDir.toString());
        return new GameClient();
    }

    public class_310 client() {
        return client;
    }

    public static void main(String[] args) throws IOException {
        // Printed as UTF-8, as the input is read, whatever the platform charset.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        GameClient game = new GameClient();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("Stand-in game client ready. Type commands (see README), 'quit' to end.");
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) break;
            try {
                System.out.print(game.run(line));
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
            System.out.flush();
        }
        System.exit(0);
    }

    /** Runs one command and returns what it printed. */
    public String run(String line) {
        out.setLength(0);
        // Only the space after the command is taken off, so `type` keeps leading and trailing spaces.
        String[] parts = line.stripLeading().split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        String[] args = rest.isBlank() ? new String[0] : rest.trim().split("\\s+");
        class_437 before = client.field_1755;
        switch (parts[0]) {
            case "", "#" -> { }
            case "join" -> join(args);
            case "leave" -> client.disconnect();
            case "tick" -> tick(args.length > 0 ? Integer.parseInt(args[0]) : 1);
            case "key" -> key(args[0]);
            case "type" -> rest.codePoints().forEach(cp -> { if (screen() != null) screen().charTyped(cp); });
            // The game tells a double click by timing; here only a trailing word double sets it.
            case "click" -> click(num(args[0]), num(args[1]), args.length > 2 && args[2].equals("right") ? 1 : 0, rest.endsWith("double"));
            case "press" -> press(rest.trim());
            case "drag" -> drag(num(args[0]), num(args[1]), num(args[2]), num(args[3]));
            case "move" -> move(num(args[0]), num(args[1]));
            case "scroll" -> scroll(num(args[0]), num(args[1]), (int) num(args[2]));
            case "drop" -> screen().method_29638(List.of(Path.of(rest.trim())));
            case "clipboard" -> {
                if (rest.isEmpty()) println("clipboard: " + client.field_1774.method_1460());
                else client.field_1774.method_1455(rest);
            }
            case "pause" -> client.method_1507(new class_433());
            case "chat" -> chat(args.length > 0 ? args[0] : null, args.length > 0 ? rest.trim().substring(args[0].length()).trim() : "");
            case "tablist" -> client.method_1562().method_2880().forEach(e -> println(drawn(client.tabList.method_1918(e).ordered())));
            case "names" -> names();
            case "screen" -> describe();
            case "shot" -> shot(rest.trim());
            default -> println("unknown command: " + parts[0]);
        }
        render();
        if (client.field_1755 != before) println("[screen] " + name(client.field_1755));
        return out.toString();
    }

    private void println(String text) {
        out.append(text).append('\n');
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }

    private class_437 screen() {
        return client.field_1755;
    }

    private static String name(class_437 screen) {
        return screen == null ? "none" : screen.getClass().getSimpleName();
    }

    /** {@code NAME[=UUID][+CLAN]}: a player, with an offline id unless one is given, and a clan tag after the name. */
    private void join(String[] args) {
        List<class_640> players = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            String[] clan = args[i].split("\\+", 2);
            String[] id = clan[0].split("=", 2);
            UUID uuid = id.length > 1 ? UUID.fromString(id[1])
                    : offlineId(id[0]);
            class_268 team = clan.length > 1 ? new class_268(class_2561.method_43473(), class_2561.method_43470(" [" + clan[1] + "]")) : null;
            players.add(new class_640(new GameProfile(uuid, id[0]), null, team));
        }
        client.join(args[0], players);
        println("joined " + args[0] + " as " + players.get(0).method_2966().name());
    }

    /** The id a server in offline mode gives a player name. */
    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            client.tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void key(String name) {
        int code = KEYS.containsKey(name.toLowerCase()) ? KEYS.get(name.toLowerCase())
                : name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : Integer.parseInt(name);
        for (class_304 binding : KeyBindingHelper.registered()) {
            if (binding.code() == code) binding.press();
        }
        if (screen() != null) screen().method_25404(new class_11908(code));
        // The game runs on: the press is taken by the next tick.
        tick(1);
    }

    private void move(double x, double y) {
        mouseX = client.field_1729.x = x;
        mouseY = client.field_1729.y = y;
        if (screen() != null) screen().method_16014(x, y);
    }

    private void click(double x, double y, int button, boolean doubled) {
        move(x, y);
        screen().method_25402(new class_11909(x, y, button, 0), doubled);
        // The game sends the release when the button comes up; here it comes straight after the
        // press, at the same spot.
        if (screen() != null) screen().method_25406(new class_11909(x, y, button, 0));
    }

    /** Clicks the middle of the first visible widget whose label is the given text. */
    private void press(String label) {
        for (class_364 child : screen().method_25396()) {
            if (child instanceof class_339 w && w.field_22764 && w.method_25369().getString().equals(label)) {
                click(w.method_46426() + w.method_25368() / 2.0, w.method_46427() + w.method_25364() / 2.0, 0, false);
                return;
            }
        }
        println("no widget labelled " + label);
    }

    /** One wheel event per notch, up for a positive count. */
    private void scroll(double x, double y, int notches) {
        move(x, y);
        for (int i = 0; i < Math.abs(notches); i++) screen().method_25401(x, y, 0, Math.signum(notches));
    }

    private void drag(double x1, double y1, double x2, double y2) {
        move(x1, y1);
        screen().method_25402(new class_11909(x1, y1, 0, 0), false);
        // The game sends a drag event for each cursor movement; here the path is always cut into
        // four equal steps.
        for (int step = 1; step <= 4; step++) {
            double x = x1 + (x2 - x1) * step / 4, y = y1 + (y2 - y1) * step / 4;
            screen().method_25403(new class_11909(x, y, 0, 0), x - mouseX, y - mouseY);
            move(x, y);
        }
        screen().method_25406(new class_11909(x2, y2, 0, 0));
    }

    private void chat(String sender, String text) {
        if (sender != null) {
            GameProfile profile = client.players().stream().filter(p -> p.name().equals(sender)).findFirst()
                    .orElseGet(() -> new GameProfile(offlineId(sender), sender));
            client.chatListener.method_45748(new class_7471(class_2561.method_43470(text)), profile,
                    new class_2556.class_7602(class_2556.CHAT, class_2561.method_43470(sender), Optional.empty()));
            println(drawn(client.chat.lines().get(0).comp_896()));
        } else {
            for (class_303.class_7590 line : client.chat.lines()) println(drawn(line.comp_896()));
        }
    }

    /** Every player's display name, and the labels drawn above their head (y offset and text). */
    private void names() {
        for (class_1657 player : client.field_1687.entities) {
            class_2561 name = player.method_5476();
            List<String> labels = new ArrayList<>();
            class_10055 state = new class_10055();
            state.field_53528 = player.id();
            state.displayName = name;
            class_11659 collector = (pose, anchor, y, text, seeThrough, light, distance, camera) -> labels.add(y + " " + drawn(text.ordered()));
            new class_1007().method_4213(state, null, collector, null);
            println(player.method_7334().name() + ": " + drawn(name.ordered()) + " | above: " + String.join(" ; ", labels));
        }
    }

    /** Text as drawn: the plain text, then each run of one colour as {@code "text"#RRGGBB}. */
    private static String drawn(class_5481 text) {
        StringBuilder plain = new StringBuilder(), runs = new StringBuilder(), run = new StringBuilder();
        String[] color = {null};
        text.accept((index, style, cp) -> {
            String c = style.method_10973() == null ? "default" : String.format("#%06X", style.method_10973().method_27716());
            if (!c.equals(color[0]) && run.length() > 0) {
                runs.append(" \"").append(run).append('"').append(color[0]);
                run.setLength(0);
            }
            color[0] = c;
            run.appendCodePoint(cp);
            plain.appendCodePoint(cp);
            return true;
        });
        if (run.length() > 0) runs.append(" \"").append(run).append('"').append(color[0]);
        return plain + "  |" + runs;
    }

    private void render() {
        // Only the open screen is drawn, into a new frame after each command; the game also draws
        // the world and HUD each frame.
        if (screen() == null) {
            frame = null;
            return;
        }
        frame = new class_332(client.width, client.height);
        screen().method_25394(frame, (int) mouseX, (int) mouseY, 0);
        frame.drawTooltip();
    }

    /** The open screen's class and title, its widgets, and every text it drew. */
    private void describe() {
        if (screen() == null) {
            println("screen: none");
            return;
        }
        println("screen: " + name(screen()) + " \"" + screen().title().getString() + "\"");
        for (class_364 child : screen().method_25396()) {
            if (child instanceof class_339 w) {
                println(String.format("  %s \"%s\" %d,%d %dx%d%s%s%s", w.getClass().getSimpleName(), w.method_25369().getString(),
                        w.method_46426(), w.method_46427(), w.method_25368(), w.method_25364(), w.field_22763 ? "" : " inactive",
                        w.field_22764 ? "" : " hidden", w.method_25370() ? " focused" : ""));
            }
        }
        render();
        frame.texts().forEach(t -> println("  text: " + t));
    }

    private void shot(String file) {
        render();
        try {
            ImageIO.write(frame.image(), "png", Path.of(file).toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        println("wrote " + file);
    }
}
