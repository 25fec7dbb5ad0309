// Stand-in for the platform's thread of a client context.
package wt.util;

public class WTThread extends Thread {

    public WTThread(ThreadGroup group, String name) {
        super(group, name);
    }

    public WTThread(String name) {
        super(name);
    }
}
