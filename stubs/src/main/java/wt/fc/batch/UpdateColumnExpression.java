// Stand-in for the platform's assignment of a value to an attribute in a batch update.
package wt.fc.batch;

import wt.query.ClassAttribute;
import wt.query.RelationalExpression;

public class UpdateColumnExpression {

    final ClassAttribute attribute;
    final RelationalExpression value;

    public UpdateColumnExpression(ClassAttribute attribute, RelationalExpression value) {
        this.attribute = attribute;
        this.value = value;
    }
}
