/*
 * Each constant pairs a date pattern with a zoned flag, which is true exactly for the patterns
 * ending in the zone letter Z. DAY alone has neither time nor zone.
 */
package jp.co.dalvozo.ui;

/**
 * The precisions Iso8601DateFormat writes and reads. AUTO picks one of the others per date; the
 * rest are tried in declaration order when parsing, finest first.
 */
public enum Precision {
    AUTO("yyyy-MM-dd'T'HH:mm:ss.SSSZ", true),
    MILLISECOND("yyyy-MM-dd'T'HH:mm:ss.SSSZ", true),
    SECOND("yyyy-MM-dd'T'HH:mm:ssZ", true),
    MINUTE("yyyy-MM-dd'T'HH:mmZ", true),
    DAY("yyyy-MM-dd", false);

    final String pattern;
    final boolean zoned;

    Precision(String pattern, boolean zoned) {
        this.pattern = pattern;
        this.zoned = zoned;
    }
}
