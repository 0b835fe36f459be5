package de.sytemex.gui.management;

/** One-row tag controls with a right-hand picker column on wide panes. */
public record TagFrameLayout(UiRect style, UiRect hex, UiRect swatch, UiRect picker) {
    public static TagFrameLayout in(UiRect row) {
        int gap = 6, pickerW = 94, swatchW = 18;
        // Below 260 the picker is centred 32px below the row top. Otherwise it is a right-hand
        // column, and the controls keep at least 120px.
        boolean stacked = row.width() < 260;
        UiRect picker = new UiRect(
                stacked ? row.x() + Math.max(0, (row.width() - pickerW) / 2) : row.right() - pickerW,
                stacked ? row.y() + 32 : row.y(), pickerW, 76);
        int controlW = stacked ? row.width() : Math.max(120, row.width() - pickerW - 12);
        int available = Math.max(1, controlW - gap * 2 - swatchW);
        // Hex keeps at least 50 when space allows. For a 300-wide row: controls 194, available
        // 164, dropdown 82, hex 82. For available 100: the dropdown of 66 is cut to 50 and hex
        // gets 50.
        int dropdownW = Math.max(66, available / 2);
        if (dropdownW > available - 50) dropdownW = Math.max(50, available - 50);
        int hexW = Math.max(1, available - dropdownW);
        UiRect style = new UiRect(row.x(), row.y(), dropdownW, 24);
        UiRect hex = new UiRect(style.right() + gap, row.y(), hexW, 24);
        UiRect swatch = new UiRect(hex.right() + gap, row.y() + 3, swatchW, 18);
        return new TagFrameLayout(style, hex, swatch, picker);
    }
}
