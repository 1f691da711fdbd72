import dev.tc4.updater.UpdaterConfig;
import dev.tc4.updater.Version;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Reads the updater settings of the game folder GAME, prints them, then prints whether the mod
 * version CANDIDATE should replace INSTALLED. Usage: ShowMode GAME INSTALLED CANDIDATE
 */
public class ShowMode {
    public static void main(String[] args) {
        UpdaterConfig config;
        try {
            config = UpdaterConfig.read(Path.of(args[0]));
        } catch (IOException error) {
            System.err.println(error.getMessage());
            System.exit(1);
            return;
        }
        System.out.println("majorUpdates = " + config.majorUpdates().configValue());
        System.out.println("stableUpdates = " + config.stableUpdates().configValue());
        System.out.println("testingUpdates = " + config.testingUpdates().configValue());
        System.out.println("installOnce = " + config.installOnce());
        var mode = config.mode(version(args[1]), version(args[2]));
        System.out.println(args[1] + " -> " + args[2] + ": " + mode.label() + " (" + mode.configValue() + ")");
    }

    private static Version version(String dotted) {
        return new Version(Arrays.stream(dotted.split("\\.")).map(Integer::valueOf).toList());
    }
}
