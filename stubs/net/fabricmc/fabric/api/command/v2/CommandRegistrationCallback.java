package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_2170;

/** Stand-in for Fabric API's CommandRegistrationCallback: fired when the server builds its command tree. */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>();

    /** registryAccess stands for the game's registry access, which the stand-in does not model. */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, class_2170.class_5364 environment);
}
