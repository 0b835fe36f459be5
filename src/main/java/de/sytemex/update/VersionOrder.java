/*
 * Parses loosely written version strings into numeric release parts, pre-release identifiers and a
 * text fallback. That one parse builds both a canonical text form and an ordering of two versions.
 * Null input, letter case, a leading v, build metadata after + and a channel name written before
 * the number are all tolerated.
 */
package de.sytemex.update;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Semantic comparison with support for pre-release labels before a final release. */
public final class VersionOrder {
    /**
     * Matches a channel name written before the number, as in "Beta 0.91", so it can be moved
     * behind the release numbers.
     */
    private static final Pattern PREFIX_CHANNEL = Pattern.compile("^(alpha|beta|rc)[\\s_-]*(?=\\d)");
    private static final Pattern RELEASE = Pattern.compile("^(\\d+(?:\\.\\d+)*)(.*)$");
    private static final Pattern COMPACT_CHANNEL = Pattern.compile("^(alpha|beta|rc)(\\d+)(.*)$");

    private VersionOrder() {
    }

    public static String normalize(String raw) {
        Version version = parse(raw);
        if (version.release().isEmpty()) {
            // Strings without leading digits keep their lowercased, trimmed text as their only
            // form.
            return version.fallback();
        }
        String core = String.join(".", version.release().stream().map(BigInteger::toString).toList());
        return version.prerelease().isEmpty() ? core : core + "-" + String.join(".", version.prerelease());
    }

    /** @return negative when left is older than right, zero when equal and positive otherwise. */
    public static int compare(String left, String right) {
        Version av = parse(left);
        Version bv = parse(right);
        List<BigInteger> a = av.release();
        List<BigInteger> b = bv.release();
        if (a.isEmpty() || b.isEmpty()) {
            // A string with release numbers is always newer than one without, and two strings
            // without numbers compare as plain text.
            if (a.isEmpty() != b.isEmpty()) {
                return a.isEmpty() ? -1 : 1;
            }
            return av.fallback().compareTo(bv.fallback());
        }

        int count = Math.max(a.size(), b.size());
        for (int i = 0; i < count; i++) {
            // Missing parts count as zero, so 1.2 and 1.2.0 are equal.
            BigInteger an = i < a.size() ? a.get(i) : BigInteger.ZERO;
            BigInteger bn = i < b.size() ? b.get(i) : BigInteger.ZERO;
            int difference = an.compareTo(bn);
            if (difference != 0) {
                return difference;
            }
        }

        List<String> ap = av.prerelease();
        List<String> bp = bv.prerelease();
        if (ap.isEmpty() || bp.isEmpty()) {
            // A final release beats any pre-release of the same numbers, so 1.0 is newer than
            // 1.0-beta.
            return ap.isEmpty() == bp.isEmpty() ? 0 : ap.isEmpty() ? 1 : -1;
        }

        for (int i = 0; i < Math.min(ap.size(), bp.size()); i++) {
            String ai = ap.get(i);
            String bi = bp.get(i);
            boolean aNumeric = numeric(ai);
            boolean bNumeric = numeric(bi);
            // Numeric identifiers compare by value and sort before text ones. Two text identifiers
            // compare lexically, so alpha sorts before beta, which sorts before rc.
            int difference = aNumeric && bNumeric ? new BigInteger(ai).compareTo(new BigInteger(bi))
                    : aNumeric != bNumeric ? (aNumeric ? -1 : 1) : ai.compareTo(bi);
            if (difference != 0) {
                return difference;
            }
        }
        // When one list is a prefix of the other, the longer one is newer: 1.0-rc.1 beats 1.0-rc.
        return Integer.compare(ap.size(), bp.size());
    }

    private static Version parse(String raw) {
        String value = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        int metadataStart = value.indexOf('+');
        if (metadataStart >= 0) {
            value = value.substring(0, metadataStart).stripTrailing();
        }
        if (value.matches("^v\\d.*")) {
            value = value.substring(1);
        }

        String prefix = "";
        Matcher channel = PREFIX_CHANNEL.matcher(value);
        if (channel.find()) {
            prefix = channel.group(1);
            value = value.substring(channel.end());
        }

        Matcher release = RELEASE.matcher(value);
        if (!release.matches()) {
            return new Version(List.of(), List.of(), value);
        }
        List<BigInteger> numbers = new ArrayList<>();
        for (String number : release.group(1).split("\\.")) {
            numbers.add(new BigInteger(number));
        }
        // Trailing zero parts are dropped while keeping at least one, so normalize gives 1.2 for
        // 1.2.0 and 0 for 0.0.
        while (numbers.size() > 1 && numbers.get(numbers.size() - 1).signum() == 0) {
            numbers.remove(numbers.size() - 1);
        }

        String suffix = release.group(2).replaceFirst("^[\\s._-]+", "");
        if (!prefix.isEmpty()) {
            // For "Beta 0.91" the value is 0.91 and the prefix is beta, giving pre-release beta,
            // the same parse as 0.91-beta.
            suffix = prefix + (suffix.isEmpty() ? "" : "." + suffix);
        }
        Matcher compact = COMPACT_CHANNEL.matcher(suffix);
        if (compact.matches()) {
            // Splits a channel glued to its number, so rc1 becomes rc.1 and compares numerically
            // against rc.2.
            suffix = compact.group(1) + "." + compact.group(2) + compact.group(3);
        }

        List<String> prerelease = new ArrayList<>();
        for (String identifier : suffix.split("[\\s._-]+")) {
            if (!identifier.isEmpty()) {
                // Numeric identifiers lose leading zeros, so rc.01 and rc.1 normalize alike.
                prerelease.add(numeric(identifier) ? new BigInteger(identifier).toString() : identifier);
            }
        }
        return new Version(List.copyOf(numbers), List.copyOf(prerelease), "");
    }

    private static boolean numeric(String value) {
        return !value.isEmpty() && value.chars().allMatch(ch -> ch >= '0' && ch <= '9');
    }

    private record Version(List<BigInteger> release, List<String> prerelease, String fallback) {
    }
}
