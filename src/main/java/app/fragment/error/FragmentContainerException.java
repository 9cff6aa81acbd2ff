/*
 * Exception for a fragment being added through a fragment tag into a container; it keeps the
 * container and puts both in the message.
 */
package app.fragment.error;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public final class FragmentContainerException extends FragmentStateException {
	private final ViewGroup container;

	public FragmentContainerException(Fragment fragment, ViewGroup container) {
		super(fragment, "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + container);
		this.container = container;
	}
}
