// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.gui.components;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;

/**
 * Keeps every message, and prints each as a plain line (formatting codes removed).
 */
public class ChatComponent {
    public static volatile PrintStream out = System.out;
    private final List<Component> messages = new CopyOnWriteArrayList<>();
    private final List<String> lines = new CopyOnWriteArrayList<>();

    public synchronized void addMessage(Component message) {
        String line = message.getString().replaceAll("\u00a7.", "");
        messages.add(message);
        lines.add(line);
        out.println(line);
    }

    public List<Component> getMessages() { return messages; }
    public List<String> getLines() { return lines; }
}
