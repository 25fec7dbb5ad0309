// Stand-in for the platform's configuration specification of a sandbox (project).
package wt.sandbox;

public class SandboxConfigSpec {
}
