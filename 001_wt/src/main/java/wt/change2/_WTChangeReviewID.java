/*
 * Abstract DatastoreSequence implementation that holds only resource and class-name constants and
 * defines no behavior of its own.
 */
package wt.change2;

import wt.fc.DatastoreSequence;

public abstract class _WTChangeReviewID
implements DatastoreSequence
{
static final long serialVersionUID = 1;
static final String RESOURCE = "wt.change2.change2Resource";
static final String CLASSNAME = WTChangeReviewID.class.getName();
}
