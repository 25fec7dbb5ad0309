package wt.events.summary;

import java.io.Serializable;

/**
 * What an access policy change told a listener about, carried by its notification delegate.
 */
public class ModifyAccessPolicySummaryInfo implements Serializable {
    static final long serialVersionUID = 1L;
}
