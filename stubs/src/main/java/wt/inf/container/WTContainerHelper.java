// Stand-in for the platform's static container helpers: references, paths and the site.
package wt.inf.container;

import wt.query.SearchCondition;
import wt.util.WTException;

/**
 * Answers container questions by following each container's parent reference and by using the
 * shared WTContainerService. getPath writes "/" for the site. Below it, each container adds
 * "/class=name" to its parent's path, and the site's own "/" is left out. A product under an
 * organization gives "/<org class>=Org/<product class>=Prod".
 */
public class WTContainerHelper {

    public static final WTContainerService service = new WTContainerService();

    public static WTContainerRef getContainerRef(WTContained contained) throws WTException {
        return contained instanceof WTContainer ? WTContainerRef.newWTContainerRef((WTContainer) contained) : contained.getContainerReference();
    }

    public static WTContainer getContainer(WTContained contained) throws WTException {
        return contained instanceof WTContainer ? (WTContainer) contained : contained.getContainer();
    }

    public static WTContainerRef getExchangeRef() throws WTException {
        return WTContainerRef.newWTContainerRef(service.getExchangeContainer());
    }

    public static boolean isExchangeRef(WTContainerRef ref) {
        return ref != null && ref.getReferencedContainer() instanceof ExchangeContainer;
    }

    public static boolean isClassicRef(WTContainerRef ref) {
        return ref != null && ref.getReferencedContainer() instanceof ClassicContainer;
    }

    /** Query condition: the queried contained objects are in the container. */
    public static SearchCondition getWhereContainerIs(WTContainerRef ref) {
        return new SearchCondition(WTContained.class, "containerReference.key.id", SearchCondition.EQUAL, ref.getKey().getId());
    }

    /** "/" for the site, else the parent's path then "/&lt;class&gt;=&lt;name&gt;". */
    public static String getPath(WTContainerRef ref) throws WTException {
        return getPath(ref.getReferencedContainer());
    }

    static String getPath(WTContainer container) {
        WTContainer parent = container.getContainer();
        if (parent == null) {
            return "/";
        }
        String parentPath = getPath(parent);
        return (parentPath.equals("/") ? "" : parentPath) + "/" + container.getClass().getName() + "=" + container.getName();
    }

    /** The container names from the site down, joined by "/"; null for no container. */
    public static String getDisplayPath(WTContainerRef ref) throws WTException {
        if (ref == null) {
            return null;
        }
        WTContainer container = ref.getReferencedContainer();
        WTContainer parent = container.getContainer();
        return parent == null ? "/" + container.getName() : getDisplayPath(container.getContainerReference()) + "/" + container.getName();
    }
}
