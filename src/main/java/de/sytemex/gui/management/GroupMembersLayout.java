package de.sytemex.gui.management;

/** Group-assignment variant of the shared management geometry. */
public final class GroupMembersLayout {
    private GroupMembersLayout() {}

    /**
     * Uses the detail pane (or the list when there is no detail pane) as the
     * single list area and leaves an empty detail slot.
     */
    public static ManagementLayout create(ManagementLayout base) {
        // Without a detail pane the list itself becomes the single area.
        UiRect detailsOrList = base.details().width() > 0 ? base.details() : base.list();
        // The zero-size slot sits at the area's right edge so the detail rect keeps a valid
        // position.
        UiRect empty = new UiRect(detailsOrList.right(), detailsOrList.y(), 0, 0);
        return new ManagementLayout(base.panel(), base.search(), base.filter(),
                detailsOrList, empty, base.footer(), base.tabsY(),
                base.tabHeight(), base.sectionY(), base.statusY(), 28, base.supported());
    }
}
