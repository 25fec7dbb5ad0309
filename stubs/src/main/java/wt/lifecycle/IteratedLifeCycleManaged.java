// Stand-in for the platform's interface of iterated objects whose state follows a life cycle template.
package wt.lifecycle;

public interface IteratedLifeCycleManaged extends LifeCycleManaged {
}
