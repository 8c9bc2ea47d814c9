package jp.co.dalvozo.ui;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * {@link java.text.DateFormat} for ISO 8601 representation of {@link java.util.Date} instances.
 * 
 * <p>When {@link #parse(String, ParsePosition)} is used with {@link Precision#AUTO}, every other
 * precision is tried in turn. A "Z" suffix is accepted as UTC.</p>
 */
public class Iso8601DateFormat extends SimpleDateFormat {
    
    private final Precision precision;
    
    /**
     * Instantiates a new ISO 8601 format object with automatic handling mode.
     * 
     * @see #Iso8601DateFormat(Precision)
     */
    public Iso8601DateFormat() {
        this(Precision.AUTO);
    }
    
    /**
     * Instantiates a new ISO 8601 format object with specified precision.
     * 
     * @param precision to handle
     * @see Precision
     */
    public Iso8601DateFormat(Precision precision) {
        super(precision.pattern);
        
        this.precision = precision;
    }
    
    /**
     * Turns the offset into the form the Z pattern letter parses: "Z" becomes "+0000" and "+09:00"
     * becomes "+0900". A string without a Z suffix needs at least three characters.
     */
    private String normalizeOffset(String date) {
        int length = date.length();
        
        // ISO 8601 UTC representation handling
        if (date.endsWith("Z"))
            date = date.substring(0, --length) + "+0000";
        
        // offset written with a colon, e.g. +09:00
        else if (date.charAt(length - 3) == ':')
            date = date.substring(0, length - 3) + date.substring(length - 2);
        
        return date;
    }
    
    /**
     * Tries every precision except AUTO in declaration order and returns the first non-null
     * result. The pattern is left at the last precision tried.
     */
    private Date parseAnyPrecision(String date, ParsePosition pos) {
        for (Precision prec: Precision.values()) {
            if (prec == Precision.AUTO)
                continue;
            
            setPrecision(prec);
            
            Date res = super.parse(date, pos);
            
            if (res != null)
                return res;
        }
        
        return null;
    }
    
    /**
     * Expects the buffer to end in a five-character offset such as "+0900". For UTC that becomes
     * "Z"; otherwise a colon goes before the last two digits, giving "+09:00".
     */
    private void appendZoneSuffix(StringBuffer buffer) {
        int length = buffer.length();
        
        // ISO 8601 UTC representation handling
        if (utcZone.equals(calendar.getTimeZone()))
            buffer.replace(length - 5, length, "Z");
        
        else
            buffer.insert(length - 2, ':');
    }
    
    /**
     * Picks the coarsest precision that loses nothing. For example, 10:30:00.000 gives MINUTE and
     * 00:00:00.000 gives DAY. Fields are read in the calendar's own time zone.
     */
    private boolean choosePrecision(Date date) {
        if (calendar == null)
            calendar = new GregorianCalendar();
        
        calendar.setTime(date);
        
        // millisecond
        if (calendar.get(Calendar.MILLISECOND) > 0)
            return setPrecision(Precision.MILLISECOND);
        
        // second
        if (calendar.get(Calendar.SECOND) > 0)
            return setPrecision(Precision.SECOND);
        
        // minute
        if (calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) > 0)
            return setPrecision(Precision.MINUTE);
        
        // day
        else
            return setPrecision(Precision.DAY);
    }
    
    /**
     * Changes this object's pattern and returns whether that pattern ends in a zone offset.
     */
    private boolean setPrecision(Precision precision) {
        applyPattern(precision.pattern);
        
        return precision.zoned;
    }

    
    @Override
    public StringBuffer format(Date date, StringBuffer buffer, FieldPosition field) {
        boolean zoned = precision.zoned;
        
        // In AUTO mode every call rewrites the pattern, so concurrent calls on one instance
        // interfere.
        if (precision == Precision.AUTO)
            zoned = choosePrecision(date);
        
        super.format(date, buffer, field);
        
        if (zoned)
            appendZoneSuffix(buffer);
        
        return buffer;
    }
    
    @Override
    public Date parse(String date, ParsePosition pos) {
        date = normalizeOffset(date);
        
        if (precision == Precision.AUTO)
            return parseAnyPrecision(date, pos);
        
        else
            return super.parse(date, pos);
    }
    
    /**
     * A zone counts as UTC only if it equals this GMT zone.
     */
    public static final TimeZone utcZone = TimeZone.getTimeZone("GMT");
}
