package eu.pb4.sgui.api;

/** Stand-in for SGUI's ClickType: a left click. */
public enum ClickType {
    MOUSE_LEFT
}
