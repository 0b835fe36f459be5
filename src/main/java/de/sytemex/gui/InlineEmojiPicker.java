/*
 * Shows an emoji picker popup beside a text field, with a row of category tabs, a scrollable grid
 * for the chosen category and hover tooltips. open builds the geometry through InlineEmojiLayout
 * and stores the insert callback; updatePointer, draw, click and scroll do nothing until it has
 * run, since they read that layout. updatePointer caches the pointer, the hovered cell and the
 * hovered tab, and draw, which takes no pointer position, renders from that cache. The scroll
 * offset counts whole grid rows and is reset to zero when the category changes.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.CountryTooltip;
import de.sytemex.gui.management.InlineEmojiLayout;
import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.UiRect;
import de.sytemex.tag.EmojiGlyphs;
import de.sytemex.util.FlagTooltipState;
import de.sytemex.util.HoverDelay;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

public final class InlineEmojiPicker {
    /**
     * Tab order follows this array; index 8 is the flags tab, the only one that feeds the flag
     * tooltip and shows a country name in place of the hint line.
     */
    private static final String[] KEYS = {"smileys","people","nature","food","activities","travel","objects","symbols","flags"};
    private final FlagTooltipState flagHover; private final HoverDelay categoryHover;
    private InlineEmojiLayout layout; private Consumer<String> insert; private boolean open; private int category, offset;
    private double pointerX=Double.NaN, pointerY=Double.NaN; private int hoveredIndex=-1, hoveredCategory=-1;
    /**
     * The package-private constructor takes the clock that both hover timers read, and the public
     * one passes System::nanoTime.
     */
    public InlineEmojiPicker(){ this(System::nanoTime); } InlineEmojiPicker(LongSupplier clock){ flagHover=new FlagTooltipState(clock); categoryHover=new HoverDelay(650L,clock); }
    public boolean isOpen(){ return open; } public boolean replacesPreview(){ return open && layout.side(); } public void close(){ open=false; clearHover(); }
    public void open(int sw,int sh,UiRect field,UiRect side,Consumer<String> callback){ layout=InlineEmojiLayout.create(sw,sh,field,side); insert=callback; open=true; clamp(); clearHover(); }
    private void clamp(){ offset=Math.max(0,Math.min(offset,maxScroll())); }
    /**
     * Counts rows beyond the visible ones, rounding the item count up to whole rows: 50 items in 8
     * columns make 7 rows, and with 4 visible rows the offset can reach 3. A layout with zero rows
     * is treated as having one.
     */
    private int maxScroll(){ return Math.max(0,(EmojiLibrary.category(category).size()+layout.columns()-1)/layout.columns()-Math.max(1,layout.rows())); }

    public void updatePointer(double x,double y){ if(!open || !Double.isFinite(x) || !Double.isFinite(y)){ clearHover(); return; } pointerX=x; pointerY=y;
        List<String> items=EmojiLibrary.category(category); hoveredIndex=layout.itemAt(x,y,offset,items.size());
        // Outside the flags tab, or with no cell under the pointer, the flag state gets an empty
        // string instead of an emoji.
        flagHover.update(category==8 && hoveredIndex>=0?items.get(hoveredIndex):"", class_2561.method_43471("customtags.emoji.locale").getString());
        hoveredCategory=-1; for(int i=0;i<KEYS.length;i++) if(layout.category(i).contains(x,y)) hoveredCategory=i;
        categoryHover.update(hoveredCategory<0?"":"category:"+hoveredCategory);
    }
    public void clearHover(){ pointerX=Double.NaN;pointerY=Double.NaN;hoveredIndex=-1;hoveredCategory=-1;flagHover.reset();categoryHover.reset(); }

    public void draw(class_332 g, class_327 font, int sw, int sh){
        if(!open) return; int mx=Double.isFinite(pointerX)?(int)Math.floor(pointerX):-10000, my=Double.isFinite(pointerY)?(int)Math.floor(pointerY):-10000;
        UiRect p=layout.panel(); ManagementTheme.popupWindow(g,p); ManagementTheme.clip(g,p.inset(1));
        try{ ManagementTheme.text(g,font,class_2561.method_43471("customtags.context.emoji"),p.x()+10,p.y()+10,p.width()-42,ManagementTheme.TEXT);
            UiRect close=layout.close(); ManagementTheme.card(g,close,close.contains(pointerX,pointerY)?0xFF253E52:ManagementTheme.CARD,ManagementTheme.BORDER); ManagementTheme.text(g,font,"\u00d7",close.x()+6,close.y()+5,12,ManagementTheme.TEXT);
            for(int i=0;i<KEYS.length;i++){ UiRect tab=layout.category(i); ManagementTheme.card(g,tab,category==i?0xFF193E5B:ManagementTheme.CARD,category==i?ManagementTheme.BLUE:ManagementTheme.BORDER); class_2561 icon=EmojiGlyphs.component(EmojiLibrary.categoryIcon(i)); ManagementTheme.styled(g,font,icon,new UiRect(tab.x()+Math.max(1,(tab.width()-font.method_27525(icon))/2),tab.y()+6,tab.width()-2,16)); }
            ManagementTheme.text(g,font,class_2561.method_43471("customtags.emoji.category."+KEYS[category]),p.x()+10,p.y()+55,p.width()-20,ManagementTheme.MUTED);
            List<String> items=EmojiLibrary.category(category);
            // Cell i of the visible grid shows item offset*columns+i, so with 8 columns and offset
            // 2 the first cell holds item 16; the loop stops at the end of the list.
            for(int i=0;i<layout.columns()*layout.rows();i++){ int idx=offset*layout.columns()+i; if(idx>=items.size())break; UiRect cell=layout.cell(i); if(idx==hoveredIndex) ManagementTheme.card(g,cell,0xFF1A344A,ManagementTheme.BLUE); class_2561 icon=EmojiGlyphs.component(items.get(idx)); ManagementTheme.styled(g,font,icon,new UiRect(cell.x()+Math.max(1,(cell.width()-font.method_27525(icon))/2),cell.y()+6,cell.width()-2,16)); }
            // The thumb's share of the track equals visible rows over total rows, with an 8-pixel
            // minimum: track 100, 4 rows and maxScroll 3 give 100*4/7=57, and at offset 3 the
            // thumb sits 43 pixels down.
            if(maxScroll()>0){ int track=layout.grid().height(), thumb=Math.max(8,track*Math.max(1,layout.rows())/(layout.rows()+maxScroll())), ty=layout.grid().y()+(track-thumb)*offset/maxScroll(); g.method_25294(p.right()-4,layout.grid().y(),p.right()-2,layout.grid().bottom(),ManagementTheme.BORDER); g.method_25294(p.right()-4,ty,p.right()-2,ty+thumb,ManagementTheme.BLUE); }
            if(category!=8) ManagementTheme.text(g,font,class_2561.method_43471("customtags.emoji.inline_hint"),p.x()+8,p.bottom()-13,p.width()-16,ManagementTheme.DIM);
            else { String country=flagHover.visibleName(); if(country!=null && !country.isBlank()) ManagementTheme.text(g,font,country,p.x()+8,p.bottom()-13,p.width()-16,ManagementTheme.TEXT); }
        } finally { g.method_44380(); }
        // Tooltips are drawn after the finally, so the panel clip does not cut them.
        if(hoveredCategory>=0 && categoryHover.isReady()) ManagementTheme.tooltip(g,font,class_2561.method_43471("customtags.emoji.category."+KEYS[hoveredCategory]).getString(),mx,my,sw,sh);
        CountryTooltip.queue(g,font,flagHover.visibleName(),mx,my,sw,sh);
    }

    /**
     * The pointer is updated first so hover state matches the click. Clicks inside the text field
     * return false so the field still receives them; a click outside the panel closes the picker
     * and is consumed, and any non-left button inside it is consumed without action.
     */
    public boolean click(double x,double y,int button){ if(!open) return false; updatePointer(x,y); if(layout.field().contains(x,y)) return false;
        if(button==GLFW.GLFW_MOUSE_BUTTON_LEFT && layout.close().contains(x,y)){ close(); return true; } if(!layout.panel().contains(x,y)){ close(); return true; } if(button!=GLFW.GLFW_MOUSE_BUTTON_LEFT) return true;
        for(int i=0;i<KEYS.length;i++) if(layout.category(i).contains(x,y)){ category=i; offset=0; flagHover.reset(); categoryHover.reset(); updatePointer(x,y); return true; }
        // Inserting leaves the picker open, so several emoji can be added in a row.
        List<String> items=EmojiLibrary.category(category); int index=layout.itemAt(x,y,offset,items.size()); if(index>=0) insert.accept(items.get(index)); return true;
    }
    /**
     * Moves one row per event whatever the magnitude, with a positive amount moving toward the
     * top; hover is recomputed only when the offset actually changed. Returns true while open,
     * even for zero or non-finite amounts.
     */
    public boolean scroll(double amount){ if(!open) return false; if(Double.isFinite(amount)&&amount!=0){ int previous=offset; offset-=(int)Math.signum(amount); clamp(); if(offset!=previous){ flagHover.reset(); categoryHover.reset(); updatePointer(pointerX,pointerY); } } return true; }
    public boolean key(int key){ if(open&&key==GLFW.GLFW_KEY_ESCAPE){ close(); return true; } return false; }
}
