/*
 * Builds the link that ties one content holder to one content item, with the holder in role A and
 * the item in role B.
 */
package wt.content;

import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;

/**
 * Links a content holder (role A) to each of its content items (role B).
 */
@GenAsBinaryLink(superClass = wt.fc.ObjectToObjectLink.class,
    roleA = @GeneratedRole(name = "theContentHolder", type = ContentHolder.class),
    roleB = @GeneratedRole(name = "theContent", type = ContentItem.class))
public class HolderToContent extends _HolderToContent {

    static final long serialVersionUID = 1;

    /**
     * The factory does not save the link; callers such as updateContent pass it to
     * PersistenceHelper.manager.save themselves.
     */
    public static HolderToContent newHolderToContent(ContentHolder holder, ContentItem content) throws wt.util.WTException {
        HolderToContent link = new HolderToContent();
        link.initialize(holder, content);
        return link;
    }
}
