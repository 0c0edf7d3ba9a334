package mmo3.android.ui;

import android.graphics.Paint;
import com.lantenor.game.uc.R;
import game.main.MainActivity;
import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import mmo3.util.ResourceStrings;

public final class InfoPanel extends ContainerWidget {
	protected int mode = 0;

	protected int column_cnt = 0;

	protected int item_h = 0;

	ClickableView cell;
	protected int index = 0;
	Object data;

	protected final void addItemRow(QuestData quest,int iw){
		width = usableWidthFifths();
		height = ScreenMetrics.usableHeight * 5/8;
		
		TextLabel name_txt = new TextLabel(Layout.margin + iw + Layout.pad, 0);
		name_txt.setLeftIcon(R.drawable.icon23);
		name_txt.setEndIcon(R.drawable.icon23, true, false);		
		name_txt.setTextColor(-8643043);
		name_txt.setHighlightedText(quest.name);
		
		// Shift binds looser than minus, so this is ((usableHeight >> 3) - name height) >> 1,
		// which centres the name in the top eighth. For example, 480 gives a 60 px band, and a 20
		// px label sits at y = 20.
		name_txt.y = (ScreenMetrics.usableHeight >> 3) - name_txt.height >> 1;
		this.addChild(name_txt);
		int ly = ScreenMetrics.usableHeight >> 3;
		//lay out CONTENT
		ImageWidget ext = new ImageWidget(0, ly); 
		ext.setFrameWithFlags(Layout.createFrame(width, true, false),true,true);
		this.addChild(ext);
		ly += ext.height + (Layout.vGap << 1);
		
		KineticPanel scroll = new KineticPanel(Layout.inset, ly, width - (Layout.inset << 1), height - Layout.margin, (byte) 0);
		this.addChild(scroll);
		
		ContainerWidget c_panel = new ContainerWidget(17001);
		int ty = 0;
		// The title row is added only for a non-blank name; otherwise the text starts at ty = 0.
		if(quest.name != null && quest.name.trim().length() > 0)
		{
			TextLabel t_title = new TextLabel(Layout.inset, 0);
			t_title.setAlignment(33);
			t_title.setTextStyled(quest.name, -1, -13753339, Layout.textSize);
			ty += t_title.height + Layout.sectionGap;
			c_panel.addChild(t_title);
		}
				
		TextLabel t_text = new TextLabel(Layout.margin, ty, scroll.width - (Layout.margin << 1),0);
		t_text.setAlignment(33);
		t_text.setSingleLine(false);
		t_text.setTextColor(-13753339);
		// An existing record picks the finish or accept text by completion. With no record, the
		// summary shows when the quest can be accepted and the locked text when it cannot.
		if(GameState.findRecord(quest.id) != null){
			if(quest.isComplete()){
				t_text.setJustifiedText(quest.finishText,true);
			}else{
				t_text.setJustifiedText(quest.acceptText,true);
			}
				
		} else if(quest.canAccept()){
				t_text.setJustifiedText(quest.summary,true);
		}else{
				t_text.setJustifiedText(quest.lockedText,true);
		}
		c_panel.addChild(t_text);
		ty += (t_text.height + Layout.sectionGap);
		c_panel.height = ty;
		
		// When the content fits, the scroll viewport shrinks to it and the panel height becomes
		// header plus content plus inset, so no empty area is left.
		if(c_panel.height + Layout.inset < height){
			scroll.height = c_panel.height;
			height = ty + ly + Layout.inset; 
		}
		scroll.setContent(c_panel);
		
	}

	private static int usableWidthFifths() {
		// Multiplying before dividing keeps the precision: 800 gives 3200 / 5 = 640, four fifths
		// of the width.
		return (ScreenMetrics.usableWidth << 2) / 5;
	}

