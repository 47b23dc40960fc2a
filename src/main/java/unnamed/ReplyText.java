/*
 * Reads the reply text out of a JSON reply already parsed into maps and lists, one method for each
 * reply shape. Each step checks the type before casting, so a missing key or an unexpected shape
 * gives null instead of throwing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reads the report text out of a remote service's parsed JSON reply.
 */
public final class ReplyText {

    private ReplyText() {
    }

    /**
     * Returns the "text" of the first map in the "content" list whose "type" is "text".
     */
    public static String extractAnthropicText(Object obj) {
                    Map map = obj instanceof Map ? (Map) obj : null;
                    Object content = map != null ? map.get("content") : null;
                    Iterable parts = content instanceof List ? (List) content : null;
                    Object text;
                    if (parts != null) {
                        // Parts that are not maps are dropped first, so a stray string or number
                        // in the list is skipped instead of failing the cast below.
                        List mapParts = new ArrayList<>();
                        for (Object part : parts) {
                            if (part instanceof Map) {
                                mapParts.add(part);
                            }
                        }
                        Map textPart = null;
                        for (Object candidate : mapParts) {
                            // Only the first text part is kept: content [{type:"tool_use"},
                            // {type:"text", text:"A"}, {type:"text", text:"B"}] gives "A".
                            if (Intrinsics.areEqual(((Map) candidate).get("type"), "text")) {
                                textPart = (Map) candidate;
                                break;
                            }
                        }
                        if (textPart != null) {
                            text = textPart.get("text");
                        } else {
                            text = null;
                        }
                    } else {
                        text = null;
                    }
                    // A "text" value that is not a string, such as a number, gives null.
                    return text instanceof String ? (String) text : null;
    }

    public static String extractOpenAiText(Object obj) {
                    Map map = obj instanceof Map ? (Map) obj : null;
                    Object choicesValue = map != null ? map.get("choices") : null;
                    List choices = choicesValue instanceof List ? (List) choicesValue : null;
                    // Only the first choice is read, and an empty "choices" list gives null.
                    Object firstChoice = (choices != null && !choices.isEmpty()) ? choices.get(0) : null;
                    Map choice = firstChoice instanceof Map ? (Map) firstChoice : null;
                    Object messageValue = choice != null ? choice.get("message") : null;
                    Map message = messageValue instanceof Map ? (Map) messageValue : null;
                    Object content = message != null ? message.get("content") : null;
                    return content instanceof String ? (String) content : null;
    }
}
