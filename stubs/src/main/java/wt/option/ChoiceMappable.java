// Stand-in for the platform's interface of objects that option choices can be mapped to.
package wt.option;

public interface ChoiceMappable extends wt.fc.Persistable {
}
