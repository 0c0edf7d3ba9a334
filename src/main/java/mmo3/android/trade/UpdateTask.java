/*
 * When the watched state ends, this listener calls PetScreen.reloadPets for its owning screen.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class UpdateTask
  extends BaseStateListener
{
  final PetScreen owner;
  
  UpdateTask(PetScreen paramPetScreen)
  {
    owner = paramPetScreen;
  }
  
  @Override
  public final void onEnd()
  {
    PetScreen.reloadPets(owner);
  }
}
