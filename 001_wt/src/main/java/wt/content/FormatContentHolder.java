package wt.content;

/**
 * A content holder whose format follows its primary content.
 */
public interface FormatContentHolder extends ContentHolder {

    DataFormat getFormat();

    void setFormat(DataFormat format) throws wt.util.WTPropertyVetoException;
}
