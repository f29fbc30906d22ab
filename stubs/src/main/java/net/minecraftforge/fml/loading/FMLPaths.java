// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/**
 * The game folder (the working directory unless the launcher sets another) and its config/.
 */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static volatile Path gameDir = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }
}
