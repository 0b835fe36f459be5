// Stand-in for a key binding: a key code and a queue of presses.
package net.minecraft;

public class class_304 {
    private final int code;
    private int presses;

    public class_304(String translationKey, int code, class_11900 category) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    public void press() {
        presses++;
    }

    /** Takes one queued press. */
    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    public record class_11900(String id) {
        public static final class_11900 field_62556 = new class_11900("misc");
    }
}
