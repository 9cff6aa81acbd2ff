/*
 * Exception for reading the target fragment from a fragment; only the fragment goes into its fixed
 * message.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public final class TargetFragmentException extends FragmentException {

	public TargetFragmentException(Fragment fragment) {
		super(fragment, "Attempting to get target fragment from fragment " + fragment);
	}
}
