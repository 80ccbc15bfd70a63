// Stand-in for the Minecraft dedicated server's start: loads the named mods, starts a one-world server and runs
// console lines from standard input (see the README). Tests drive the same host through start/run/stop.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class Main {
    private static final List<MenuType<ChestMenu>> CHEST_MENUS = List.of(MenuType.f_39957_, MenuType.f_39958_,
            MenuType.f_39959_, MenuType.f_39960_, MenuType.f_39961_, MenuType.f_39962_);

    private final Path runDirectory;
    private final PrintStream console;
    private final StringBuilder printed = new StringBuilder();
    private final MinecraftServer server;

    private Main(Path runDirectory, long seed, PrintStream console, String... modClasses) throws IOException {
        this.runDirectory = runDirectory;
        this.console = console;
        loadMods(modClasses);
        loadItemTags();
        Path saveFile = runDirectory.resolve("world/level.dat");
        CompoundTag saved = Files.exists(saveFile) ? NbtIo.readCompressed(saveFile) : new CompoundTag();
        server = new MinecraftServer(seed, saved.getCompound("Data"), this::print);
        loadWorld(saved);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Console start: Main [mod class]...; the run directory is -DrunDir (default: here), the seed -Dseed. */
    public static void main(String[] args) throws IOException {
        // Mods come from the arguments, and the run folder and seed from system properties, while
        // the real server's Main parses options such as --nogui and --world and reads
        // server.properties.
        Main host = start(Path.of(System.getProperty("runDir", ".")), Long.getLong("seed", 0L), System.out, args);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // A line that is just "stop" ends the loop here instead of running as a command, as it
        // does on the real server console.
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            host.run(line);
        }
        host.stop();
    }

    public static Main start(Path runDirectory, long seed, PrintStream console, String... modClasses)
            throws IOException {
        return new Main(runDirectory, seed, console, modClasses);
    }

    public MinecraftServer server() {
        return server;
    }

    /** Runs one console line; returns what it printed. */
    public String run(String line) {
        printed.setLength(0);
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> join(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                        words.length > 4 && words[4].equals("op"));
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "use" -> use(player(words[1]), position(words));
                case "take" -> take(player(words[1]));
                case "break" -> breakBlock(player(words[1]), position(words));
                case "interact" -> interact(player(words[1]), position(words));
                case "as" -> command(new CommandSourceStack(server, player(words[1]), player(words[1]).getPermissionLevel()),
                        line.trim().split("\\s+", 3)[2]);
                case "complete" -> print("Completions: " + String.join(", ", server.getCommands().complete(
                        line.replaceFirst("^\\s*complete ?/?", ""), server.createCommandSourceStack())));
                default -> command(server.createCommandSourceStack(), line.trim());
            }
        } catch (RuntimeException exception) {
            print("[error] " + exception);
        }
        return printed.toString();
    }

    /** Fires ServerStoppedEvent and saves the world. */
    public void stop() throws IOException {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        saveWorld();
    }

    void print(String line) {
        console.println(line);
        printed.append(line).append('\n');
    }

    private void loadMods(String... modClasses) {
        MinecraftForge.EVENT_BUS.clear();
        ModList.get().loadedIds().clear();
        ModLoadingContext.get().configs().clear();
        InterModComms.clear();
        List<Class<?>> mods = new ArrayList<>();
        for (String modClass : modClasses) {
            try {
                mods.add(Class.forName(modClass));
            } catch (ClassNotFoundException exception) {
                throw new IllegalArgumentException("No mod class " + modClass, exception);
            }
            // Only the named classes are loaded, and each needs a @Mod annotation for its id,
            // while Forge finds mods by scanning mod files.
            ModList.get().loadedIds().add(mods.get(mods.size() - 1).getAnnotation(Mod.class).value());
        }
        List<EventBus> modBuses = new ArrayList<>();
        for (Class<?> mod : mods) {
            EventBus modBus = new EventBus();
            modBuses.add(modBus);
            ModLoadingContext.get().setActive(mod.getAnnotation(Mod.class).value(), modBus);
            try {
                mod.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Could not construct " + mod.getName(), exception);
            }
        }
        ModLoadingContext.get().setActive(null, null);
        for (ModConfig config : ModLoadingContext.get().configs()) {
            // Every registered config is read from the run folder's config directory, while Forge
            // reads server configs from the world's serverconfig folder.
            config.load(runDirectory.resolve("config"));
        }
        modBuses.forEach(bus -> bus.post(new InterModEnqueueEvent()));
        modBuses.forEach(bus -> bus.post(new InterModProcessEvent()));
    }

    /** Item tags from world/datapacks/PACK/data/NAMESPACE/tags/items/PATH.json files ({"values": [ids]}). */
    private void loadItemTags() throws IOException {
        ForgeRegistries.ITEMS.clearTags();
        Path datapacks = runDirectory.resolve("world/datapacks");
        if (!Files.isDirectory(datapacks)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(datapacks)) {
            files = walk.filter(path -> path.toString().endsWith(".json")).sorted().toList();
        }
        for (Path file : files) {
            Path relative = datapacks.relativize(file);
            // Only unpacked pack folders and item tags are read, while Minecraft also reads zipped
            // packs and other kinds of tag.
            if (relative.getNameCount() < 6 || !relative.getName(1).toString().equals("data")
                    || !relative.subpath(3, 5).toString().replace('\\', '/').equals("tags/items")) {
                continue;
            }
            String path = relative.subpath(5, relative.getNameCount()).toString().replace('\\', '/');
            ResourceLocation tag = new ResourceLocation(relative.getName(2).toString(), path.substring(0, path.length() - 5));
            try (Reader reader = Files.newBufferedReader(file)) {
                for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                    // A "#namespace:tag" entry fails to parse here and an unknown id fails the
                    // registry check, so both are skipped without error, while Minecraft resolves
                    // nested tags and refuses a tag with a missing required entry.
                    ResourceLocation item = ResourceLocation.m_135820_(value.getAsString());
                    if (item != null && ForgeRegistries.ITEMS.containsKey(item)) {
                        ForgeRegistries.ITEMS.addToTag(tag, ForgeRegistries.ITEMS.getValue(item));
                    }
                }
            }
        }
    }

    private void loadWorld(CompoundTag saved) {
        ServerLevel level = server.m_129783_();
        level.setGameTime(saved.m_128454_("GameTime"));
        for (Tag element : saved.m_128437_("Blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) element;
            BlockPos pos = BlockPos.m_122022_(block.m_128454_("Pos"));
            level.m_7731_(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation(block.m_128461_("Block"))).m_49966_(), 3);
            if (level.m_7702_(pos) != null) {
                level.m_7702_(pos).load(block.getCompound("BlockEntity"));
            }
        }
        for (Tag element : saved.m_128437_("Entities", Tag.TAG_COMPOUND)) {
            CompoundTag data = (CompoundTag) element;
            EntityType<?> type = EntityType.byId(data.m_128461_("id"));
            if (type != null) {
                Entity entity = type.m_20615_(level);
                entity.m_20258_(data);
                level.m_7967_(entity);
            }
        }
    }

    private void saveWorld() throws IOException {
        ServerLevel level = server.m_129783_();
        CompoundTag root = new CompoundTag();
        root.m_128356_("GameTime", level.m_46467_());
        root.m_128365_("Data", level.m_8895_().save());
        ListTag blocks = new ListTag();
        level.placedBlocks().forEach((pos, state) -> {
            CompoundTag block = new CompoundTag();
            block.m_128356_("Pos", pos.m_121878_());
            block.m_128359_("Block", ForgeRegistries.BLOCKS.getKey(state.getBlock()).toString());
            if (level.m_7702_(pos) != null) {
                block.m_128365_("BlockEntity", level.m_7702_(pos).m_187480_());
            }
            blocks.add(block);
        });
        root.m_128365_("Blocks", blocks);
        ListTag entities = new ListTag();
        for (Entity entity : level.entities()) {
            CompoundTag data = entity.m_20240_(new CompoundTag());
            data.m_128359_("id", entity.getType().getId());
            entities.add(data);
        }
        root.m_128365_("Entities", entities);
        // Blocks and entities are saved inside level.dat here, while Minecraft stores them in
        // region and entity files beside it.
        NbtIo.writeCompressed(root, runDirectory.resolve("world/level.dat"));
    }

    private void join(String name, int x, int z, boolean operator) {
        ServerLevel level = server.m_129783_();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(id, name), operator ? 4 : 0);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        player.m_7678_(x + 0.5, y, z + 0.5, 0.0F, 0.0F);
        server.m_6846_().m_11314_().add(player);
        print(name + " joined at " + x + ", " + y + ", " + z + (operator ? " (operator)" : ""));
    }

    private void tick(int count) {
        // Only the one level ticks between the start and end events, while the real server ticks
        // every dimension and more on each tick.
        for (int tick = 0; tick < count; tick++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            server.m_129783_().tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        }
        print("Game time " + server.m_129783_().m_46467_());
    }

    private void use(ServerPlayer player, BlockPos pos) {
        player.containerMenu = null;
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos))
                && server.m_129783_().m_7702_(pos) instanceof BaseContainerBlockEntity container) {
            // A 27-slot container gives 27 / 9 = 3 rows, and results are held to the 1 to 6 row
            // chest menus, while in Minecraft each block opens its own menu type.
            int rows = Math.max(1, Math.min(6, container.m_6643_() / 9));
            player.m_5893_(new SimpleMenuProvider((id, inventory, opener) ->
                    new ChestMenu(CHEST_MENUS.get(rows - 1), id, inventory, container, rows), container.m_5446_()));
        }
        if (player.containerMenu == null) {
            print("Nothing opened at " + describe(pos));
            return;
        }
        Container items = player.containerMenu.getContainer();
        print("Opened \"" + player.containerTitle.getString() + "\" (" + player.containerMenu.getRowCount() + " rows)");
        for (int slot = 0; slot < items.m_6643_(); slot++) {
            if (!items.m_8020_(slot).m_41619_()) {
                print("  slot " + slot + ": " + items.m_8020_(slot));
            }
        }
    }

    private void take(ServerPlayer player) {
        if (player.containerMenu == null) {
            print("No menu open");
            return;
        }
        Container items = player.containerMenu.getContainer();
        int taken = 0;
        for (int slot = 0; slot < items.m_6643_(); slot++) {
            ItemStack stack = items.m_8020_(slot);
            int before = stack.m_41613_();
            player.getInventory().add(stack);
            taken += before - stack.m_41613_();
            if (stack.m_41619_()) {
                items.m_6836_(slot, ItemStack.f_41583_);
            }
        }
        items.m_6596_();
        print("Took " + taken + " items");
    }

    private void breakBlock(ServerPlayer player, BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(server.m_129783_(), pos, player))) {
            print("Breaking " + describe(pos) + " was cancelled");
        } else {
            server.m_129783_().m_7471_(pos, false);
            print("Broke " + describe(pos));
        }
    }

    private void interact(ServerPlayer player, BlockPos pos) {
        Entity target = server.m_129783_().entities().stream()
                .min(Comparator.comparingDouble(entity -> Math.pow(entity.getX() - pos.m_123341_() - 0.5, 2)
                        + Math.pow(entity.getY() - pos.m_123342_(), 2)
                        + Math.pow(entity.getZ() - pos.m_123343_() - 0.5, 2)))
                .orElse(null);
        if (target == null) {
            print("No entity to interact with");
            return;
        }
        boolean specific = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, target));
        boolean general = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, target));
        print("Interaction with " + target.getType().getId() + " at " + describe(target.m_20183_())
                + ": specific cancelled=" + specific + ", entity cancelled=" + general);
    }

    private void command(CommandSourceStack source, String command) {
        try {
            server.getCommands().execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException exception) {
            print("[error] " + exception.getMessage());
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.m_6846_().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }

    private static BlockPos position(String[] words) {
        return new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }

    private static String describe(BlockPos pos) {
        return String.format(Locale.ROOT, "%d, %d, %d", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }
}
