// Stand-in for the game (Brigadier): only what the mod calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() {
        return super.getMessage();
    }

    /**
     * Up to ten characters of the input before the error, then the marker, as the game shows it.
     */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int start = Math.max(0, cursor - 10);
        return (start > 0 ? "..." : "") + input.substring(start, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
