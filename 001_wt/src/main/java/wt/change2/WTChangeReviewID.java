/*
 * Declares a datastore sequence named WTCHANGEREVIEWID_seq; the class body is empty.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsDatastoreSequence;

@GenAsDatastoreSequence(objectName="WTCHANGEREVIEWID_seq")
public class WTChangeReviewID extends _WTChangeReviewID {}
