// Stand-in for the platform's event of the sandbox (project) service around a check-in.
package wt.sandbox;

public class SandboxServiceCheckinEvent {
}
