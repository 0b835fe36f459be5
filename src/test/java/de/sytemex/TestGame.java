package de.sytemex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import standin.GameClient;

/**
 * The stand-in game for tests: one per test class (each class runs in its own JVM, since the mod keeps
 * its config paths in statics), in a fresh game dir. {@link #restart} plays a later game start.
 */
public final class TestGame {
    private static Path gameDir;

    private TestGame() {
    }

    public static GameClient start() {
        try {
            gameDir = Files.createTempDirectory("custom-tags-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return GameClient.start(gameDir);
    }

    public static Path config(String file) {
        return gameDir.resolve("config").resolve(file);
    }

    /** Runs the commands in a new game (a second JVM) on the same game dir and returns what it printed. */
    public static String restart(String... commands) {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent")).toList());
        command.addAll(System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("customtags.")).map(k -> "-D" + k + "=" + System.getProperty(k)).toList());
        command.addAll(List.of("-Dstandin.gameDir=" + gameDir, "-cp", System.getProperty("java.class.path"), GameClient.class.getName()));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().write((String.join("\n", commands) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().close();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            return out;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
