/*
 * Abstract base for these fragment errors: an unchecked exception that carries the fragment
 * involved, which callers can read back through getFragment.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public abstract class FragmentStateException extends RuntimeException {
	private final Fragment fragment;

	public FragmentStateException(Fragment fragment, String message) {
		super(message);
		this.fragment = fragment;
	}

	public final Fragment getFragment() {
		return this.fragment;
	}
}
