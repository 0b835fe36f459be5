// Stand-in for the game's immutable text style. Written from the mod's callers.
package net.minecraft;

/** Unset fields (null) take the parent's value when a component is walked. */
public record class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined,
                         Boolean strikethrough, Boolean obfuscated, String insertion, class_11719 font) {

    /**
     * Only these eight fields are kept, so this stub's styles carry no click event or hover event,
     * which the game's text style also holds and passes from parent to child.
     */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null);

    public class_5251 method_10973() {
        return color;
    }

    public String method_10955() {
        return insertion;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(new class_5251(rgb & 0xFFFFFF), bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public class_2583 method_10975(String insertion) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public class_2583 method_27704(class_11719 font) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public class_2583 method_10982(boolean value) {
        return new class_2583(color, value, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public class_2583 method_10978(boolean value) {
        return new class_2583(color, bold, value, underlined, strikethrough, obfuscated, insertion, font);
    }

    public class_2583 method_30938(boolean value) {
        return new class_2583(color, bold, italic, value, strikethrough, obfuscated, insertion, font);
    }

    public class_2583 method_36140(boolean value) {
        return new class_2583(color, bold, italic, underlined, value, obfuscated, insertion, font);
    }

    public class_2583 method_36141(boolean value) {
        return new class_2583(color, bold, italic, underlined, strikethrough, value, insertion, font);
    }

    /** This style over a parent: every field left unset here comes from the parent. */
    public class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                insertion != null ? insertion : parent.insertion, font != null ? font : parent.font);
    }
}
