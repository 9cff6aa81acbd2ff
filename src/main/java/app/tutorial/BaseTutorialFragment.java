package app.tutorial;

import androidx.fragment.app.Fragment;

/**
 * Common base of the tutorial pages that react to the host pager (the End page hides the host's
 * footer through setUserVisibleHint).
 */
public abstract class BaseTutorialFragment extends Fragment {
}
