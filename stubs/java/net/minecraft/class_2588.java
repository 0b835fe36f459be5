// Stand-in for the game's translatable text content, resolved through the language files on the classpath.
package net.minecraft;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Objects;

public final class class_2588 implements class_2561.Content {
    private final String key;
    private final Object[] args;

    class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String method_11022() {
        return key;
    }

    @Override
    public String text() {
        String template = standin.Language.get(key);
        if (args.length == 0) return template;
        Object[] plain = Arrays.stream(args).map(a -> a instanceof class_2561 c ? c.getString() : a).toArray();
        try {
            // String.format here accepts any Java conversion such as %d; the game's translatable
            // text reads only %s, numbered %s and %% in its templates.
            return String.format(Locale.ROOT, template, plain);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2588 that && key.equals(that.key) && Arrays.equals(args, that.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, Arrays.hashCode(args));
    }
}
