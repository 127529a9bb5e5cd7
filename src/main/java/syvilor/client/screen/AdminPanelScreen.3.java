/*
 * Builds and draws the barter tab of an admin screen, where a recipe is assembled from required
 * input items, one output item or weapon preset, a count and a level from LL1 to LL4.
 * buildBarterTab creates the widgets: trader buttons, two search boxes, level buttons, a count box
 * and add, save or cancel buttons. Their responders write into the string and scroll fields that
 * renderBarterTab reads every frame. The layout helpers are shared by both methods, so drawn rows
 * and hit areas line up. Changing the trader, the level or the editing state calls rebuild so the
 * widgets are recreated from those fields.
 */
package syvilor.client.screen;
import syvilor.gui.trade.TraderData;
import syvilor.items.firearm.preset.WeaponPreset;
import syvilor.items.firearm.preset.WeaponPresets;
import syvilor.trade.BarterConfigManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class AdminPanelScreen extends Screen {

    /**
     * The scroll offsets index the first visible row of each list, and selectedBarterTrader
     * indexes TraderData.getAll(). Picking a trader resets every one of them to 0.
     */
    private int selectedBarterTrader=0; private int barterScroll=0; private int barterInputScroll=0; private int barterAddScroll=0; private int barterSelectedScroll=0;
    /**
     * Form values are kept as strings so they survive rebuild. The EditBox responders write them,
     * and buildBarterTab puts them back with setValue.
     */
    private String barterInputSearchValue=""; private String barterOutputCountValue="1"; private String barterLevelValue="1";

    private String barterSearchValue = "";
    /**
     * Maps item id to required count. Insertion order fixes the row order of the selected-inputs
     * list, whose rows are indexed by key position.
     */
    private final Map<String, Integer> barterInputs = new LinkedHashMap<>();
    private Item selectedBarterOutputItem = null;
    /**
     * A non-null value puts the form into edit mode, which swaps in save and cancel buttons and
     * highlights the matching offer row.
     */
    private String editingBarterOfferId = null;
    /**
     * An empty string means a plain item; otherwise the preset id is appended after '#'.
     */
    private String selectedBarterOutputPreset = "";

    /**
     * Sums the widths of the earlier trader buttons plus a 4px gap, matching the loop in
     * buildBarterTab. For example, two earlier buttons of width 56 give 24+60+60=144. It stops at
     * the list size for an index past the end.
     */
    private int barterButtonX(int i){int tx=24;List<TraderData.Trader>t=TraderData.getAll();for(int k=0;k<i&&k<t.size();k++)tx+=Math.max(56,font.width(t.get(k).name())+14)+4;return tx;}
    /**
     * Uses the same width rule as buildBarterTab: the text width plus 14, at least 56. An index
     * out of range yields 56.
     */
    private int barterButtonW(int i){List<TraderData.Trader>t=TraderData.getAll();return(i>=0&&i<t.size())?Math.max(56,font.width(t.get(i).name())+14):56;}

    /**
     * The right panel starts at x 278 and fills to 24px from the right edge, and each column takes
     * half of it minus gaps, at least 120. For example, width 854 gives panelW 552 and colW
     * (552-16)/2=268.
     */
    private int barterPanelX(){return 278;} private int barterPanelW(){return Math.max(1,width-barterPanelX()-24);} private int barterColW(){return Math.max(120,(barterPanelW()-16)/2);}
    /**
     * With colW 268, the second column starts at 278+4+268+8=558.
     */
    private int barterCol2X(){return barterPanelX()+4+barterColW()+8;} private int barterListTop(){return 106;}
    /**
     * The item lists stop 132px above the bottom margin, leaving room for the chosen inputs, the
     * level row and the buttons. For example, height 480 gives bottom 322 and (322-106)/20=10
     * rows.
     */
    private int barterListBottom(){return height-26-132;} private int barterItemRows(){return Math.max(1,(barterListBottom()-barterListTop())/20);}

    private static String itemId(Item i){return BuiltInRegistries.ITEM.getKey(i).toString();}

    // Output entry: a plain item, or a weapon preset whose id is appended after '#'
    private record BarterOutputChoice(Item item, String presetId, String label){
        /**
         * Produces the same format as selectedBarterOutputId, so a plain string comparison finds
         * the selected row.
         */
        String outputId(){String base=itemId(item);return presetId.isEmpty()?base:base+"#"+presetId;}
    }

    /**
     * Lists presets first, then plain items from filteredItems. The query is trimmed and
     * lowercased, and a preset matches on its display name, preset id or base item id.
     */
    private List<BarterOutputChoice> barterOutputChoices(){
        List<BarterOutputChoice> choices=new ArrayList<>();
        String q=barterSearchValue==null?"":barterSearchValue.trim().toLowerCase();
        for(WeaponPreset p:WeaponPresets.all()){
            ResourceLocation id=ResourceLocation.tryParse(p.baseItemId());
            // A preset whose base id does not parse, or resolves to air, is skipped so it never
            // appears as a choice.
            Item item=id==null?null:(Item)BuiltInRegistries.ITEM.get(id);
            if(item==null||item==Items.AIR)continue;
            if(!q.isEmpty()&&!p.displayName().toLowerCase().contains(q)&&!p.id().toLowerCase().contains(q)&&!p.baseItemId().toLowerCase().contains(q))continue;
            choices.add(new BarterOutputChoice(item,p.id(),p.displayName()));
        }
        for(Item item:filteredItems(barterSearchValue)){
            choices.add(new BarterOutputChoice(item,"",item.getDescription().getString()));
        }
        return choices;
    }

    private String selectedBarterOutputId(){
        if(selectedBarterOutputItem==null)return "";
        String base=itemId(selectedBarterOutputItem);
        return selectedBarterOutputPreset.isEmpty()?base:base+"#"+selectedBarterOutputPreset;
    }

    /**
     * Clicking the same item again adds 1 to its count instead of creating a second entry.
     */
    private void addBarterInput(Item item){barterInputs.merge(itemId(item),1,Integer::sum);setStatus("เพิ่ม "+item.getDescription().getString()+" เป็นของที่ต้องให้",-11141291);}
    /**
     * Clamps the count to 1..999, so "-" on a count of 1 leaves it at 1; only removeBarterInput
     * drops an entry. Unknown ids are ignored.
     */
    private void changeBarterInput(String itemId,int delta){barterInputs.computeIfPresent(itemId,(k,v)->Math.max(1,Math.min(999,v+delta)));}
    /**
     * Pulls the scroll offset back into 0..size-1 so the list does not start past its end after
     * the removal.
     */
    private void removeBarterInput(String itemId){barterInputs.remove(itemId);barterSelectedScroll=Math.max(0,Math.min(barterSelectedScroll,Math.max(0,barterInputs.size()-1)));}

    /**
     * The button height is fixed at 18, and the hover color replaces bg.
     */
    private void drawMiniBtn(GuiGraphics g,int x,int y,int w,String label,int bg,int mx,int my){boolean hover=mx>=x&&mx<x+w&&my>=y&&my<y+18;g.fill(x,y,x+w,y+18,hover?-12303292:bg);g.drawCenteredString(font,label,x+w/2,y+4,-1118482);}

    /**
     * Widget positions here must match the drawing math in renderBarterTab.
     */
    private void buildBarterTab(){
        int top=66, px=278, pw=width-px-24; int bottom=height-26;
        List<TraderData.Trader> traders=TraderData.getAll(); int tx=24;
        for(int i=0;i<traders.size();i++){int idx=i;int bw=Math.max(56,font.width(traders.get(i).name())+14);
            // Switching trader clears the whole form, including edit mode, before rebuilding.
            addRenderableWidget(ModButton.modBuilder(Component.literal(traders.get(i).name()),b->{selectedBarterTrader=idx;barterScroll=0;barterInputScroll=0;barterAddScroll=0;barterSelectedScroll=0;barterInputs.clear();selectedBarterOutputItem=null;selectedBarterOutputPreset="";editingBarterOfferId=null;rebuild();}).bounds(tx,top,bw,20).build()); tx+=bw+4;}
        int colW=barterColW(); int col2x=barterCol2X();
        EditBox inSearch=new EditBox(font,px+4,top+16,colW-4,20,Component.literal("ค้นหา input")); inSearch.setMaxLength(64); inSearch.setHint(Component.literal("ค้นหาไอเทมที่จะต้องให้...")); inSearch.setValue(barterInputSearchValue); inSearch.setResponder(v->barterInputSearchValue=v); addRenderableWidget(inSearch);
        EditBox outSearch=new EditBox(font,col2x,top+16,colW-4,20,Component.literal("ค้นหา output")); outSearch.setMaxLength(64); outSearch.setHint(Component.literal("ค้นหาไอเทมที่จะได้...")); outSearch.setValue(barterSearchValue); outSearch.setResponder(v->barterSearchValue=v); addRenderableWidget(outSearch);
        int llRowY=bottom-54; int llStartX=px+34;
        // Level buttons are spaced 38px apart. The chosen level is stored as a string and
        // underlined by renderBarterTab.
        for(int lv=1;lv<=4;lv++){int level=lv;
            addRenderableWidget(ModButton.modBuilder(Component.literal("LL"+lv),b->{barterLevelValue=String.valueOf(level);rebuild();}).bounds(llStartX+(lv-1)*38,llRowY,36,20).build());}
        // The filter accepts digits only, including the empty string, up to 6 characters.
        EditBox outCount=new EditBox(font,llStartX+152+10,llRowY,44,20,Component.literal("x")); outCount.setMaxLength(6); outCount.setFilter(s->s.matches("[0-9]*")); outCount.setValue(barterOutputCountValue); outCount.setResponder(v->barterOutputCountValue=v); addRenderableWidget(outCount);
        if(editingBarterOfferId!=null){
            addRenderableWidget(ModButton.modBuilder(Component.literal("บันทึกแก้ไข"),b->addBarterOffer()).bounds(px+pw-116,bottom-30,112,20).build());
            addRenderableWidget(ModButton.modBuilder(Component.literal("ยกเลิก"),b->resetBarterForm()).bounds(px+pw-180,bottom-30,60,20).build());
        } else {
            addRenderableWidget(ModButton.modBuilder(Component.literal("เพิ่ม Recipe"),b->addBarterOffer()).bounds(px+pw-116,bottom-30,112,20).build());
        }
    }

    private void renderBarterTab(GuiGraphics g, int mouseX, int mouseY){
        int top=66; int bottom=height-26; int px=278; int pw=width-px-24;
        int ax=barterButtonX(selectedBarterTrader); int aw=barterButtonW(selectedBarterTrader);
        g.fill(ax,top+20,ax+aw,top+21,-4684277);
        g.fill(20,top+24,264,bottom,-15460321);
        g.drawString(font,"Recipes แลกของ",28,top+26,-2578688);
        List<BarterConfigManager.BarterOffer> offers=currentBarterOffers(); int listTop=top+40;
        int rowH=40;
        // The scroll is clamped every frame because the offer list can shrink between frames.
        int rowsVisible=Math.max(1,(bottom-6-listTop)/rowH); barterScroll=clampScroll(barterScroll,offers.size(),rowsVisible);
        for(int i=0;i<rowsVisible;i++){int idx=barterScroll+i;if(idx>=offers.size())break;BarterConfigManager.BarterOffer o=offers.get(idx);int y=listTop+i*rowH;
            // The offer being edited keeps its highlight whether or not it is hovered.
            boolean hovered=mouseX>=24&&mouseX<260&&mouseY>=y&&mouseY<y+rowH; boolean editing=o.id().equals(editingBarterOfferId);
            g.fill(24,y,260,y+rowH,editing?-12965350:hovered?-14933717:-15723493);
            g.drawString(font,truncate(barterInputSummary(o),26),28,y+6,-1710101);
            g.drawString(font,"→ "+truncate(itemName(o.outputItemId()),14)+" x"+o.outputCount(),28,y+19,-11870592);
            String llBadge="LL"+o.minLevel(); g.drawString(font,llBadge,256-font.width(llBadge),y+19,-2578688);
            // Each row's delete button sits at x 234, 22 wide, in the top 16px of the row.
            int bx=234; boolean btnHover=mouseX>=bx&&mouseX<bx+22&&mouseY>=y+2&&mouseY<y+18;
            g.fill(bx,y+2,bx+22,y+18,btnHover?-8766661:-10867925); g.drawCenteredString(font,"ลบ",bx+11,y+5,-21846);}
        if(offers.isEmpty()) g.drawString(font,"ยังไม่มี recipe — เพิ่มทางขวา",28,listTop+6,-9735552);
        else g.drawString(font,"คลิก recipe เพื่อแก้ไข",256-font.width("คลิก recipe เพื่อแก้ไข"),top+26,-9735552);

        int colW=barterColW(); int col2x=barterCol2X(); int listBottom=barterListBottom(); int itemRows=barterItemRows();
        g.fill(px,top,px+pw,bottom,-15460321);
        g.drawString(font,editingBarterOfferId!=null?"แก้ไข recipe — ของที่ต้องให้":"ของที่ต้องให้ (คลิกเพิ่ม)",px+4,top+2,-2578688);
        g.drawString(font,"จะได้ (คลิกเลือก)",col2x,top+2,-2578688);
        // The input column uses the same top, row height and row count as the output column, so
        // the two stay aligned.
        List<Item> inItems=filteredItems(barterInputSearchValue); barterInputScroll=clampScroll(barterInputScroll,inItems.size(),itemRows);
        for(int i=0;i<itemRows;i++){int idx=barterInputScroll+i;if(idx>=inItems.size())break;Item item=inItems.get(idx);int y=listTop+i*20;String id=itemId(item);boolean added=barterInputs.containsKey(id);boolean hovered=mouseX>=px+4&&mouseX<px+4+colW&&mouseY>=y&&mouseY<y+20;
            g.fill(px+4,y,px+4+colW,y+20,added?-14730710:hovered?-14933717:-15855080);
            g.drawString(font,truncate(item.getDescription().getString(),16),px+8,y+5,added?-11870592:-1710101); if(added){String cnt="x"+String.valueOf(barterInputs.get(id));g.drawString(font,cnt,px+4+colW-8-font.width(cnt),y+5,-11870592);}}
        if(inItems.isEmpty())g.drawString(font,"ไม่พบไอเทม",px+8,listTop+6,-9735552);
        // The selected id is computed once per frame and compared with each choice's outputId.
        List<BarterOutputChoice> outItems=barterOutputChoices(); barterAddScroll=clampScroll(barterAddScroll,outItems.size(),itemRows); String selectedOutId=selectedBarterOutputId();
        for(int i=0;i<itemRows;i++){int idx=barterAddScroll+i;if(idx>=outItems.size())break;BarterOutputChoice choice=outItems.get(idx);int y=listTop+i*20;boolean selItem=choice.outputId().equals(selectedOutId);boolean hovered=mouseX>=col2x&&mouseX<col2x+colW&&mouseY>=y&&mouseY<y+20;
            g.fill(col2x,y,col2x+colW,y+20,selItem?-12965350:hovered?-14933717:-15855080);
            boolean isPreset=!choice.presetId().isEmpty();
            g.drawString(font,truncate(choice.label(),16),col2x+4,y+5,selItem?-2578688:isPreset?-7686920:-1710101);
            String id=choice.outputId(); g.drawString(font,id,col2x+colW-6-font.width(id),y+5,-9735552);}
        if(outItems.isEmpty())g.drawString(font,"ไม่พบไอเทม",col2x+4,listTop+6,-9735552);

        int selLabelY=listBottom+2; g.drawString(font,"ของที่ต้องให้ใน recipe ("+barterInputs.size()+"):",px+4,selLabelY,-6511697);
        if(!barterInputs.isEmpty()) g.drawString(font,"+/- ปรับจำนวน, ลบ = เอาออก",px+4,selLabelY+10,-9735552);
        int selRowY=listBottom+22; int selRowH=18;
        // Fits 18px rows between listBottom+22 and 58px above the bottom. On short screens this
        // can be 0, and then no rows are drawn.
        int selVisible=Math.max(0,(bottom-58-selRowY)/selRowH);
        List<String> keys=new ArrayList<>(barterInputs.keySet()); barterSelectedScroll=clampScroll(barterSelectedScroll,keys.size(),selVisible);
        for(int i=0;i<selVisible;i++){int idx=barterSelectedScroll+i;if(idx>=keys.size())break;String key=keys.get(idx);int y=selRowY+i*selRowH;
            g.fill(px+4,y,px+pw-4,y+selRowH,-15855080); String name=truncate(itemName(key),18); g.drawString(font,name,px+8,y+5,-1710101);
            g.drawString(font,"x"+String.valueOf(barterInputs.get(key)),px+8+font.width(name)+6,y+5,-11870592);
            // The "+", "-" and delete buttons sit 88, 66 and 42px left of the panel's right edge.
            drawMiniBtn(g,px+pw-88,y,20,"+",-14005718,mouseX,mouseY);
            drawMiniBtn(g,px+pw-66,y,20,"-",-11912662,mouseX,mouseY);
            drawMiniBtn(g,px+pw-42,y,34,"ลบ",-9819606,mouseX,mouseY);}
        if(barterInputs.isEmpty()) g.drawString(font,"ยังไม่มีของที่ต้องให้ — คลิกไอเทมในคอลัมน์ซ้ายเพื่อเพิ่ม",px+8,selRowY,-9735552);
        int llRowY=bottom-54; int llStartX=px+34;
        g.drawString(font,"LL:",px+4,llRowY+5,-6511697);
        // The level is clamped to 1..4, so the underline always falls under one of the four
        // buttons.
        int curLL=Math.max(1,Math.min(4,parseInt(barterLevelValue,1))); int llBtnX=llStartX+(curLL-1)*38;
        g.fill(llBtnX,llRowY+20,llBtnX+36,llRowY+21,-4684277);
        // The "x" label sits in the gap between the last level button, which ends at llStartX+150,
        // and the count box at llStartX+162.
        g.drawString(font,"x",llStartX+152+2,llRowY+5,-6511697);
        // The hint shows the count text exactly as typed, which may be empty.
        String addHint=selectedBarterOutputItem!=null?"จะได้: "+truncate(itemName(selectedBarterOutputId()),20)+" x"+barterOutputCountValue:"เลือกของที่จะได้จากคอลัมน์ขวา";
        g.drawString(font,addHint,px+4,bottom-26,selectedBarterOutputItem!=null?-11870592:-6511697);
    }

}
