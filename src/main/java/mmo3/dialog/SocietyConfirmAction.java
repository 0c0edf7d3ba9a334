/*
 * Swaps the guild list's result listener for SocietyGetInListener, moving the guide to its join
 * step.
 */
package mmo3.dialog;

final class SocietyConfirmAction extends GuideStep {
	final SocietyClickListener parent;

	SocietyConfirmAction(SocietyClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onAction() {
		parent.target.setResultListener(new SocietyGetInListener(this));
	}
}
