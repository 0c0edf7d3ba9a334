package mmo3.android.ui;

import mmo3.android.actor.Role;
import mmo3.android.actor.TimedEntry;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.android.battle.EquipItem;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import mmo3.android.battle.Item;
import game.android.battle.ItemStack;
import game.android.battle.Skill;
import mmo3.android.battle.SkillDetail;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.gui.dialog.attribute.AttributePanel;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.EquipCompareView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import com.lantenor.game.uc.R;
import game.main.MainActivity;

public final class InfoPanel extends ContainerWidget
{
	private static String[]	vipLabels;

	protected int			mode			= 0;
	protected int			columnCount		= 0;
	protected int			cellHeight		= 0;
	protected int			index			= 0;

	protected final void layoutCompare( Role oldRole, Role newRole )
	{
		// Two thirds of the usable width. The prompt and scroll area start at width/3.
		this.width = ( ScreenMetrics.usableWidth << 1 ) / 3;
		this.height = ScreenMetrics.offsetY;

		ContainerWidget list = new ContainerWidget( 17001, 0, 0,
				this.width * 2 / 3 - Layout.iconWidth, height );
		list.setAccepting( false );

		ImageWidget icon[] = new ImageWidget[AttributePanel.labels.length];
		for ( int i = 0; i < icon.length; ++i )
		{
			icon[i] = new ImageWidget( 0, 0 );
			icon[i].setFrameResizing( R.drawable.equip_cmp_icon );
			icon[i].resizeToFrame( );
			list.addChild( icon[i] );
		}
		int labelWidth = Layout.measureLabels( AttributePanel.labels, Layout.rowHeight );
		// Space left after both edge gaps, the label column, the icon and four more edge gaps.
		// Half of it becomes the value offset.
		int contentWidth = list.width - ( Layout.edgeGap << 1 ) - labelWidth - icon[0].width
				- ( Layout.edgeGap << 2 );
		int contentPos = contentWidth >> 1;

		int y = 0;
		int rowPitch = Layout.rowHeight + Layout.rowSpacing;
		int index = 0;
		// Exactly ten rows are built, so AttributePanel.labels must have at least ten entries.
		// icon[] is sized from it.
		buildStatRow( list, icon[index], AttributePanel.labels[index], oldRole.power,
				newRole.power, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel.labels[index], oldRole.agility,
				newRole.agility, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel.labels[index], oldRole.intellect,
				newRole.intellect, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel.labels[index], oldRole.spirit,
				newRole.spirit, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel.labels[index], oldRole.stamina,
				newRole.stamina, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel.labels[index], oldRole.luck,
				newRole.luck, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel.labels[index], oldRole.hitRate,
				newRole.hitRate, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel.labels[index], oldRole.dodgeRate,
				newRole.dodgeRate, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel.labels[index], oldRole.critRate,
				newRole.critRate, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel.labels[index], oldRole.moveSpeed,
				newRole.moveSpeed, y, contentPos, labelWidth );

		// The list height ends at the last row's bottom. With rowHeight 20 and rowSpacing 4, y
		// reaches 9 * 24 = 216 and the height is 236.
		list.height = y + Layout.rowHeight;

		TextLabel prompt = new TextLabel( this.width / 3, Layout.margin );
		prompt.setLeftIcon( R.drawable.icon23 );
		prompt.setEndIcon( R.drawable.icon23, true, false );
		prompt.setTextColor( -8643043 );
		prompt.setHighlightedText( MainActivity.instance.getString( R.string.compare_after_distribute ) );
		addChild( prompt );

		// Created with zero height because its height depends on its own y, which is assigned on
		// the next line.
		KineticPanel scroll = new KineticPanel( this.width / 3, prompt.y + prompt.height
				+ Layout.vGap, list.width, 0, (byte)0 );
		scroll.height = this.height - scroll.y - Layout.bottomGap;
		scroll.setContent( list );
		addChild( scroll );
	}

