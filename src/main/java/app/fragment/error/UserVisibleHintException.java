/*
 * Exception for setting the user visible hint on a fragment; it keeps the requested boolean value
 * and includes it in the message.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public final class UserVisibleHintException extends FragmentStateException {
	private final boolean userVisibleHint;

	public UserVisibleHintException(Fragment fragment, boolean userVisibleHint) {
		super(fragment, "Attempting to set user visible hint to " + userVisibleHint + " for fragment " + fragment);
		this.userVisibleHint = userVisibleHint;
	}
}
