/*
 * Loads the updater's TOML settings from the game directory, creating a default file when none
 * exists. It migrates the legacy boolean keys, fills in missing keys and clears a non-empty
 * installOnce on disk before returning the list it read, so each pending install is handed out
 * once. mode then picks the policy for a candidate version against the installed one.
 */
package dev.tc4.updater;

import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Set;

public record UpdaterConfig(
        UpdateMode majorUpdates,
        UpdateMode stableUpdates,
        UpdateMode testingUpdates,
        List<String> installOnce
) {
    /**
     * List.copyOf makes the stored list unmodifiable and rejects a null list or null elements.
     */
    public UpdaterConfig {
        installOnce = List.copyOf(installOnce);
    }

    /**
     * Maps the legacy flags: stable updates are always YES and the install list is empty.
     */
    public UpdaterConfig(boolean unstable, boolean major) {
        this(major ? UpdateMode.YES : UpdateMode.NO, UpdateMode.YES,
                unstable ? UpdateMode.YES : UpdateMode.NO, List.of());
    }

    /**
     * The second element of parts() is treated as the major number. If it matches, only the
     * channel decides; otherwise the channel is combined with majorUpdates, so testing YES with
     * major ASK gives ASK.
     */
    public UpdateMode mode(Version installed, Version candidate) {
        var channel = candidate.stable() ? stableUpdates : testingUpdates;
        if (candidate.parts().get(1).equals(installed.parts().get(1))) {
            return channel;
        }
        return UpdateMode.combine(channel, majorUpdates);
    }

    public static UpdaterConfig read(Path game) throws IOException {
        var file = game.resolve("config/thaumcraftupdater.toml");
        // CREATE_NEW makes the write fail rather than overwrite a file created after the existence
        // check.
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, """
                    # 取值：yes / no / ask；兼容旧值 是 / 否 / 询问。
                    # 是否更新大版本（第二段 x 变化）；与通道同时适用，否优先。
                    majorUpdates = "ask"
                    # 是否更新稳定版（三段版本）。
                    stableUpdates = "yes"
                    # 是否更新测试版（四段版本）。
                    testingUpdates = "no"

                    # 一次性安装缺失模组，仅最新稳定版；运行即清空。
                    installOnce = []
                    """, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        }
        FilesSupport.regularFile(file);
        try {
            var parsed = new TomlParser().parse(Files.readString(file, StandardCharsets.UTF_8));
            Object rawList = parsed.getOrElse("installOnce", List.of());
            // The list is cleared on disk before validation, so even an invalid or non-empty list
            // is not read again on the next run.
            if (parsed.contains("installOnce") && (!(rawList instanceof List<?> raw) || !raw.isEmpty())) {
                parsed.set("installOnce", List.of());
                FilesSupport.writeAtomic(file, new TomlWriter().writeToString(parsed).getBytes(StandardCharsets.UTF_8));
            }
            var supported = Set.of("majorUpdates", "stableUpdates", "testingUpdates", "installOnce",
                    "includeUnstable", "allowMajorUpdates");
            // The legacy keys stay allowed so that they can be migrated below. The raw pattern
            // variable remains in scope after this if, because the throw guarantees the match.
            if (!supported.containsAll(parsed.valueMap().keySet())
                    || !(rawList instanceof List<?> raw)
                    || raw.stream().anyMatch(value -> !(value instanceof String))) {
                throw new IOException("Invalid updater settings/installOnce list");
            }
            var includeUnstable = legacyBoolean(parsed.get("includeUnstable"));
            var allowMajorUpdates = legacyBoolean(parsed.get("allowMajorUpdates"));
            // A new key wins over its legacy key. With neither present, major defaults to ASK,
            // stable to YES, and testing to NO unless includeUnstable is true.
            var major = parsed.contains("majorUpdates")
                    ? UpdateMode.parse(parsed.get("majorUpdates"))
                    : parsed.contains("allowMajorUpdates")
                    ? (allowMajorUpdates ? UpdateMode.YES : UpdateMode.NO)
                    : UpdateMode.ASK;
            var stable = parsed.contains("stableUpdates") ? UpdateMode.parse(parsed.get("stableUpdates")) : UpdateMode.YES;
            var testing = parsed.contains("testingUpdates")
                    ? UpdateMode.parse(parsed.get("testingUpdates"))
                    : (includeUnstable ? UpdateMode.YES : UpdateMode.NO);
            // Any legacy key or missing current key triggers a rewrite in the current format, with
            // the legacy keys dropped and each setting commented.
            var needsRewrite = parsed.contains("includeUnstable")
                    || parsed.contains("allowMajorUpdates")
                    || !parsed.contains("majorUpdates")
                    || !parsed.contains("stableUpdates")
                    || !parsed.contains("testingUpdates")
                    || !parsed.contains("installOnce");
            if (needsRewrite) {
                parsed.remove("includeUnstable");
                parsed.remove("allowMajorUpdates");
                parsed.set("majorUpdates", major.configValue());
                parsed.set("stableUpdates", stable.configValue());
                parsed.set("testingUpdates", testing.configValue());
                parsed.set("installOnce", List.of());
                parsed.setComment("majorUpdates", "是否更新 x 变化的大版本：yes / no / ask（兼容 是 / 否 / 询问）。与稳定/测试通道同时适用，no 优先。");
                parsed.setComment("stableUpdates", "是否更新三段稳定版：yes / no / ask（兼容 是 / 否 / 询问）。");
                parsed.setComment("testingUpdates", "是否更新四段测试版：yes / no / ask（兼容 是 / 否 / 询问）。");
                parsed.setComment("installOnce", "一次性安装缺失的系列 modid，只选最新稳定版；运行即清空。");
                FilesSupport.writeAtomic(file, new TomlWriter().writeToString(parsed).getBytes(StandardCharsets.UTF_8));
            }
            // Duplicates are dropped and first-occurrence order is kept. This is the list as read,
            // not the emptied one written back.
            return new UpdaterConfig(major, stable, testing,
                    raw.stream().map(String.class::cast).distinct().toList());
        } catch (RuntimeException error) {
            throw new IOException("Invalid updater configuration: " + file, error);
        }
    }

    /**
     * An absent legacy key counts as false.
     */
    private static boolean legacyBoolean(Object value) throws IOException {
        return switch (value) {
            case null -> false;
            case Boolean result -> result;
            default -> throw new IOException("Legacy updater option must be true/false");
        };
    }
}
