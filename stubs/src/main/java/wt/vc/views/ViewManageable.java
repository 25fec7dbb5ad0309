// Stand-in for the platform's interface of iterated objects whose versions are managed per view and variations.
package wt.vc.views;

import wt.vc.Iterated;

public interface ViewManageable extends Iterated {
   ViewReference getView();

   Variation1 getVariation1();

   Variation2 getVariation2();
}
