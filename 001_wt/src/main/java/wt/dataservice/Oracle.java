package wt.dataservice;

import java.util.Collections;
import java.util.Map;

/**
 * Oracle: the function names used by the server are Oracle's own, so none is renamed.
 */
public class Oracle extends AbstractDatastore {

  protected Map<String, String> getFunctionNameMap() {
    return Collections.emptyMap();
  }
}
