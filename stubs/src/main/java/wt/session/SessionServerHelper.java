// Stand-in for the platform's static access to the server-side session service.
package wt.session;

public class SessionServerHelper {

    public static final SessionServerManager manager = new SessionServerManager();
}
