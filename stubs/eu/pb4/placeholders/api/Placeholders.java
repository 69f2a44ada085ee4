package eu.pb4.placeholders.api;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

/** Stand-in for Text Placeholder API's Placeholders: registered handlers, and %namespace:path% parsing in texts. */
public final class Placeholders {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([a-z0-9_.-]+:[a-z0-9_./-]+)(?: ([^%]*))?%");
    private static final Map<class_2960, PlaceholderHandler> HANDLERS = new HashMap<>();

    public static void register(class_2960 id, PlaceholderHandler handler) {
        HANDLERS.put(id, handler);
    }

    /** Each literal's known placeholders become their handlers' texts, under the literal's style; others stay as written. */
    public static class_2561 parseText(class_2561 text, PlaceholderContext context) {
        class_5250 parsed = class_2561.method_43473().method_10862(text.method_10866());
        Matcher matcher = PLACEHOLDER.matcher(text.literal());
        int from = 0;
        while (matcher.find()) {
            PlaceholderHandler handler = HANDLERS.get(class_2960.method_60654(matcher.group(1)));
            if (handler == null) continue;
            parsed.method_10852(class_2561.method_43470(text.literal().substring(from, matcher.start())));
            parsed.method_10852(handler.onPlaceholderRequest(context, matcher.group(2)).toText());
            from = matcher.end();
        }
        parsed.method_10852(class_2561.method_43470(text.literal().substring(from)));
        for (class_2561 child : text.method_10855()) parsed.method_10852(parseText(child, context));
        return parsed;
    }
}
