/*
 * Screen state with an active flag and its own LabelSet and Details, which are created once and
 * never replaced.
 */
package jp.co.pelvaza.es.model;

public class ScreenState {
	private boolean active;
	private LabelSet labels;
	private Details details;

	public LabelSet getLabels() {
		return labels;
	}

	public Details getDetails() {
		return details;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}


	/**
	 * Starts inactive, with both holders created here so their getters never return null.
	 */
	public ScreenState() {
		labels = new LabelSet();
		details = new Details();
		active = false;
	}
}
