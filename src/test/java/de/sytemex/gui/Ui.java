package de.sytemex.gui;

import de.sytemex.TestGame;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import standin.GameClient;

/** Finds and drives widgets of the open screen by their label, as a user would. */
final class Ui {
    final GameClient game;

    Ui(GameClient game) {
        this.game = game;
    }

    /** Starts the game on server localhost with these players (the first is you), scanned once. */
    static Ui joined(String players) {
        Ui ui = new Ui(TestGame.start());
        ui.game.run("join localhost " + players);
        ui.game.run("tick 25");
        return ui;
    }

    /** Opens the editor, past the changelog if it shows. */
    void openEditor() {
        if (game.run("key ]").contains("ChangelogScreen")) game.run("press Got it");
    }

    /** Closes every open screen. */
    void closeAll() {
        for (int i = 0; i < 5 && game.client().field_1755 != null; i++) game.run("key escape");
    }

    /** The n-th (from 0) visible widget labelled so. */
    class_339 widget(String label, int n) {
        for (class_364 child : game.client().field_1755.method_25396()) {
            if (child instanceof class_339 w && w.field_22764 && w.method_25369().getString().equals(label) && n-- == 0) return w;
        }
        throw new AssertionError("no widget " + label + "\n" + game.run("screen"));
    }

    /** Scrolls the editor form (y 60 to the window height - 72) until the widget lies inside it. */
    void show(class_339 w) {
        if (w.method_46427() < 64 || w.method_46427() + w.method_25364() > game.client().height - 76) {
            game.run("scroll 400 200 " + -(w.method_46427() - 200) / 22);
        }
    }

    void click(class_339 w) {
        show(w);
        game.run("click " + (w.method_46426() + w.method_25368() / 2) + " " + (w.method_46427() + w.method_25364() / 2));
    }

    void press(String label) {
        click(widget(label, 0));
    }

    /** Replaces the text of the field with this hint. */
    void fill(String field, String text) {
        class_342 box = (class_342) widget(field, 0);
        click(box);
        game.run("key end");
        for (int i = box.method_1882().length(); i > 0; i--) game.run("key backspace");
        game.run("type " + text);
    }

    String value(String field) {
        return ((class_342) widget(field, 0)).method_1882();
    }

    boolean active(String label) {
        return widget(label, 0).field_22763;
    }

    /** Runs the n-th entry of the open popup with the keyboard. */
    void choose(int n) {
        for (int i = 0; i <= n; i++) game.run("key down");
        game.run("key enter");
    }
}
