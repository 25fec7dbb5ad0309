package wt.content;

import wt.fc.WTObject;
import wt.util.WTPropertyVetoException;

/**
 * One piece of content of a holder (a file or a URL): its role, format, category and description.
 */
public abstract class ContentItem extends WTObject {

    static final long serialVersionUID = 1;

    private ContentRoleType role;
    private DataFormat format;
    private String category;
    private String description;
    private transient HolderToContent holderLink;

    public ContentRoleType getRole() {
        return role;
    }

    public void setRole(ContentRoleType role) throws WTPropertyVetoException {
        this.role = role;
    }

    public DataFormat getFormat() {
        return format;
    }

    public void setFormat(DataFormat format) throws WTPropertyVetoException {
        this.format = format;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) throws WTPropertyVetoException {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) throws WTPropertyVetoException {
        this.description = description;
    }

    /** The kind of content, as shown to users: its role. */
    public String getBusinessType() {
        return role == null ? getType() : role.getDisplay();
    }

    /** The link to the holder the content is being read for, kept with the content in memory only. */
    public HolderToContent getHolderLink() {
        return holderLink;
    }

    public void setHolderLink(HolderToContent holderLink) {
        this.holderLink = holderLink;
    }
}
