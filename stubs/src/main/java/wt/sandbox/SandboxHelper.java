// Stand-in for the platform's helper handing out the sandbox (project) service.
package wt.sandbox;

public class SandboxHelper {
}
