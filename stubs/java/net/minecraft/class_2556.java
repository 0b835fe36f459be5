// Stand-in for a chat message type: player chat is shown as "<name> message".
package net.minecraft;

import java.util.Optional;

public final class class_2556 {
    public static final class_2556 CHAT = new class_2556();

    public class_2561 decorate(class_2561 name, class_2561 content) {
        return class_2561.method_43470("<").method_10852(name).method_27693("> ").method_10852(content);
    }

    public record class_7602(class_2556 comp_919, class_2561 comp_920, Optional<class_2561> comp_921) {
    }
}
