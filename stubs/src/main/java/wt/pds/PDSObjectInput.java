// Stand-in for the platform's stream that reads objects back from database blobs.
package wt.pds;

import java.io.ObjectInput;

public interface PDSObjectInput extends ObjectInput {
}
