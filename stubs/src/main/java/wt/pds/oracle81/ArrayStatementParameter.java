// Stand-in for the platform's Oracle array parameter of a database procedure call (an array type of an element type).
package wt.pds.oracle81;

import wt.pds.StatementParameter;

public class ArrayStatementParameter extends StatementParameter {

    public ArrayStatementParameter(String arrayType, Object[][] values, String elementType) throws wt.util.WTPropertyVetoException {
        super(values, null);
    }
}
