// Stand-in for the platform's interface of a search specification that selects objects of target classes.
package wt.query.specification;

import java.util.List;

public interface SelectionSearchSpec {

    List<Class> getTargetClasses();
}
