package net.minecraft;

/** Stand-in for the game's SlotActionType: a plain pick-up click. */
public enum class_1713 {
    field_7790
}
