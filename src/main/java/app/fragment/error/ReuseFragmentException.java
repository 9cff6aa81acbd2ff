/*
 * Exception for a fragment reused under an earlier ID; it keeps that previous ID and puts the
 * fragment and ID in its message.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public final class ReuseFragmentException extends FragmentStateException {
	private final String previousFragmentId;

	public ReuseFragmentException(Fragment fragment, String previousFragmentId) {
		super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId);
		this.previousFragmentId = previousFragmentId;
	}
}
