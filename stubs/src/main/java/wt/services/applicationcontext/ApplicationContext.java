// Stand-in for the platform's collection of services that a delegate factory looks delegates up in.
package wt.services.applicationcontext;

import java.io.Serializable;

public interface ApplicationContext extends Serializable {
}
