/*
 * Wraps another configuration specification: its search criteria are used unchanged, and the
 * results it selects are passed through a filter before they are returned.
 */
package wt.epm.util;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;

/**
 * A configuration specification that selects as the given one does and then keeps only what the
 * filter accepts.
 */
public class EPMConfigSpecFilter implements ConfigSpec {

	private static final long serialVersionUID = 1L;

	private ConfigSpec configSpec;

	private EPMFilters.Filter filter;

	public EPMConfigSpecFilter() {
	}

	public EPMConfigSpecFilter(ConfigSpec configSpec, EPMFilters.Filter filter) {
		this.configSpec = configSpec;
		this.filter = filter;
	}

	public QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException {
		return configSpec.appendSearchCriteria(querySpec);
	}

	public QueryResult process(QueryResult result) throws WTException {
		// The wrapped spec selects first, so the filter only sees iterations already chosen; with
		// the LATEST filter, for example, any selected non-latest iteration is dropped.
		QueryResult selected = configSpec.process(result);
		return new QueryResult(new Vector(filter.filter(selected.getObjectVectorIfc().getVector())));
	}

	public Object getRelationalConfigSpec() throws WTException {
		return null;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(configSpec);
		out.writeObject(filter);
	}

	/**
	 * Fields are read in the order writeExternal writes them; changing one order without the other
	 * breaks deserialization.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		configSpec = (ConfigSpec) in.readObject();
		filter = (EPMFilters.Filter) in.readObject();
	}
}