	public final void buildVipPanel(ClickListener listen){
		width = (int)(ScreenMetrics.usableWidth * 0.75);

		CachedImage cpt = CachedImage.fromResource(R.drawable.girl);
		int sx = (ScreenMetrics.usableWidth >> 2) - (Layout.pad << 3);
		int sy = cpt.getWidth() + (Layout.pad << 1);
		cpt.release();
		int oy = Layout.vGap << 2;
		TextLabel lb_title = new TextLabel(sy - (Layout.vGap << 3 << 1), oy);
		lb_title.setPlainText(MainActivity.instance.getString(R.string.tip_vip));

		int by = Layout.vSpace + lb_title.height;
		ImageWidget bg = new ImageWidget(sx + Layout.hGap + Layout.inset, by);
		this.addChild(bg);
		int tx = bg.x + bg.width + Layout.pad;

		oy += (lb_title.height + (Layout.vGap << 1));
		TextLabel lb_text = new TextLabel(tx, oy, width - Layout.pad - tx,0);
		lb_text.setSingleLine(false);
		lb_text.setJustifiedText(MainActivity.instance.getString(R.string.tip_vip_desc),true);
		lb_text.disableWrap();
		lb_text.setAlignment(1);
		oy += (lb_text.height + (Layout.vGap << 1)) - (Layout.inset << 2);
		
		for(int i=0;i<2;i++){
			ClickableView btn = new ClickableView(i + 1,Layout.inset,oy,sx,Layout.margin);
			btn.setNormalIcon(R.drawable.button10);
			btn.setPressedIcon(R.drawable.button15);
			btn.setTextWithColor(ResourceStrings.joinParts(new Object[]{R.string.vip,String.valueOf(i+1)}), -13753339);
			btn.setBorderColor(0xffffffff);
			btn.setClickListener(listen);
			// A level button is dimmed and disabled only while VIP is active and the current level
			// is strictly above that button's level.
			if(GameState.session.role.vipInfo.getVipLevel() > (i+1) && GameState.session.role.isVipActive()){
				btn.setEnabled(false);
				// The paint is copied, so the alpha of 100 (of 255) does not change the shared
				// screen paint.
				Paint pt = new Paint(ScreenMetrics.paint);
				pt.setAlpha(100);
				btn.paint = pt;
			}
			oy += btn.height;
			this.addChild(btn);
		}
		
		this.height = oy + (Layout.vGap << 1);
		// The background frame depends on the final panel height, so it must be built after the
		// button loop has set this.height.
		bg.setFrameWithoutSize(Layout.createFrame(height - lb_title.height - (Layout.vSpace << 1),false,true));
		bg.resizeOverlayToFrame();
		bg.height = bg.getFrame().getHeight();
		bg.width = Layout.hGap;
		
		this.addChild(lb_title);
		this.addChild(lb_text);
		
	}
	public final void addRichTextPanel(RichText rich) {
		this.width = ScreenMetrics.usableWidth  * 3 / 4;
		int tw = width - (Layout.margin << 1);
		int tx = (width - tw) >> 1;
		TextLabel tmp = new TextLabel(tx,0);
		tmp.width = tw;
		tmp.setSingleLine(false);
		tmp.setRichTextFit(rich);
		tmp.setAlignment(33);
		KineticPanel scbar = new KineticPanel(0, 0, width, (ScreenMetrics.usableHeight) / 3, (byte) 0);
		// Taller text keeps its height plus an inset and scrolls. Shorter text is stretched to the
		// one-third-height viewport.
		if (tmp.height > scbar.height) {
			tmp.height += Layout.inset;
		} else {
			tmp.height = scbar.height;
		}

		height = ScreenMetrics.offsetY * 3 >> 1;
		scbar.y = Layout.margin;
		scbar.setContent(tmp);
		this.addChild(scbar);
		int ox = Layout.inset << 1;
		int oy = scbar.y + scbar.height + (Layout.inset << 1);

		ClickableView c = new ClickableView(ox, oy);
		c.setUnselectedIcon(R.drawable.unselect3);
		c.setSelectedIcon(R.drawable.select3);
		c.setCaption(MainActivity.instance.getString(R.string.equip_identify_again_no_more_tips));
		c.setClickListener(new ToggleFieldAction(this, c));
		this.addChild(c);
		oy = c.y + c.height + (Layout.inset << 1);
		height = oy;
	}
	public final void addAlignedText(RichText rich,int alignment) {
		rich.currentColor = -13753339;
		int tw = rich.width;
		int right;
		// Narrow text uses the offsetX width. Text wider than three quarters of the screen is
		// clamped there, and tw is narrowed to fit. Any other text gets tw plus a margin on each
		// side.
		if(tw < (ScreenMetrics.offsetX-(Layout.margin<<1))){
			width = ScreenMetrics.offsetX;

		}else if(rich.width >(ScreenMetrics.usableWidth  * 3 / 4 - (Layout.margin << 1))){
			width = ScreenMetrics.usableWidth  * 3 / 4;
			tw = width - (Layout.margin << 1);
		}else{
			width = tw + (Layout.margin << 1);
		}
		// This is the horizontal offset that centres the text column inside the panel width.
		right = (width - tw) >> 1;
		TextLabel content = new TextLabel(right,0,tw,0);
		content.setSingleLine(false);
		content.setRichTextFit(rich);
		content.setAlignment(alignment);

		int oy = Layout.inset;
		KineticPanel scbar = new KineticPanel(0, Layout.inset, width, content.height, (byte) 0);
		// The viewport is capped at 5/8 of the usable height minus two margins, and longer content
		// scrolls. The panel height is the viewport plus the inset above and half an inset below.
		if (scbar.height > (ScreenMetrics.usableHeight * 5 / 8) - (Layout.margin << 1)) {
			scbar.height = (ScreenMetrics.usableHeight * 5 / 8) - (Layout.margin << 1);
			height = scbar.height + oy + (oy >> 1);
		} else {
			// Very short content is raised to one margin of height, so the box never collapses.
			if (scbar.height < Layout.margin) {
				content.height = Layout.margin;
				scbar.height = content.height;
				height = scbar.height + oy + (oy >> 1);
			} else {
				content.height = content.height + (oy>>1);
				scbar.height = content.height;
				height = scbar.height + oy + (oy >> 1);
			}
		}
		scbar.setContent(content);
		this.addChild(scbar);
	}
	public final void addTitledText(RichText rich, String title) {
		rich.currentColor = -13753339;
		int tw = rich.width;
		int right;
		if(tw < (ScreenMetrics.offsetX-(Layout.margin<<1))){
			width = ScreenMetrics.offsetX;

		}else if(rich.width >(ScreenMetrics.usableWidth  * 3 / 4 - (Layout.margin << 1))){
			width = ScreenMetrics.usableWidth  * 3 / 4;
			tw = width - (Layout.margin << 1);
		}else{
			width = tw + (Layout.margin << 1);
		}
		right = (width - tw) >> 1;

		TextLabel content = new TextLabel(right,0,tw,0);
		content.setSingleLine(false);
		content.setRichTextFit(rich);
		content.setAlignment(1);

		int oy = Layout.inset;
		KineticPanel scbar = new KineticPanel(0, Layout.inset, width, content.height, (byte) 0);
		if (scbar.height > (ScreenMetrics.usableHeight * 5 / 8) - (Layout.margin << 1)) {
			scbar.height = (ScreenMetrics.usableHeight * 5 / 8) - (Layout.margin << 1);
			height = scbar.height + oy + (oy >> 1);
		} else {
			if (scbar.height < Layout.margin) {
				content.height = Layout.margin;
				scbar.height = content.height;
				height = scbar.height + oy + (oy >> 1);
			} else {
				content.height = content.height + (oy>>1);
				scbar.height = content.height;
				height = scbar.height + oy + (oy >> 1);
			}
		}
		scbar.setContent(content);
		this.addChild(scbar);
		TextLabel ttl = new TextLabel(0, content.y + content.height,width,GameState.sizes[1]);
		ttl.setPlainText(title);

		this.addChild(ttl);
		CachedImage[] frames = new CachedImage[4];
		frames[0] = CachedImage.fromResource(R.drawable.vip1);
		frames[1] = CachedImage.fromResource(R.drawable.vip2);
		frames[2] = CachedImage.fromResource(R.drawable.vip3);
		frames[3] = CachedImage.fromResource(R.drawable.vip4);
		int fw = frames[0].getWidth();
		int fh = frames[0].getHeight();
		
		AnimatedView nimage = new AnimatedView(0,0,fw,fh);
		nimage.setFrames(frames);
		nimage.frameDelay = 250;
		nimage.setLooping(false);
		// (width - nimage.width) >> 1 centres the animation. Its top sits two vGaps above the
		// bottom of the title, so the two overlap slightly.
		ClickableView vip = new ClickableView(width - nimage.width >> 1,ttl.y + ttl.height -Layout.vGap -Layout.vGap ,fw,fh);
		vip.setOverlay(nimage);
		vip.setClickListener(new ToggleAutoAttackAction(this));
		this.addChild(vip);
		// The title line sits below the scroll area, so its height is added on top.
		this.height = height + ttl.height;
	}

