package wt.content;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * The role a piece of content plays for its holder: its primary content, one of several primaries,
 * or secondary (attached) content. Values in ContentRoleTypeRB.
 */
@GenAsEnumeratedType
public class ContentRoleType extends _ContentRoleType {

    static final long serialVersionUID = 1;

    public static final ContentRoleType PRIMARY = value("PRIMARY");
    public static final ContentRoleType SECONDARY = value("SECONDARY");
    public static final ContentRoleType MULTI_PRIMARY = value("MULTI_PRIMARY");

    protected ContentRoleType() {
    }

    private static ContentRoleType value(String value) {
        try {
            return toContentRoleType(value);
        } catch (wt.util.WTInvalidParameterException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
