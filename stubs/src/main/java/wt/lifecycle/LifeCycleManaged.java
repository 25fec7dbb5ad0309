// Stand-in for the platform's interface of objects whose state follows a life cycle template.
package wt.lifecycle;

public interface LifeCycleManaged extends wt.fc.Persistable {
}
