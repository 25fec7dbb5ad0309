// Stand-in for the platform's configuration specification of parts (which part iteration to use).
package wt.part;

public class WTPartConfigSpec {
}
