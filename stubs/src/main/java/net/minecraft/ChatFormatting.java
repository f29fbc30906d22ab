// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft;

public enum ChatFormatting {
    GREEN('a'), RED('c'), YELLOW('e');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