	public final void layoutVipPurchase( TimedEntry player, ClickListener parent )
	{
		// Assumes level is at least 1 and no larger than vipLabels.length, since it indexes
		// vipLabels below.
		int index = player.getLevel( ) - 1;
		final int BUTTON_WIDTH = ( ScreenMetrics.usableWidth >> 2 ) - ( Layout.hPad << 3 );
		this.width = (int)( ScreenMetrics.usableWidth * 0.75 );

		CachedImage img = CachedImage.fromResource( R.drawable.girl );

		ClickableView button;

		int pos;
		int y;

		TextLabel label;
		pos = ( Layout.hPad << 1 ) + img.getWidth( );
		y = Layout.vGap << 2;
		label = new TextLabel( pos - ( Layout.vGap << 3 ), y, this.width - pos
				- ( Layout.vGap << 2 ), 0 );
		label.setSingleLine( false );
		label.setAlignment( 1 );
		label.setHighlightedText( String.format( MainActivity.instance
				.getString( R.string.tip_buy_vip_tip3 ), player.getLevel( ), player.getRemainingDays( ),
				player.getRemainingHours( ) ) );

		y += ( label.height + ( Layout.vGap << 1 ) );
		pos = Layout.hPad << 1;
		button = new ClickableView( 1, pos, y, BUTTON_WIDTH, Layout.spacing );
		button.setNormalImage( R.drawable.button10 );
		button.setPressedImage( R.drawable.button15 );
		button.setText( MainActivity.instance.getString( R.string.tip_renew ), -13753339 );
		button.setFocusColor( -1 );
		button.setListener( parent );

		final ClickableView buy = new ClickableView( 2, pos, y, BUTTON_WIDTH, Layout.spacing );
		buy.setNormalImage( R.drawable.button10 );
		buy.setPressedImage( R.drawable.button15 );
		buy.setText( MainActivity.instance.getString( R.string.tip_buy_other ), -13753339 );
		buy.setFocusColor( -1 );
		buy.setListener( parent );

		// The frame height set here uses the previous panel height. It is recomputed once
		// this.height is final.
		ImageWidget frame = new ImageWidget( buy.x + buy.width + ( Layout.hPad << 1 ), y );
		frame.setFrameWithoutSize( Layout.makeFrame( this.height - y - ( Layout.bottomGap << 1 ),
				false, true ) );
		frame.height = frame.getFrame( ).getHeight( );
		frame.width = Layout.iconWidth;
		img.release( );

		pos = frame.x + frame.width + Layout.iconWidth;
		TextLabel desc = new TextLabel( pos, y, this.width - pos - Layout.hPad, 0 );
		desc.setSingleLine( false );
		desc.setJustifiedText( vipLabels[index], true );
		desc.setAlignment( 1 );

		y += ( desc.height + ( Layout.vGap << 1 ) );
		TextLabel notice = new TextLabel( pos, y, this.width - pos - ( Layout.hPad << 2 ), 0 );
		notice.setSingleLine( false );
		notice.setJustifiedText( MainActivity.instance.getString( R.string.tip_buy_vip_tip4 ), true );
		notice.setAlignment( 1 );

		y += label.height + ( Layout.vGap << 1 );
		TextLabel footer = new TextLabel( pos, y, this.width - pos - ( Layout.hPad << 2 ), 0 );
		footer.setSingleLine( false );
		footer.setJustifiedText( MainActivity.instance.getString( R.string.tip_buy_vip_tip5 ), true );
		footer.setAlignment( 1 );

		// Height covers the footer plus two double-vGap paddings below the last text.
		this.height = y + footer.height + ( Layout.vGap << 1 ) + ( Layout.vGap << 1 );
		frame.setFrameWithoutSize( Layout.makeFrame( this.height - ( label.y + label.height )
				- ( Layout.bottomGap << 1 ), false, true ) );
		frame.height = frame.getFrame( ).getHeight( );
		// Buttons are anchored to the final bottom edge, with buy lowest and renew one
		// button-height plus vGap above it. Both were created at the same y only as a placeholder.
		buy.y = this.height - buy.height - Layout.vGap;
		button.y = buy.y - buy.height - Layout.vGap;

		addChild( footer );
		addChild( button );
		addChild( notice );
		addChild( desc );
		addChild( label );
		addChild( buy );
		addChild( frame );
	}

