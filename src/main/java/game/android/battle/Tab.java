/*
 * Tab is a labeled entry whose kind picks a shared icon and label image through slot.
 */
package game.android.battle;

import com.lantenor.game.uc.R;

public final class Tab {
	public static final int[] iconIds = {
		R.drawable.icon28,
		R.drawable.icon27,
		R.drawable.icon40,
		R.drawable.icon30,
		R.drawable.icon43
	};
	
	public static final int[] labelIds = {
		R.drawable.text1,
		R.drawable.text2,
		R.drawable.text3,
		R.drawable.text4,
		R.drawable.text5
	};
	
	public short       cost = 1000;
	public String  label = "";
	public String description = "";
	public String       hint = "";	
	public byte       kind;
	public  byte       slot;	// index into iconIds and labelIds

	/**
	 * The no-argument form leaves kind and slot at 0.
	 */
	public Tab() {
	}

	public Tab(String label, byte mode) {
		this.label = label;
		kind = mode;
		
		// Kind -1 maps to slot 4, kind 4 to slot 3, and kinds 1 through 3 to slot 1. Kind 0 and
		// any other value map to slot 0.
		switch (kind) {
		case -1:
			slot = 4;
			break;
		case 0:
			slot = 0;
			break;
		case 1:
		case 2:
		case 3:
			slot = 1;
			break;
			
		case 4:
			slot = 3;
			break;
			
		default:
			slot = 0;
			break;
		}
	}

}
