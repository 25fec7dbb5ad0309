// Stand-in for the platform's site container, the root of all containers.
package wt.inf.container;

public class ExchangeContainer extends WTContainer {

    private static final long serialVersionUID = 1L;
}
