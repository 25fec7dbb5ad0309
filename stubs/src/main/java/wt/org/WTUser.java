// Stand-in for the platform's user principal.
package wt.org;

import wt.util.WTException;

public class WTUser extends WTPrincipal {

    private static final long serialVersionUID = 1L;

    private String fullName;
    private String eMail;

    public String getFullName() {
        return fullName != null ? fullName : getName();
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEMail() {
        return eMail;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public static WTUser newWTUser(String name) throws WTException {
        WTUser user = new WTUser();
        user.setName(name);
        return user;
    }
}
