/*
 * Abstract layer between FragmentStateException and more specific fragment errors; it only passes
 * the fragment and message up.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public abstract class FragmentException extends FragmentStateException {

	public FragmentException(Fragment fragment, String message) {
		super(fragment, message);
	}
}
