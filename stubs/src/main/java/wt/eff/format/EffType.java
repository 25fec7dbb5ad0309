// Stand-in for the platform's kinds of effectivity ranges: dates, or serial, lot, manufacturer serial or block numbers.
package wt.eff.format;

public enum EffType {
    DATE, SERIAL_NUMBER, LOT_NUMBER, MANUFACTURING_SEQUENCE_NUMBER, BLOCK;

    /** Whether range is a range of this kind: "from-to" or open "from-" (dates: "from - to", as yyyy-MM-dd), numbers otherwise. */
    public boolean isValidRange(String range) {
        if (range == null)
            return false;
        String[] ends = range.split(this == DATE ? " - " : "-", -1);
        if (ends.length > 2 || ends[0].trim().isEmpty())
            return false;
        for (String end : ends)
            if (!end.trim().isEmpty() && !end.trim().matches(this == DATE ? "\\d{4}-\\d\\d-\\d\\d" : "\\d+"))
                return false;
        return true;
    }
}
