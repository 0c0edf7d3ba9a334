/*
 * A final KineticPanel subclass whose protected constructor passes four zeros to the parent
 * constructor.
 */
package mmo3.android.ui.list;

public final class DefaultMenu extends KineticPanel {

    protected DefaultMenu() {
        super(0, 0, 0, 0);
    }

}
