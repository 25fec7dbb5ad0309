// Stand-in for the platform's search specification of target classes and attribute expressions joined by a root operator.
package wt.query.specification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import wt.util.WTPropertyVetoException;

public class DefaultClassSearchSpec implements SelectionSearchSpec, Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Class> targetClasses = new ArrayList<>();
    private OperatorSearchExp root = new OperatorSearchExp(OperatorSearchExp.AND.getOperator());

    public void addTargetClass(String classname) throws ClassNotFoundException, WTPropertyVetoException {
        targetClasses.add(Class.forName(classname));
    }

    public List<Class> getTargetClasses() {
        return targetClasses;
    }

    /** Joins the expressions with the operator of the given one (AND or OR). */
    public void setRootSearchExpression(OperatorSearchExp operator) throws WTPropertyVetoException {
        OperatorSearchExp newRoot = new OperatorSearchExp(operator.getOperator());
        newRoot.getOperands().addAll(root.getOperands());
        root = newRoot;
    }

    public OperatorSearchExp getRootSearchExpression() {
        return root;
    }

    public void addSearchExpression(AbstractAttributeSearchExp expression) {
        root.getOperands().add(expression);
    }
}
