package de.sytemex.util;

import java.util.Objects;
import java.util.function.LongSupplier;

/** Pure state holder for the suggestion-flag tooltip: one base key per country-language pair plus a restart timer. */
public final class FlagTooltipState {
    /**
     * Seven seconds of steady hover before the country name appears.
     */
    public static final long DELAY_MILLIS = 7_000;
    private final HoverDelay delay;
    private String key = "", countryName = "";
    public FlagTooltipState() { this(System::nanoTime); }
    public FlagTooltipState(LongSupplier clock) { delay = new HoverDelay(DELAY_MILLIS, Objects.requireNonNull(clock)); }

    /** Tracks the hovered flag; input that is not a flag clears the tooltip. */
    public void update(String emoji, String languageTag) {
        String region = FlagNames.regionCode(emoji);
        if (region.isEmpty()) { reset(); return; }
        String language = languageTag == null ? "de-DE" : languageTag;
        // The language is part of the key, so switching language recomputes the name and restarts
        // the timer.
        String candidate = region + ':' + language;
        // The name is looked up once per key rather than on every update.
        if (!candidate.equals(key)) { key = candidate; countryName = FlagNames.name(emoji, language); }
        delay.update(candidate);
    }

    /**
     * This stays empty until the same key has been hovered for DELAY_MILLIS.
     */
    public String visibleName() { return delay.isReady() ? countryName : ""; }
    public void reset() { delay.reset(); key = ""; countryName = ""; }
}
