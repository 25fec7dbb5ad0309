package wt.enterprise;

import java.io.Serializable;

/**
 * Whether an object is a template from which others are created.
 */
public class TemplateInfo implements Serializable {
    static final long serialVersionUID = 1;

    private boolean templated;

    public boolean isTemplated() {
        return templated;
    }

    public void setTemplated(boolean templated) {
        this.templated = templated;
    }
}
