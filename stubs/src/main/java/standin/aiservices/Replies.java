// Stand-in for the AI services: the model's answers, computed from the request.
package standin.aiservices;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Replies {
    private static final Pattern SAID = Pattern.compile("^.+? said \"(.*)\"$");

    private Replies() {}

    /**
     * A summary when asked to summarise, the task as a tag when given one, else an answer to the
     * newest event line; ends with a "Current Action:" line when the system prompt asks for one.
     */
    static String chat(JsonArray messages) {
        String system = null;
        String newest = "";
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            String content = text(message.get("content"));
            if (message.get("role").getAsString().equals("system")) {
                if (system == null) system = content;
            } else if (message.get("role").getAsString().equals("user")
                    && !content.trim().equals("Respond to the most recent events.")) {
                newest = lastLine(content);
            }
        }
        system = system == null ? "" : system;

        // The reply is a fixed function of the prompt text, so the same messages always give the
        // same answer, unlike a model that samples its output.
        String reply;
        if (system.contains("memory module for an AI")) {
            String events = lastLine(system.substring(system.lastIndexOf("Recent Events:") + "Recent Events:".length()));
            reply = "Summary: " + (events.isEmpty() ? "nothing happened." : events);
        } else if (system.contains("Current Task:")) {
            String task = system.substring(system.indexOf("Current Task:") + "Current Task:".length()).trim();
            reply = task.startsWith("<") && task.endsWith(">") ? task : "<" + task + ">";
        } else {
            Matcher said = SAID.matcher(newest);
            reply = said.matches() ? said.group(1) : "I noticed \"" + newest + "\".";
        }
        if (system.contains("Current Action:") && !reply.contains("Current Action:")) {
            reply += "\nCurrent Action: ";
        }
        return reply;
    }

    /** A sentence about the image: its size and mean colour. */
    static String describeImage(byte[] png) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        long red = 0, green = 0, blue = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                red += (rgb >> 16) & 0xFF;
                green += (rgb >> 8) & 0xFF;
                blue += rgb & 0xFF;
            }
        }
        long pixels = (long) image.getWidth() * image.getHeight();
        return String.format("a %dx%d picture whose mean colour is #%02X%02X%02X", image.getWidth(), image.getHeight(),
                red / pixels, green / pixels, blue / pixels);
    }

    /** A content string, or the text parts of a content array. */
    private static String text(JsonElement content) {
        if (!content.isJsonArray()) return content.getAsString();
        StringBuilder text = new StringBuilder();
        for (JsonElement part : content.getAsJsonArray()) {
            if (part.getAsJsonObject().has("text")) text.append(part.getAsJsonObject().get("text").getAsString());
        }
        return text.toString();
    }

    private static String lastLine(String text) {
        String[] lines = text.trim().split("\n");
        return lines[lines.length - 1].trim();
    }
}
