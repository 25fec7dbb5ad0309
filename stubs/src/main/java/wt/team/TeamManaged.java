// Stand-in for the platform's interface of objects that have a team, made from a team template.
package wt.team;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public interface TeamManaged extends Persistable {

    void setTeamId(TeamReference teamId) throws WTPropertyVetoException;

    void setTeamTemplateId(TeamTemplateReference teamTemplateId) throws WTPropertyVetoException;
}
