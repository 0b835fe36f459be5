// Stand-in for an entity: only its id.
package net.minecraft;

public class class_1297 {
    private final int id;

    public class_1297(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }
}
