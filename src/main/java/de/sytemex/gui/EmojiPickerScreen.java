/*
 * Shows a grid of emoji split into category tabs and passes the chosen emoji string to the insert
 * callback, then returns to the parent screen. The layout step sizes the panel to the window and
 * works out how many 28-pixel cells fit. Drawing, clicking and scrolling all turn a position into
 * a list index from the same offset, columns and grid origin, so they must stay in step. In
 * category 8, hovering a cell past a delay swaps the footer for a localized flag name and adds a
 * tooltip.
 */
package de.sytemex.gui;

import de.sytemex.gui.management.ManagementTheme;
import de.sytemex.gui.management.MenuButton;
import de.sytemex.gui.management.UiRect;
import de.sytemex.tag.EmojiGlyphs;
import de.sytemex.util.FlagNames;
import de.sytemex.util.FlagTooltipState;
import de.sytemex.util.HoverDelay;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public final class EmojiPickerScreen extends class_437 {
    private final class_437 parent;
    private final Consumer<String> insert;
    /**
     * Index into both EmojiLibrary's categories and KEYS; index 8 gets the flag-name hover
     * handling.
     */
    private int category;
    /**
     * Counts whole rows scrolled, not items, so the first visible item is offset*columns.
     */
    private int offset;
    private int columns;
    private int rows;
    private UiRect panel;
    private UiRect grid;
    /**
     * Reset on every layout, tab change and scroll, so the hover delay restarts whenever the cell
     * under the mouse may change.
     */
    private final HoverDelay flagHover=new HoverDelay(FlagTooltipState.DELAY_MILLIS);
    /**
     * Cell pitch; cells are drawn 26 pixels wide, leaving a 2-pixel gap that still maps to the
     * cell for hit tests.
     */
    private static final int CELL=28;
    private static final String[]KEYS={"smileys","people","nature","food","activities","travel","objects","symbols","flags"};
    public EmojiPickerScreen(class_437 parent,Consumer<String>insert){super(class_2561.method_43471("customtags.context.emoji"));this.parent=parent;this.insert=insert;}
    /**
     * Example for an 800x600 window: w=366 and h=314, so columns=(366-24)/28=12 and
     * rows=(314-110)/28=7. The grid is 336 wide and inset (366-336)/2=15 pixels. The floors of 1
     * keep clamp from dividing by zero on tiny windows.
     */
    @Override protected void method_25426(){int w=Math.min(366,field_22789-24),h=Math.min(314,field_22790-24);panel=new UiRect((field_22789-w)/2,(field_22790-h)/2,Math.max(1,w),Math.max(1,h));method_37063(new MenuButton(new UiRect(panel.right()-32,panel.y()+8,22,22),class_2561.method_43470("×"),this::method_25419));columns=Math.max(1,(w-24)/CELL);rows=Math.max(1,(h-110)/CELL);grid=new UiRect(panel.x()+(w-columns*CELL)/2,panel.y()+90,columns*CELL,rows*CELL);clamp();flagHover.reset();}
    /**
     * The highest offset is the rounded-up row count minus the visible rows, floored at 0; for
     * example, 100 items in 12 columns make 9 rows, so with 7 visible the offset is capped at 2.
     */
    private void clamp(){offset=Math.max(0,Math.min(offset,Math.max(0,(EmojiLibrary.category(category).size()+columns-1)/columns-rows)));}
    /**
     * The finally block pops the panel clip even if drawing throws. The tooltip is drawn after
     * that pop, so it can reach past the panel edge, and its cell index is worked out again from
     * the mouse position.
     */
    @Override public void method_25394(class_332 g,int mx,int my,float delta){ManagementTheme.backdrop(g,field_22789,field_22790);ManagementTheme.window(g,panel);ManagementTheme.clip(g,panel.inset(1));try{ManagementTheme.heading(g,field_22793,field_22785,panel);int tabW=(panel.width()-20)/EmojiLibrary.categoryCount();for(int i=0;i<EmojiLibrary.categoryCount();i++){UiRect tab=new UiRect(panel.x()+10+i*tabW,panel.y()+40,tabW-2,26);ManagementTheme.card(g,tab,category==i?0xFF193E5B:ManagementTheme.CARD,category==i?ManagementTheme.BLUE:ManagementTheme.BORDER);class_2561 icon=EmojiGlyphs.component(EmojiLibrary.categoryIcon(i));ManagementTheme.styled(g,field_22793,icon,new UiRect(tab.x()+(tab.width()-field_22793.method_27525(icon))/2,tab.y()+7,tab.width(),16));}ManagementTheme.text(g,field_22793,class_2561.method_43471("customtags.emoji.category."+KEYS[category]),panel.x()+12,panel.y()+74,panel.width()-24,ManagementTheme.MUTED);List<String>items=EmojiLibrary.category(category);for(int i=0;i<columns*rows;i++){int idx=offset*columns+i;if(idx>=items.size())break;UiRect cell=new UiRect(grid.x()+(i%columns)*CELL,grid.y()+(i/columns)*CELL,26,26);if(cell.contains(mx,my))ManagementTheme.card(g,cell,0xFF1A344A,ManagementTheme.BLUE);class_2561 icon=EmojiGlyphs.component(items.get(idx));ManagementTheme.styled(g,field_22793,icon,new UiRect(cell.x()+(cell.width()-field_22793.method_27525(icon))/2,cell.y()+7,cell.width(),16));}String footer=class_2561.method_43471("customtags.editor.emoji_scroll").getString();if(category==8&&grid.contains(mx,my)){int idx=offset*columns+((my-grid.y())/CELL)*columns+(mx-grid.x())/CELL;if(idx>=0&&idx<items.size()){String current=items.get(idx);if(flagHover.ready(current)){String label=FlagNames.name(current,class_2561.method_43471("customtags.emoji.locale").getString());if(label!=null&&!label.isBlank())footer=label;}}}ManagementTheme.text(g,field_22793,footer,panel.x()+12,panel.bottom()-15,panel.width()-24,ManagementTheme.DIM);super.method_25394(g,mx,my,delta);}finally{g.method_44380();}String emoji="";if(category==8&&grid.contains(mx,my)){int idx=offset*columns+((my-grid.y())/CELL)*columns+(mx-grid.x())/CELL;List<String>items=EmojiLibrary.category(category);if(idx>=0&&idx<items.size())emoji=items.get(idx);}if(flagHover.ready(emoji))ManagementTheme.tooltip(g,field_22793,FlagNames.name(emoji,class_2561.method_43471("customtags.emoji.locale").getString()),mx,my,field_22789,field_22790);}
    /**
     * Only the left button acts. A tab click jumps back to the top of the new list. A grid click
     * past the last item is still consumed but inserts nothing; a valid click inserts and then
     * closes.
     */
    @Override public boolean method_25402(class_11909 click,boolean doubled){if(click.method_74245()==GLFW.GLFW_MOUSE_BUTTON_LEFT){int tabW=(panel.width()-20)/EmojiLibrary.categoryCount();for(int i=0;i<EmojiLibrary.categoryCount();i++)if(new UiRect(panel.x()+10+i*tabW,panel.y()+40,tabW-2,26).contains(click.comp_4798(),click.comp_4799())){category=i;offset=0;flagHover.reset();return true;}if(grid.contains(click.comp_4798(),click.comp_4799())){int idx=offset*columns+(int)(click.comp_4799()-grid.y())/CELL*columns+(int)(click.comp_4798()-grid.x())/CELL;List<String>items=EmojiLibrary.category(category);if(idx<items.size()){insert.accept(items.get(idx));method_25419();}return true;}}return super.method_25402(click,doubled);}
    /**
     * Moves one row per event whatever the wheel's size, and positive vertical input scrolls up. A
     * non-finite value moves nothing but is still consumed, clamped and resets the hover.
     */
    @Override public boolean method_25401(double mx,double my,double horizontal,double vertical){if(panel.contains(mx,my)){if(Double.isFinite(vertical))offset-=(int)Math.signum(vertical);clamp();flagHover.reset();return true;}return super.method_25401(mx,my,horizontal,vertical);}
    /**
     * Closing shows the parent again; with no client set, nothing happens.
     */
    @Override public void method_25419(){if(field_22787!=null)field_22787.method_1507(parent);}
    @Override public boolean method_25421(){return false;}
}
