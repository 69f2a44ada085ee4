package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import net.minecraft.class_1713;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/** Stand-in for SGUI's SimpleGui: a chest menu of slots for one player; open() shows it, a click runs the slot's callback. */
public class SimpleGui {
    private final class_3222 player;
    private final GuiElementBuilder[] slots;
    private class_2561 title = class_2561.method_43473();

    public SimpleGui(class_3917 type, class_3222 player, boolean manipulatePlayerSlots) {
        this.player = player;
        this.slots = new GuiElementBuilder[type.size];
    }

    public void setTitle(class_2561 title) {
        this.title = title;
    }

    public void setSlot(int index, GuiElementBuilder element) {
        slots[index] = element;
    }

    public boolean open() {
        StringBuilder menu = new StringBuilder(title.toString());
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) continue;
            menu.append("\n  ").append(i).append(' ').append(slots[i].item).append(' ').append(slots[i].name);
            for (class_2561 line : slots[i].lore) menu.append("\n      ").append(line);
        }
        player.openMenu = this;
        player.show(menu.toString());
        return true;
    }

    public void close() {
        if (player.openMenu != this) return;
        player.openMenu = null;
        player.show("closed");
    }

    /** A left click on a slot: runs its callback, if it has one. */
    public void click(int index) {
        GuiElementBuilder element = slots[index];
        if (element != null && element.callback != null) element.callback.click(index, ClickType.MOUSE_LEFT, class_1713.field_7790, this);
    }
}
