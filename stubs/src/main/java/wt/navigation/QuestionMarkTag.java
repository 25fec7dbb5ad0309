// Stand-in for the platform's tag of an object whose filtered status is unknown (hidden).
package wt.navigation;

public class QuestionMarkTag implements NavigationTag {
}
