package eu.pb4.sgui.api.elements;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SimpleGui;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_2561;

/** Stand-in for SGUI's GuiElementBuilder: a slot's item, name, lore lines and click callback. */
public class GuiElementBuilder {
    /**
     * SGUI's builder does not expose these, but this stub keeps them as public fields that
     * SimpleGui reads to print its menu.
     */
    public final class_1792 item;
    public class_2561 name;
    public final List<class_2561> lore = new ArrayList<>();
    public ClickCallback callback;

    public GuiElementBuilder(class_1792 item) {
        this.item = item;
    }

    public GuiElementBuilder setName(class_2561 name) {
        this.name = name;
        return this;
    }

    public GuiElementBuilder addLoreLine(class_2561 line) {
        lore.add(line);
        return this;
    }

    /** The stand-in shows no vanilla tooltip in any case. */
    public GuiElementBuilder hideDefaultTooltip() {
        return this;
    }

    public GuiElementBuilder setCallback(ClickCallback callback) {
        this.callback = callback;
        return this;
    }

    @FunctionalInterface
    public interface ClickCallback {
        void click(int index, ClickType type, class_1713 action, SimpleGui gui);
    }
}
