// Stand-in for the client's play connection: the tab-list entries of the server.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public final class class_634 {
    private final List<class_640> entries;

    public class_634(List<class_640> entries) {
        this.entries = List.copyOf(entries);
    }

    public Collection<class_640> method_2880() {
        return entries;
    }
}
