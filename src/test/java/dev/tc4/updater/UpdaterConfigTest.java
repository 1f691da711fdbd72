package dev.tc4.updater;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class UpdaterConfigTest {
    private static Path write(Path game, String text) throws IOException {
        var file = game.resolve("config/thaumcraftupdater.toml");
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    @Test
    void writesDefaultFile(@TempDir Path game) throws IOException {
        var config = UpdaterConfig.read(game);
        assertEquals(new UpdaterConfig(UpdateMode.ASK, UpdateMode.YES, UpdateMode.NO, List.of()), config);
        assertTrue(Files.isRegularFile(game.resolve("config/thaumcraftupdater.toml")));
    }

    @Test
    void migratesLegacyKeys(@TempDir Path game) throws IOException {
        var file = write(game, "includeUnstable = true\nallowMajorUpdates = false\n");
        assertEquals(new UpdaterConfig(true, false), UpdaterConfig.read(game));
        var text = Files.readString(file);
        assertFalse(text.contains("includeUnstable") || text.contains("allowMajorUpdates"), text);
        assertTrue(text.contains("majorUpdates = \"no\"") && text.contains("stableUpdates = \"yes\"")
                && text.contains("testingUpdates = \"yes\""), text);

        write(game, "majorUpdates = \"是\"\nallowMajorUpdates = false\n");
        assertEquals(UpdateMode.YES, UpdaterConfig.read(game).majorUpdates());
        assertTrue(Files.readString(file).contains("majorUpdates = \"yes\""));
    }

    @Test
    void consumesInstallOnce(@TempDir Path game) throws IOException {
        var file = write(game, """
                majorUpdates = "ask"
                stableUpdates = "yes"
                testingUpdates = "no"
                installOnce = ["b", "a", "b"]
                """);
        assertEquals(List.of("b", "a"), UpdaterConfig.read(game).installOnce());
        assertTrue(Files.readString(file).contains("installOnce = []"));
        assertEquals(List.of(), UpdaterConfig.read(game).installOnce());
    }

    @ParameterizedTest
    @ValueSource(strings = {
            "other = 1\ninstallOnce = [\"x\"]",
            "majorUpdates = \"maybe\"\ninstallOnce = [\"x\"]",
            "installOnce = [\"x\", 1]",
            "includeUnstable = \"yes\"\ninstallOnce = [\"x\"]"})
    void refusesBadFileButEmptiesInstallOnce(String text, @TempDir Path game) throws IOException {
        var file = write(game, text);
        assertThrows(IOException.class, () -> UpdaterConfig.read(game));
        assertTrue(Files.readString(file).contains("installOnce = []"));
    }

    @Test
    void refusesLinkInPlaceOfFile(@TempDir Path game) throws IOException {
        var target = Files.writeString(game.resolve("settings.toml"), "installOnce = []\n");
        Files.createDirectories(game.resolve("config"));
        Files.createSymbolicLink(game.resolve("config/thaumcraftupdater.toml"), target);
        assertThrows(IOException.class, () -> UpdaterConfig.read(game));
    }

    @Test
    void modeCombinesChannelWithMajorOnlyWhenSecondSegmentChanges() {
        var config = new UpdaterConfig(UpdateMode.ASK, UpdateMode.YES, UpdateMode.NO, List.of());
        var installed = new Version(List.of(4, 2, 3));
        assertEquals(UpdateMode.YES, config.mode(installed, new Version(List.of(4, 2, 4))));
        assertEquals(UpdateMode.NO, config.mode(installed, new Version(List.of(4, 2, 3, 1))));
        assertEquals(UpdateMode.ASK, config.mode(installed, new Version(List.of(4, 3, 0))));
    }
}
