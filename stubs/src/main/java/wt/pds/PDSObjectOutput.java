// Stand-in for the platform's stream that writes objects into database blobs.
package wt.pds;

import java.io.ObjectOutput;

public interface PDSObjectOutput extends ObjectOutput {
}
