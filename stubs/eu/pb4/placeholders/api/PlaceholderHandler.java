package eu.pb4.placeholders.api;

/** Stand-in for Text Placeholder API's PlaceholderHandler: answers one placeholder, with its argument or null. */
@FunctionalInterface
public interface PlaceholderHandler {
    PlaceholderResult onPlaceholderRequest(PlaceholderContext context, String argument);
}
