// Stand-in for the platform's per-filter state a navigation filter delegate keeps between calls (saved with the navigation).
package wt.filter;

import java.io.Externalizable;

public interface FilterCache extends Externalizable {
}
