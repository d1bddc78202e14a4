package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;
public class SlideFragment extends Fragment {
}
