// Stand-in for a system toast: a title and a description.
package net.minecraft;

public record class_370(class_2561 title, class_2561 description) {

    public static class_370 method_29047(class_310 client, class_9037 kind, class_2561 title, class_2561 description) {
        return new class_370(title, description);
    }

    public static final class class_9037 {
        public class_9037(long displayMillis) {
        }
    }
}
