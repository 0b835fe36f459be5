/*
 * Re-splits the layout's search and filter row into a 28px sort button at the right end, a group
 * field 6px left of it, and a search field filling the remaining space.
 */
package de.sytemex.gui.management;

public record ManagementToolbar(UiRect search, UiRect group, UiRect sort) {
    public static ManagementToolbar in(ManagementLayout layout) {
        int x = layout.search().x(), y = layout.search().y(), right = layout.filter().right();
        UiRect sort = new UiRect(right - 28, y, 28, 22);
        int groupW = Math.min(layout.filter().width(), Math.max(96, (right - x) / 3));
        UiRect group = new UiRect(sort.x() - 6 - groupW, y, groupW, 22);
        UiRect search = new UiRect(x, y, Math.max(1, group.x() - x - 8), 22);
        return new ManagementToolbar(search, group, sort);
    }
}
