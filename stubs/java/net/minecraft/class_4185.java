// Stand-in for the game's plain push button (the pause menu's buttons).
package net.minecraft;

public class class_4185 extends class_339 {
    private final Runnable onPress;

    public class_4185(int x, int y, int width, int height, class_2561 message, Runnable onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        onPress.run();
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (!field_22763 || !method_25370() || (key.comp_4795() != 257 && key.comp_4795() != 32)) return false;
        onPress.run();
        return true;
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        // The game draws a textured sprite; this stub fills a flat grey box and outlines it white
        // under the mouse.
        g.method_25294(x, y, x + method_25368(), y + method_25364(), field_22763 ? 0xFF6F6F6F : 0xFF3A3A3A);
        g.method_73198(x, y, method_25368(), method_25364(), isMouseOver(mouseX, mouseY) ? 0xFFFFFFFF : 0xFF000000);
        class_327 font = class_310.method_1551().field_1772;
        g.method_51439(font, method_25369(), x + (method_25368() - font.method_27525(method_25369())) / 2,
                y + (method_25364() - 8) / 2, 0xFFFFFFFF, true);
    }

    @Override
    protected void method_47399(class_6382 output) {
        method_37021(output);
    }
}
