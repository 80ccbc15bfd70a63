/*
 * Launches a server with the DeadDrop mod from a run directory and drives it with console lines,
 * collecting what each line prints. start writes config/DeadDrop.toml before booting, restart
 * boots again on the same directory so saved state and config carry over, and close stops the
 * server once. Static helpers check output text and pull landing positions out of it. level, crate
 * and configFile give tests direct access to the world and the file on disk.
 */
package com.telvara.airdrops;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;

/** Starts DeadDrop on the stand-in host in a run directory and drives it through console lines. */
final class DeadDropHost implements AutoCloseable {
    /**
     * Appended by start unless the preset has its own [weekendEvent] section, so the weekend bonus
     * stays off and results do not hinge on the real clock that WeekendEvent otherwise follows.
     */
    static final String WEEKEND_OFF = "[weekendEvent]\nenabled = false\n";
    /**
     * Groups 1-3 capture X, Y and Z, and negative numbers are allowed.
     */
    private static final Pattern LANDED = Pattern.compile("landed at X (-?\\d+), Y (-?\\d+), Z (-?\\d+)");

    final Path dir;
    final Main main;
    /**
     * Lets close run more than once while stopping the server only the first time.
     */
    private boolean stopped;

    private DeadDropHost(Path dir) throws IOException {
        this.dir = dir;
        // The mod's console output goes to a stream built on nullOutputStream, and the last
        // argument names the mod class to load.
        this.main = Main.start(dir, 42L, new PrintStream(OutputStream.nullOutputStream()),
                "com.telvara.airdrops.DeceasedAirdropsMod");
    }

    /** Writes config/DeadDrop.toml (weekend event off unless the preset has its own [weekendEvent]) and starts. */
    static DeadDropHost start(Path dir, String preset) throws IOException {
        // The config folder must exist before the file is written.
        Files.createDirectories(dir.resolve("config"));
        // An empty preset becomes "\n[weekendEvent]\nenabled = false\n".
        String toml = preset.contains("[weekendEvent]") ? preset : preset + "\n" + WEEKEND_OFF;
        Files.writeString(dir.resolve("config/DeadDrop.toml"), toml);
        return new DeadDropHost(dir);
    }

    /**
     * Does not rewrite the config, so values saved by the previous run are loaded again.
     */
    static DeadDropHost restart(Path dir) throws IOException {
        return new DeadDropHost(dir);
    }

    /** Runs the lines; returns everything they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            // Outputs are joined in the order the lines ran.
            out.append(main.run(line));
        }
        return out.toString();
    }

    /** Runs the lines and asserts that the output holds every expected part. */
    String expect(String line, String... parts) {
        // Returns the output so callers can check it further, for example with lacks or landings.
        String out = run(line);
        has(out, parts);
        return out;
    }

    static void has(String out, String... parts) {
        for (String part : parts) {
            // The failure message is built only if the check fails, and it shows the whole output.
            assertTrue(out.contains(part), () -> "expected '" + part + "' in:\n" + out);
        }
    }

    static void lacks(String out, String... parts) {
        for (String part : parts) {
            assertTrue(!out.contains(part), () -> "unexpected '" + part + "' in:\n" + out);
        }
    }

    /** Positions announced as "landed at X a, Y b, Z c". */
    static List<BlockPos> landings(String out) {
        // Positions are kept in order of appearance. With no match the list is empty, so a
        // caller's get(0) throws.
        List<BlockPos> positions = new ArrayList<>();
        Matcher matcher = LANDED.matcher(out);
        while (matcher.find()) {
            positions.add(new BlockPos(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3))));
        }
        return positions;
    }

    ServerLevel level() {
        return main.server().m_129783_();
    }

    BaseContainerBlockEntity crate(BlockPos pos) {
        // Returns null where no container block entity stands, which tests use to check that a
        // crate was removed.
        return level().m_7702_(pos) instanceof BaseContainerBlockEntity crate ? crate : null;
    }

    String configFile() {
        try {
            return Files.readString(dir.resolve("config/DeadDrop.toml"));
        } catch (IOException exception) {
            // Wrapped so tests can call configFile inside expressions without a throws clause.
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    public void close() throws IOException {
        if (!stopped) {
            stopped = true;
            main.stop();
        }
    }
}
