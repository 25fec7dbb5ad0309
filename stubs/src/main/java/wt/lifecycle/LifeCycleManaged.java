// Stand-in for the platform's interface of objects whose state follows a life cycle template.
package wt.lifecycle;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.team.TeamReference;
import wt.team.TeamTemplateReference;

/** A generated class that lists this interface gets the life cycle state and the team (and its template) the life cycle works with. */
@GenAsPersistable(properties = { @GeneratedProperty(name = "state", type = LifeCycleState.class),
      @GeneratedProperty(name = "teamId", type = TeamReference.class), @GeneratedProperty(name = "teamTemplateId", type = TeamTemplateReference.class) })
public interface LifeCycleManaged extends wt.fc.Persistable {
}
