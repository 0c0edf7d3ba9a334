/*
 * Callback a container runs for its action, receiving that container.
 */
package mmo3.android.ui.list;

public interface ActionHandler {

    void onAction(ContainerWidget panelView);

}
