// Stand-in for the game's text component (interface). Written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public interface class_2561 {

    /** What a component holds of its own, before its siblings. */
    interface Content {
        String text();
    }

    /** Receives each literal segment with its effective style; a non-empty result stops the walk. */
    @FunctionalInterface
    interface StyledVisitor<T> {
        Optional<T> accept(class_2583 style, String text);
    }

    record Literal(String text) implements Content {
    }

    static class_5250 method_43470(String text) {
        return new class_5250(new Literal(text));
    }

    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key, new Object[0]));
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, args));
    }

    static class_5250 method_43473() {
        return method_43470("");
    }

    Content method_10851();

    class_2583 method_10866();

    List<class_2561> method_10855();

    class_5250 method_27661();

    /** Own text, then every sibling's, depth first. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        method_27658((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, class_2583.field_24360);
        return out.toString();
    }

    default <T> Optional<T> method_27658(StyledVisitor<T> visitor, class_2583 base) {
        class_2583 style = method_10866().withParent(base);
        Optional<T> result = visitor.accept(style, method_10851().text());
        for (class_2561 sibling : method_10855()) {
            if (result.isPresent()) break;
            result = sibling.method_27658(visitor, style);
        }
        return result;
    }

    /** One part per literal segment, each with its effective style. */
    default List<class_2561> method_44746() {
        List<class_2561> parts = new ArrayList<>();
        method_27658((style, text) -> {
            parts.add(method_43470(text).method_10862(style));
            return Optional.empty();
        }, class_2583.field_24360);
        return parts;
    }

    /** The component as a run of styled code points, as the game lays out a line. */
    default class_5481 ordered() {
        return sink -> {
            int[] index = {0};
            return method_27658((style, text) -> {
                for (int cp : text.codePoints().toArray()) {
                    if (!sink.accept(index[0]++, style, cp)) return Optional.of(Boolean.FALSE);
                }
                return Optional.empty();
            }, class_2583.field_24360).isEmpty();
        };
    }
}
