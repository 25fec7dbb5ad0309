// Stand-in for the platform's interface of an object whose identity must be unique.
package wt.fc;

public interface UniquelyIdentified extends Identified {
}