	protected final void layoutEquipSlots( EquipItem oldEquips, Equipment newEquip, byte slotIndex )
	{
		// For example, an 800x480 screen gives a 600x300 panel before any shrinking.
		this.width = ( ScreenMetrics.usableWidth * 3 ) >> 2;
		this.height = ( ScreenMetrics.usableHeight * 5 ) >> 3;

		// The comparison area starts below the two item slots at margin*2.
		int labelY = ( Layout.margin << 1 ) + GameState.slotSize[1] + Layout.vGap;

		int pos;
		int y;

		EquipCompareView compare = new EquipCompareView( ( this.width >> 2 ) + Layout.hPad,
				labelY, ( ( this.width * 3 ) >> 2 ) - Layout.margin, this.height - labelY
						- ( Layout.margin >> 1 ) );

		// -1 means the caller gives no slot, so the new item's own type picks it.
		if ( slotIndex == -1 )
			slotIndex = newEquip.itemType;
		compare.refresh( oldEquips, newEquip, slotIndex );

		int H = compare.getHeight( );
		pos = labelY + H + Layout.margin;
		// The comparison content is shorter than the default 5/8-height panel. The panel is shrunk
		// to fit, but never below offsetY.
		if ( pos < this.height )
		{
			// 没能填满，缩减height
			if ( pos < ScreenMetrics.offsetY )
				pos = ScreenMetrics.offsetY;
			this.height = pos;

			compare.height = H;
			// Must follow the height change so the view recomputes its scrolling against the real
			// content height.
			compare.reset( ); // 再重设为正确的参数
		}

		TextLabel prompt;
		pos = this.width >> 3;
		y = Layout.margin;
		prompt = new TextLabel( pos, y );
		prompt.setText( MainActivity.instance.getString( R.string.before_equip ), -8643043 );
		prompt.setLeftIcon( R.drawable.icon23 );
		prompt.setEndIcon( R.drawable.icon23, true, true );
		// Centres the prompt horizontally on width/8.
		prompt.x -= prompt.width >> 1;
		addChild( prompt );

		// Placed at half the final height, so this must run after the shrink above.
		prompt = new TextLabel( pos, ( this.height - Layout.vGap ) >> 1 );
		prompt.setText( MainActivity.instance.getString( R.string.after_equip ), -8643043 );
		prompt.setLeftIcon( R.drawable.icon23 );
		prompt.setEndIcon( R.drawable.icon23, true, true );
		prompt.x -= prompt.width >> 1;
		addChild( prompt );

		ImageWidget indicator = new ImageWidget( this.width >> 2, this.height >> 1 );
		indicator.setFrameWithFlags( Layout.makeFrame( ( this.height * 3 ) >> 2, false, true ),
				true, true );
		indicator.y -= indicator.height >> 1;
		addChild( indicator );

		ItemStack slot;
		// A null oldEquips compares against the current player's own equipped slots.
		if ( oldEquips == null )
			slot = GameState.player.playerData.equipSlots[slotIndex];
		else
			slot = oldEquips.getSlot( (short)slotIndex );

		ItemSlot oldSlot = new ItemSlot( -1, ( this.width >> 2 )
				+ ( Layout.margin >> 1 ), Layout.margin << 1, GameState.slotSize[0],
				GameState.slotSize[1] );
		oldSlot.setAccepting( false );
		addChild( oldSlot );

		prompt = new TextLabel( oldSlot.x + oldSlot.width + Layout.hPad, oldSlot.y );
		prompt.width = ( ( this.width * 5 ) >> 3 ) - prompt.x;
		prompt.height = oldSlot.height;
		prompt.setTextColor( -8643043 );
		prompt.setSingleLine( false );
		addChild( prompt );

		// An empty or zero-count stack shows the no-equipment text and a blank tile.
		if ( slot != null && slot.item != null && slot.count > 0 )
		{
			oldSlot.setTile( slot.item );
			prompt.setPlainText( slot.item.name );
		}
		else
		{
			oldSlot.setTile( (Item)null );
			prompt.setPlainText( MainActivity.instance.getString( R.string.no_equip ) );
		}

		ItemSlot newSlot = new ItemSlot( -1, ( ( this.width * 5 ) >> 3 )
				+ ( Layout.margin >> 1 ), Layout.margin << 1, GameState.slotSize[0],
				GameState.slotSize[1] );
		newSlot.setAccepting( false );
		addChild( newSlot );

		prompt = new TextLabel( newSlot.x + newSlot.width + Layout.hPad, newSlot.y );
		prompt.width = this.width - prompt.x - ( Layout.margin >> 1 );
		prompt.height = newSlot.height;
		prompt.setTextColor( -8643043 );
		prompt.setSingleLine( false );
		addChild( prompt );

		newSlot.setTile( newEquip );
		prompt.setPlainText( newEquip.name );

		compare.x = ( this.width >> 2 ) + Layout.hPad;
		compare.y = labelY;
		addChild( compare );
	}

