// Stand-in for the platform's search expression joining other expressions with AND or OR.
package wt.query.specification;

import java.util.ArrayList;
import java.util.List;

public class OperatorSearchExp extends AbstractAttributeSearchExp {

    private static final long serialVersionUID = 1L;

    public static final OperatorSearchExp AND = new OperatorSearchExp("AND");
    public static final OperatorSearchExp OR = new OperatorSearchExp("OR");

    private final String operator;
    private final List<AbstractAttributeSearchExp> operands = new ArrayList<>();

    public OperatorSearchExp(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    public List<AbstractAttributeSearchExp> getOperands() {
        return operands;
    }
}