	public final void addChoiceList(RichText summary, RichText[] list,String[] idxi,byte[] cntType,int[] cntSi) {
		width = ScreenMetrics.usableWidth * 2 / 3;
		height = ScreenMetrics.offsetY;

		TextLabel descTitle = new TextLabel(Layout.margin, Layout.margin, width - (Layout.margin << 1), 0);
		descTitle.setSingleLine(false);
		descTitle.setRichTextFit(summary);
		this.addChild(descTitle);

		ClickableView[] clicks = new ClickableView[list.length];
		// The listener holds this same array, so it sees the buttons filled in below.
		SlotClickListener item_handler = new SlotClickListener(this, cntType, clicks, idxi,cntSi);

		int ty = descTitle.y + descTitle.height + (Layout.vGap << 1);
		data = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			TextLabel content = new TextLabel(Layout.margin, ty);
			content.setRichText(list[i]);
			if(content.height < GameState.sizes[1]){
				content.height = GameState.sizes[1];
			}
			this.addChild(content);

			int ccx0 = content.x + content.width;
			int ccy0 = content.y ;
			// Each button runs from the label's right edge to the right margin, inset by cellPad
			// at the top and bottom.
			clicks[i] = new ClickableView(i, ccx0, ccy0 + Layout.cellPad, width - (Layout.margin << 1) - ccx0, content.height - (Layout.cellPad	<< 1));
			clicks[i].setNormalIcon(R.drawable.bg_normal);
			clicks[i].setPadding(Layout.edgeX, 0, Layout.edgeX, 0);
			clicks[i].setAlignment(33);
			clicks[i].setTextWithColor("0", -1);
			clicks[i].setClickListener(item_handler);
			this.addChild(clicks[i]);
			((String[]) data)[i] = "0";
		}

	}

	protected final void addFaceGrid(ClickHandler hndl) {
        width = ScreenMetrics.offsetX;
        height = ScreenMetrics.offsetY;
		// Grid size: 6 columns of sizes[0] with 5 gaps, and 3 rows of sizes[1] with 2 gaps, plus
		// padding on both sides.
		int f_w = 6 * GameState.sizes[0] + (5 * Layout.hGap) + (Layout.edgeX << 1);
		int f_h = 3 * GameState.sizes[1] + (2 * Layout.vSpace) + (Layout.cellPad << 1);
		int fx = (width - f_w) >> 1;
		int fy = (height - f_h) >> 1;
		ImageWidget facePanel = new ImageWidget(fx,fy,f_w,f_h);
		facePanel.setSolid(true);
		facePanel.setFrameResizing(R.drawable.button16);
		this.addChild(facePanel);
		int cx = Layout.edgeX;
		int cy = Layout.cellPad;
		int index;
		ClickableView head_btn;
		// 3 rows of 6 faces, with separator lines between cells
		for(int i=0;i<3;i++){
			for(int j=0;j< 6;j++){
				index = i * 6 + j;
				// index first holds the face number 0–17 (row 1, column 2 gives face_8.png), then
				// is replaced by the resolved resource id, which serves as both the button id and
				// its icon.
				index = Layout.resolveResource("face_" + index + ".png", "drawable");
				head_btn = new ClickableView(index,cx,cy,GameState.sizes[0], GameState.sizes[1]);
				head_btn.setNormalColor(-995735);
				head_btn.setIconFrame(index);
				head_btn.setClickHandler(hndl);
				facePanel.addChild(head_btn);
				cx += GameState.sizes[1];

				// Vertical separators are added only in the first row but span the full inner
				// height, so 5 lines divide the 6 columns.
				if(i==0 && j<5){
					ImageWidget sline = new ImageWidget(cx,cy);
					sline.setFrameWithFlags(Layout.createFrame(f_h - (Layout.cellPad << 1),false,false), true, true);
					facePanel.addChild(sline);
				}
				cx += Layout.hGap;
			}
			cx = Layout.edgeX;
			cy += GameState.sizes[1];

			// Horizontal lines are added only after rows 0 and 1, so none is drawn below the last
			// row.
			if(i<2){
				ImageWidget hline = new ImageWidget(cx,cy);
				hline.setFrameWithFlags(Layout.createFrame(f_w - (Layout.edgeX << 1),true,false), true, true);
				facePanel.addChild(hline);
			}

			cy += Layout.vSpace;
		}

	}

}
