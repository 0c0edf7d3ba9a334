/*
 * Steps its StepSlider by one per button press: zOrder 1 goes down and 2 goes up, and StepSlider
 * clamps the result to its range.
 */
package mmo3.android.ui.list;

final class StepButtonListener implements StepListener {
    StepButtonListener(StepSlider slider) {
        super();
        this.owner = slider;
    }

    @Override
    public final void onStep(ClickableView button) {
        switch (button.zOrder) {
            case 1:
                this.owner.setValue(this.owner.value - 1);
                break;
            case 2:
                this.owner.setValue(this.owner.value + 1);
                break;
        }
    }

    final StepSlider owner;
}
