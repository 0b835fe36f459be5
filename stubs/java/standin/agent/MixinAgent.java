// Stand-in for the mod loader's Mixin support: a java agent that applies the mods' mixins with the real Mixin library.
package standin.agent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import standin.loader.StandInLoader;

/**
 * Started with {@code -javaagent:}; adds the mixin configs every fabric.mod.json on the classpath
 * names and mixes each class as it loads.
 */
public final class MixinAgent {

    /**
     * Classes never mixed: the JDK, Mixin, ASM, Google libraries and this agent.
     */
    private static final List<String> SKIPPED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/asm/", "com/google/", "standin/agent/");
    private static final List<String> FAILURES = new CopyOnWriteArrayList<>();

    private MixinAgent() {
    }

    /**
     * One line per class whose transformation threw (the JVM would drop the exception and load
     * the class unmixed) and per error Mixin logged. Empty while every mixin applied.
     */
    public static List<String> failures() {
        return FAILURES;
    }

    public static void premain(String args, Instrumentation instrumentation) {
        // Mixin logs through the global java.util.logging logger. Some faults (a mixin whose
        // superclass is not in the target's hierarchy) are only logged and the mixin is dropped.
        Logger.getGlobal().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.SEVERE) {
                    FAILURES.add("Mixin: " + record.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        for (JsonObject mod : StandInLoader.mods()) {
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.getAsString());
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).start();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || SKIPPED.stream().anyMatch(name::startsWith)) {
                    return null;
                }
                String className = name.replace('/', '.');
                try {
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable e) {
                    System.err.println("Mixin failed on " + className + ":");
                    e.printStackTrace();
                    FAILURES.add(className + ": " + e);
                    return null;
                }
            }
        });
    }
}
