// Stand-in for the platform's reference to the team template of an object.
package wt.team;

import java.io.Serializable;

public class TeamTemplateReference implements Serializable {
    private static final long serialVersionUID = 1;

    private final String name;
    private final String identity;

    public TeamTemplateReference(String name, String identity) {
        this.name = name;
        this.identity = identity;
    }

    /** A reference to the template, named by its identity. */
    public static TeamTemplateReference newTeamTemplateReference(TeamTemplate template) {
        return new TeamTemplateReference(template.getIdentity(), template.getIdentity());
    }

    public String getName() {
        return name;
    }

    /** The display identity of the referenced team template. */
    public String getIdentity() {
        return identity;
    }
}
