package com.torvonor.library.football;

// Acts as a hook to remove the observer to this object
// to prevent memory leaks
public interface ObservableAdapter {
	/**
	 * Implementers detach their observer here once the adapter is no longer needed.
	 */
	public void removeObserver();
}