	public final void layoutInfo( Skill skill, String desc )
	{
		this.width = ( ScreenMetrics.usableWidth * 3 ) >> 2;
		// Minimum height, grown below if the name, image and description need more.
		this.height = ScreenMetrics.offsetY >> 1;

		// name
		TextLabel label = new TextLabel( Layout.margin, Layout.margin, this.width
				- ( Layout.margin << 1 ), 0 );
		label.setSingleLine( false );
		label.setErrorText( skill.name, Layout.infoSize );
		addChild( label );

		int y;
		y = label.y + label.height + ( Layout.margin >> 1 );

		// image
		ImageWidget icon;
		icon = new ImageWidget( 0, y );
		icon.setFrameWithFlags( Layout.makeFrame( this.width, true, false ), true, true );
		addChild( icon );

		y += icon.height + Layout.spacing;

		// desc
		label = new TextLabel( this.width >> 4, y, ( this.width * 7 ) >> 3, 0 );
		label.setSingleLine( false );
		label.setJustifiedText( desc, true );
		addChild( label );

		y += label.height + Layout.spacing;

		if ( this.height < y )
			this.height = y;
	}

	protected final void layoutTooltip( SkillDetail skill )
	{
		this.width = ( ScreenMetrics.usableWidth * 3 ) >> 2;
		this.height = ( ScreenMetrics.usableHeight * 5 ) >> 3;

		int labelX = ( this.width >> 2 ) + Layout.hPad;
		int labelY = ( Layout.margin * 3 ) >> 1;

		String desc = skill.describe( true );

		TextLabel label = new TextLabel( 0, 0 );
		label.setSingleLine( false );
		label.setAlignment( 33 );
		label.setJustifiedText( desc, true );

		int r = labelX + label.width + Layout.margin;

		// Measured at natural width first. If that overflows, the label is narrowed to the
		// remaining width and re-justified to wrap.
		if ( r > this.width )
		{
			label.width = this.width - labelX - Layout.margin;
			label.setJustifiedText( desc, false );
			label.setWrapping( false, true );
		}
		else
		{
			// Otherwise the panel narrows to fit the text, but not below offsetX. The label widens
			// so the panel still has a right margin.
			if ( r < ScreenMetrics.offsetX )
			{
				r = ScreenMetrics.offsetX;
				label.width = r - labelX - Layout.margin;
			}
			this.width = r;
		}

		r = labelY + label.height + ( Layout.vGap << 1 );

		// Short text shrinks the panel, with a floor of a third of usableHeight, and the text is
		// re-centred. Long text keeps the full height and scrolls.
		if ( r < this.height )
		{
			if ( r < ScreenMetrics.usableHeight / 3 )
				r = ScreenMetrics.usableHeight / 3;
			this.height = r;
			// centre the text vertically in the shrunk panel
			labelY = ( this.height + ( ( Layout.margin * 3 ) >> 1 ) - ( Layout.vGap << 1 ) - label.height ) >> 1;
		}
		else
			r = this.height;

		KineticPanel scroll = new KineticPanel( labelX, labelY, label.width, r - labelY
				- ( Layout.vGap << 1 ), (byte)0 );
		scroll.setContent( label );
		addChild( scroll );

		// Shift binds looser than minus, so this is (column - slotWidth) >> 1. It centres the slot
		// in the left column, a quarter of the panel width. With usableWidth 800 and a 64-wide
		// slot: (150 - 64) >> 1 = 43.
		r = ( ( ScreenMetrics.usableWidth * 3 ) >> 4 ) - GameState.slotSize[0] >> 1;
		ItemSlot slot = new ItemSlot( -1, r, 0, GameState.slotSize[0], GameState.slotSize[1] );
		slot.setAccepting( false );
		slot.setSkill( skill );
		addChild( slot );

		label = new TextLabel( Layout.hPad, 0, ( ( ScreenMetrics.usableWidth * 3 ) >> 4 )
				- ( Layout.hPad << 1 ), 0 );
		label.setSingleLine( false );
		label.setLeftIcon( R.drawable.icon23 );
		label.setEndIcon( R.drawable.icon23, true, false );
		label.setText( skill.name, -8643043 );
		addChild( label );

		// Slot and name are centred as one block. The name's y is set last because its height is
		// only known after setText.
		slot.y = ( this.height - slot.height - label.height - Layout.vGap ) >> 1;
		label.y = slot.y + slot.height + Layout.vGap;
	}
}
