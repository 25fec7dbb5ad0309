package wt.configurablelink;

import wt.services.ServiceFactory;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;

/**
 * Hands out the ConfigurableLinkService and checks the type definitions configurable links and
 * their ends are given.
 */
public class ConfigurableLinkHelper {

    public static final ConfigurableLinkService service = (ConfigurableLinkService)ServiceFactory.getService(ConfigurableLinkService.class);

    /** A type definition reference names a type. */
    public static boolean isValid(TypeDefinitionReference typeDefRef) {
        return typeDefRef != null && typeDefRef.getTypename() != null && typeDefRef.getTypename().length() > 0;
    }

    /** The object is typed and has a valid type definition reference. */
    public static boolean hasValidTDR(Object object) {
        return object instanceof Typed && isValid(((Typed)object).getTypeDefinitionReference());
    }
}
