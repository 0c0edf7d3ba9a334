package mmo3.android.trade;

import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.StateListener2;

/**
 * Non-blocking state listener that makes the target visible again when its state ends, if the
 * target is an ItemCell; any other target, or null, is left alone.
 */
final class UnitMenuCloseHandler
  implements StateListener2
{
  final ArenaPage owner;
  final ContainerWidget target;
  
  UnitMenuCloseHandler(ArenaPage paramArenaPage, ContainerWidget paramContainerWidget)
  {
    owner = paramArenaPage;
    target = paramContainerWidget;
  }
  
  @Override
  public final boolean isBlocking()
  {
    return false;
  }
  
  @Override
  public final void onEnd()
  {
    if ((target != null) && ((target instanceof ItemCell))) {
      ((ItemCell)target).setHidden(false);
    }
  }
}
