// Stand-in for the game's ordered (laid out) text: styled code points handed to a sink.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {

    @FunctionalInterface
    interface Sink {
        boolean accept(int index, class_2583 style, int codePoint);
    }

    boolean accept(Sink sink);
}
