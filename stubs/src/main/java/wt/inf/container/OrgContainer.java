// Stand-in for the platform's container of an organization, below the site.
package wt.inf.container;

public class OrgContainer extends WTContainer {

    private static final long serialVersionUID = 1L;
}
