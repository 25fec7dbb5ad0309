// Stand-in for the platform's container of data made before containers existed, below the site.
package wt.inf.container;

public class ClassicContainer extends WTContainer {

    private static final long serialVersionUID = 1L;
}
