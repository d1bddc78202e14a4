/*
 * Both colours are colour resource ids, resolved by MaterialIntroActivity while the pager scrolls.
 */
package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

/**
 * A small replacement for material-intro-screen's SlideFragment: one page of a
 * MaterialIntroActivity. A slide builds its view in onCreateView and names its colours as colour
 * resources: the page background and the buttons drawn over it.
 */
public abstract class SlideFragment extends Fragment {

    public abstract int backgroundColor();

    public abstract int buttonsColor();
}
