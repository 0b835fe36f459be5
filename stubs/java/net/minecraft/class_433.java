// Stand-in for the game's pause menu: back to game, options and the disconnect button (field_40792).
package net.minecraft;

public class class_433 extends class_437 {
    private class_4185 field_40792;

    public class_433() {
        super(class_2561.method_43471("menu.game"));
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 102, y = field_22790 / 4 + 8;
        method_37063(new class_4185(x, y, 204, 20, class_2561.method_43471("menu.returnToGame"), () -> field_22787.method_1507(null)));
        // In the game this button opens the options screen; here its action is empty.
        method_37063(new class_4185(x, y + 24, 204, 20, class_2561.method_43471("menu.options"), () -> { }));
        field_40792 = method_37063(new class_4185(x, y + 48, 204, 20, class_2561.method_43471("menu.disconnect"), () -> {
            field_22787.disconnect();
            field_22787.method_1507(null);
        }));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public void method_25393() {
        super.method_25393();
    }
}
