/*
 * Runs an automatic airdrop cycle for a Forge server: once per game second it updates saved crate
 * state, warns players before a drop, and places a loot-filled crate near players or at a distant
 * race landing point. Crate positions and expiry times are kept in AirdropSavedData, while the
 * crate's own persistent data holds its marker, distance settings, opened flag and a loot backup.
 * A floating armor-stand label is tied to each crate by a position-derived tag so the two can be
 * removed together. Static fields hold per-run scheduling state; they are filled on server start
 * and cleared on server stop. Command-style helpers reuse the same search and placement path as
 * the automatic schedule.
 */
package com.telvara.airdrops;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

final class AirdropManager {
    /**
     * Key in the crate block entity's persistent data that marks it as an airdrop; isAirdropCrate
     * tests only this flag.
     */
    private static final String CRATE_MARKER = "deceased_airdrops:crate";
    /**
     * Entity tag shared by every label; a second, position-specific tag from labelTag ties each
     * label to one crate.
     */
    private static final String LABEL_MARKER = "deceased_airdrops_label";
    /**
     * Persistent-data key holding a list of slot compounds, written right after filling so an
     * emptied crate can be refilled once on first open.
     */
    private static final String LOOT_BACKUP = "deceased_airdrops:loot_backup";
    /**
     * Set on first right-click; after that the crate is never refilled or restored again.
     */
    private static final String CRATE_OPENED = "deceased_airdrops:opened";
    /**
     * Stored loot percent and nearest-player distance let a crate whose contents are missing be
     * refilled later with the same settings.
     */
    private static final String DISTANCE_LOOT_PERCENT = "deceased_airdrops:distance_loot_percent";
    private static final String NEAREST_PLAYER_DISTANCE = "deceased_airdrops:nearest_player_distance";
    private static final String BACKUP_SLOT = "AirdropSlot";
    private static final int ALL_ARMOR_STAND_SLOTS_DISABLED = 0x00FF_FFFF;
    private static final long TICKS_PER_SECOND = 20L;
    private static final long TICKS_PER_MINUTE = 1200L;

    /**
     * Set on server start and cleared on stop; the tick handler and broadcast do nothing while it
     * is null.
     */
    private static MinecraftServer server;
    /**
     * Last whole game second handled by the tick handler, so its work runs once per 20 ticks
     * instead of every tick.
     */
    private static long lastProcessedSecond = Long.MIN_VALUE;
    /**
     * The nextDropAt value that has already been announced; comparing against it stops the warning
     * from repeating every second of the window.
     */
    private static long warnedForDropAt = Long.MIN_VALUE;
    /**
     * Null until first set, so handleWeekendEventTransition can tell the first reading apart from
     * an actual change.
     */
    private static Boolean weekendEventWasActive;
    /**
     * True while a failed drop is being retried, so the "circling" radio message goes out once per
     * failure streak rather than on every retry.
     */
    private static boolean retryingFailedDrop;

    private AirdropManager() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Game time in ticks is read from the main level; a nextDropAt of zero or any time already
        // passed gets a fresh schedule here so no drop fires the instant the server starts.
        server = event.getServer();
        ServerLevel level = server.m_129783_();
        AirdropSavedData saved = AirdropSavedData.get(level);
        if (saved.nextDropAt() <= level.m_46467_()) {
            scheduleNext(level, saved);
        }
        DeceasedAirdropsMod.LOGGER.info("DeadDrop started with {} tracked crates", saved.activeDrops().size());

        // These reads only feed the startup logs; they do not change the schedule.
        MilitaryLoot.Validation validation = MilitaryLoot.validation();
        GunRarity.Counts gunRarity = GunRarity.counts();
        AmmoRarity.Counts ammoRarity = AmmoRarity.counts();
        DeceasedAirdropsMod.LOGGER.info(
                "Airdrop loot validation: ready={}, crate={}, TaCZ guns={}, ammo={}, attachments={}, "
                        + "jackpot guns={}, trinkets={}, MRE={}, Juggernaut={}/4, army gear={}, gas masks={}, military armor={}, .50 BMG mold={}, "
                        + "basic medical={}, advanced medical={}, explosives={}, repair={}, survival={}, building={}",
                validation.isReady(), validation.crateId(), validation.gunCount(), validation.ammoCount(),
                validation.attachmentCount(), validation.jackpotGunCount(), validation.trinketCount(), validation.rationPresent(),
                validation.juggernautPieces(), validation.armyGearPieces(), validation.gasMaskCount(),
                validation.militaryArmorPieces(), validation.fiftyBmgMoldPresent(), validation.basicMedicalItemCount(),
                validation.advancedMedicalItemCount(), validation.explosiveItemCount(), validation.repairItemCount(),
                validation.survivalItemCount(), validation.buildingItemCount());
        DeceasedAirdropsMod.LOGGER.info(
                "Airdrop rarity tiers: guns common={}, uncommon={}, rare={}, legendary={}; "
                        + "ammo common={}, uncommon={}, rare={}, exotic={}",
                gunRarity.common(), gunRarity.uncommon(), gunRarity.rare(), gunRarity.legendary(),
                ammoRarity.common(), ammoRarity.uncommon(), ammoRarity.rare(), ammoRarity.exotic());

        WeekendEvent.Status eventStatus = WeekendEvent.status();
        // Storing the event state now means the first tick sees no change and does not reschedule
        // or announce.
        weekendEventWasActive = eventStatus.active();
        DeceasedAirdropsMod.LOGGER.info(
                "2x weekend event: active={}, multiplier={}x, faster drops={}, timezone={}, {}",
                eventStatus.active(), eventStatus.multiplier(), eventStatus.fasterDrops(),
                eventStatus.timeZone(), eventStatus.transition());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Resetting every static field lets a later server start in the same process begin with no
        // stale schedule, warning or retry state.
        server = null;
        lastProcessedSecond = Long.MIN_VALUE;
        warnedForDropAt = Long.MIN_VALUE;
        weekendEventWasActive = null;
        retryingFailedDrop = false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, after the tick's world updates, and nothing runs before a
        // server is known.
        if (event.phase != TickEvent.Phase.END || server == null) return;
        ServerLevel level = server.m_129783_();
        long now = level.m_46467_();
        // Integer division groups ticks by second; for example ticks 2400 to 2419 all give second
        // 120, so the rest of the method runs once for that second.
        long second = now / TICKS_PER_SECOND;
        if (second == lastProcessedSecond) return;
        lastProcessedSecond = second;

        // The weekend check and crate upkeep run even when drops are disabled, so existing crates
        // still expire and lose their labels.
        handleWeekendEventTransition(level);
        AirdropSavedData saved = AirdropSavedData.get(level);
        maintainActiveDrops(level, saved, now);

        if (!AirdropConfig.ENABLED.get()) return;
        // A nextDropAt of zero or less means no schedule exists yet.
        if (saved.nextDropAt() <= 0L) scheduleNext(level, saved);

        long remaining = saved.nextDropAt() - now;
        long warningWindow = AirdropConfig.WARNING_SECONDS.get() * TICKS_PER_SECOND;
        // The warning fires once per scheduled time, only inside the window, and only while the
        // drop is still in the future; a window of zero turns warnings off.
        if (warningWindow > 0L && remaining > 0L && remaining <= warningWindow && warnedForDropAt != saved.nextDropAt()) {
            // Rounds up to whole seconds with a floor of one; for example 41 ticks left gives (41
            // + 19) / 20 = 3 seconds.
            long seconds = Math.max(1L, (remaining + TICKS_PER_SECOND - 1L) / TICKS_PER_SECOND);
            String warningPrefix = WeekendEvent.isActive()
                    ? "[2X Weekend Airdrop] " : "[Airdrop] ";
            broadcast(Component.m_237113_(warningPrefix)
                    .m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_("Supply aircraft inbound. Drop arriving in about "
                            + seconds + " seconds.")
                            .m_130940_(ChatFormatting.YELLOW)));
            warnedForDropAt = saved.nextDropAt();
        }

        if (remaining > 0L) return;
        List<ServerPlayer> eligiblePlayers = eligiblePlayers(level);
        // Too few players postpones the drop by one minute; setting warnedForDropAt to the new
        // time blocks a warning for the postponed time.
        if (eligiblePlayers.size() < AirdropConfig.MINIMUM_PLAYERS.get()) {
            saved.setNextDropAt(now + TICKS_PER_MINUTE);
            warnedForDropAt = saved.nextDropAt();
            return;
        }

        // A successful spawn starts a new interval; the configured failed-drop behavior, compared
        // in lower case, decides whether a failure skips the drop or retries it.
        if (spawnNearRandomPlayer(level, eligiblePlayers)) {
            scheduleNext(level, saved);
        } else if (failedDropBehavior().equals("destroyed")) {
            broadcast(Component.m_237113_("[DeadDrop Radio] ")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_("Signal lost. The supply shipment was destroyed upon landing. No supplies were recovered.")
                            .m_130940_(ChatFormatting.RED)));
            DeceasedAirdropsMod.LOGGER.warn(
                    "Could not find a safe airdrop location; shipment marked destroyed and next drop scheduled");
            scheduleNext(level, saved);
        } else {
            // Retry mode moves the same drop forward by the retry delay and marks it as already
            // warned, so no warning is sent before the retry.
            long retrySeconds = AirdropConfig.FAILED_DROP_RETRY_SECONDS.get();
            saved.setNextDropAt(now + retrySeconds * TICKS_PER_SECOND);
            warnedForDropAt = saved.nextDropAt();
            if (!retryingFailedDrop) {
                broadcast(Component.m_237113_("[DeadDrop Radio] ")
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                        .m_7220_(Component.m_237113_("No safe landing zone found. The aircraft is circling for another approach.")
                                .m_130940_(ChatFormatting.YELLOW)));
            }
            // Stays true until scheduleNext clears it after a later success or a skipped drop.
            retryingFailedDrop = true;
            DeceasedAirdropsMod.LOGGER.warn("Could not find a safe airdrop location; retrying in {} seconds", AirdropConfig.FAILED_DROP_RETRY_SECONDS.get());
        }
    }

    @SubscribeEvent
    public static void onCrateBroken(BlockEvent.BreakEvent event) {
        // Only the server's main level is checked, which is the same level crates are placed in.
        if (!(event.getLevel() instanceof ServerLevel level)
                || level != level.m_7654_().m_129783_()) return;
        BlockPos pos = event.getPos();
        AirdropSavedData saved = AirdropSavedData.get(level);
        // Breaks at positions that are not tracked are left alone, so ordinary blocks of the same
        // kind can still be broken.
        if (!saved.isActive(pos)) return;
        BlockEntity blockEntity = level.m_7702_(pos);
        // A tracked position that no longer holds a marked crate is stale, so its entry and label
        // are dropped and the break goes ahead.
        if (!isAirdropCrate(blockEntity)) {
            saved.remove(pos);
            removeLabel(level, pos);
            return;
        }
        // A player who passes the level-2 permission check, or anyone breaking an empty crate, may
        // break it; otherwise the break is cancelled with an action-bar message.
        if (event.getPlayer().m_20310_(2)
                || blockEntity instanceof Container container && container.m_7983_()) {
            saved.remove(pos);
            removeLabel(level, pos);
        } else {
            event.setCanceled(true);
            event.getPlayer().m_5661_(Component.m_237113_("Empty the supply crate before breaking it.")
                    .m_130940_(ChatFormatting.RED), true);
        }
    }

    /**
     * Highest priority lets this handler open the crate and cancel the event before other handlers
     * react to the same click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCrateInteract(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ServerPlayer player)) return;
        BlockEntity blockEntity = level.m_7702_(event.getPos());
        // Only marked crates that are containers are handled; any other block keeps its normal
        // right-click.
        if (!isAirdropCrate(blockEntity) || !(blockEntity instanceof Container container)) return;
        CompoundTag customData = blockEntity.getPersistentData();
        // The first open is where loot is checked: an empty, unopened crate is refilled from its
        // backup if one exists, else filled fresh with the stored settings.
        if (!customData.m_128471_(CRATE_OPENED)) {
            if (container.m_7983_()) {
                // Tag type ids: 9 = list, 10 = compound, 3 = int.
                if (customData.m_128425_(LOOT_BACKUP, 9)) {
                    restoreLootBackup(container, customData.m_128437_(LOOT_BACKUP, 10));
                } else {
                    // Defaults of 100 percent and distance 0 match what placeCrate stores for
                    // drops that are not race drops.
                    int distanceLootPercent = customData.m_128425_(DISTANCE_LOOT_PERCENT, 3)
                            ? customData.m_128451_(DISTANCE_LOOT_PERCENT) : 100;
                    int nearestPlayerDistance = customData.m_128425_(NEAREST_PLAYER_DISTANCE, 3)
                            ? customData.m_128451_(NEAREST_PLAYER_DISTANCE) : 0;
                    MilitaryLoot.fill(container, level.f_46441_, distanceLootPercent, nearestPlayerDistance);
                    // A freshly filled crate is backed up too, so its contents are recorded the
                    // same way as at placement.
                    saveLootBackup(blockEntity, container);
                }
            }
            // The opened flag is set whether or not a refill happened, and setChanged makes sure
            // the flag is saved.
            customData.m_128379_(CRATE_OPENED, true);
            blockEntity.m_6596_();
        }
        Component name = blockEntity instanceof BaseContainerBlockEntity named
                ? named.m_5446_()
                : Component.m_237113_("DeadDrop Military Airdrop");
        player.m_5893_(new SimpleMenuProvider(
                (syncId, inventory, ignoredPlayer) -> {
                    // Row count is the slot count divided by 9, clamped to 1..6, and picks the
                    // matching chest menu type; for example 27 slots gives 3 rows and the third
                    // type in the list.
                    int rows = Mth.m_14045_(container.m_6643_() / 9, 1, 6);
                    return new ChestMenu(List.of(MenuType.f_39957_, MenuType.f_39958_, MenuType.f_39959_,
                            MenuType.f_39960_, MenuType.f_39961_, MenuType.f_39962_).get(rows - 1),
                            syncId, inventory, container, rows);
                },
                name));
        // Denying block and item use and cancelling with SUCCESS stops the vanilla block
        // interaction from also running after the custom menu opens.
        event.setUseBlock(Event.Result.DENY);
        event.setUseItem(Event.Result.DENY);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLabelInteract(PlayerInteractEvent.EntityInteract event) {
        // Any interaction with a label armor stand is cancelled, after first stripping any
        // equipment it carries.
        if (!(event.getTarget() instanceof ArmorStand label) || !isAirdropLabel(label)) return;
        protectLabel(label);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Covers the position-specific interaction event too, which is the path used for placing or
     * taking armor stand equipment.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLabelInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getTarget() instanceof ArmorStand label) || !isAirdropLabel(label)) return;
        protectLabel(label);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Entry point for a drop aimed at one named player, using the player-drop distance range.
     */
    static boolean summonFor(ServerPlayer target) {
        return spawnForPlayer(target);
    }

    /**
     * Uses the same routing as the automatic schedule, including the city settings, but does not
     * touch the saved schedule.
     */
    static boolean summonNearRandomOnlinePlayer(MinecraftServer minecraftServer) {
        ServerLevel level = minecraftServer.m_129783_();
        List<ServerPlayer> players = eligiblePlayers(level);
        return !players.isEmpty() && spawnNearRandomPlayer(level, players);
    }

    /**
     * Searches outward from the given column for a surface and places a crate with no player name,
     * distance 0 and 100 percent loot.
     */
    static boolean summonAt(MinecraftServer minecraftServer, int x, int z) {
        ServerLevel level = minecraftServer.m_129783_();
        Optional<BlockPos> position = findNearbySurface(level, x, z);
        return position.filter(pos -> placeCrate(level, pos, null)).isPresent();
    }

    /**
     * Picks uniformly among players who are in the main level and not spectating; empty when none
     * qualify.
     */
    static Optional<ServerPlayer> chooseOnlineTarget(MinecraftServer minecraftServer) {
        List<ServerPlayer> players = eligiblePlayers(minecraftServer.m_129783_());
        if (players.isEmpty()) return Optional.empty();
        return Optional.of(players.get(minecraftServer.m_129783_().f_46441_.m_188503_(players.size())));
    }

    /**
     * The configured maximum is capped at 1000 blocks.
     */
    static int maximumDropDistance() {
        return Math.min(1000, AirdropConfig.MAXIMUM_DISTANCE.get());
    }

    static int minimumDropDistance() {
        // Clamping the minimum to the maximum keeps maximumSquared - minimumSquared from going
        // negative in the radius formula.
        return Math.min(AirdropConfig.MINIMUM_DISTANCE.get(), maximumDropDistance());
    }

    static int maximumGroupCenterOffset() {
        return Math.min(1000, AirdropConfig.GROUP_CENTER_MAXIMUM_OFFSET.get());
    }

    static int minimumGroupCenterOffset() {
        // Same clamp as minimumDropDistance, applied to the group-center range used for automatic
        // drops.
        return Math.min(AirdropConfig.GROUP_CENTER_MINIMUM_OFFSET.get(),
                maximumGroupCenterOffset());
    }

    static int spawnAttemptsPerPlayer() {
        return AirdropConfig.SPAWN_ATTEMPTS_PER_PLAYER.get();
    }

    static int minimumCityChallengeDistance() {
        // The minimum is clamped to the maximum, which itself has no 1000-block cap, unlike the
        // other ranges.
        return Math.min(AirdropConfig.CITY_CHALLENGE_MINIMUM_DISTANCE.get(),
                maximumCityChallengeDistance());
    }

    static int maximumCityChallengeDistance() {
        return AirdropConfig.CITY_CHALLENGE_MAXIMUM_DISTANCE.get();
    }

    static boolean cityChallengeEnabled() {
        return AirdropConfig.CITY_CHALLENGE_ENABLED.get();
    }

    /**
     * Text describing how the city settings combine, matching the branches in
     * spawnNearRandomPlayer; city challenge takes priority over the require and prefer options.
     */
    static String citySpawnMode() {
        if (cityChallengeEnabled()) {
            return AirdropConfig.REQUIRE_CITY_LOCATION.get()
                    ? "distant city challenge (strict)" : "distant city-first challenge with safe-terrain fallback";
        }
        if (AirdropConfig.REQUIRE_CITY_LOCATION.get()) return "required";
        return AirdropConfig.PREFER_PLAYER_CITY.get()
                ? "preferred with fallback" : "off";
    }

    static String failedDropBehavior() {
        return AirdropConfig.FAILED_DROP_BEHAVIOR.get().toLowerCase(Locale.ROOT);
    }

    /**
     * Rounds remaining ticks up to whole seconds and returns 0 once the drop time has passed.
     */
    static long secondsUntilNext(MinecraftServer minecraftServer) {
        ServerLevel level = minecraftServer.m_129783_();
        long remaining = AirdropSavedData.get(level).nextDropAt() - level.m_46467_();
        return Math.max(0L, (remaining + TICKS_PER_SECOND - 1L) / TICKS_PER_SECOND);
    }

    static int activeDropCount(MinecraftServer minecraftServer) {
        return AirdropSavedData.get(minecraftServer.m_129783_()).activeDrops().size();
    }

    static List<BlockPos> activeDropPositions(MinecraftServer minecraftServer) {
        List<BlockPos> positions = new ArrayList<>();
        // Saved keys are packed positions and are unpacked back into BlockPos values.
        for (long packed : AirdropSavedData.get(minecraftServer.m_129783_()).activeDrops().keySet()) {
            positions.add(BlockPos.m_122022_(packed));
        }
        return positions;
    }

    static void resetSchedule(MinecraftServer minecraftServer) {
        scheduleNext(minecraftServer.m_129783_(), AirdropSavedData.get(minecraftServer.m_129783_()));
    }

    /**
     * Only positions still holding a marked crate have their block removed, but every tracked
     * label is removed and the saved list is cleared; the count returned is the number of tracked
     * entries, not blocks removed.
     */
    static int clearAll(MinecraftServer minecraftServer) {
        ServerLevel level = minecraftServer.m_129783_();
        AirdropSavedData saved = AirdropSavedData.get(level);
        List<BlockPos> active = activeDropPositions(minecraftServer);
        for (BlockPos pos : active) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (isAirdropCrate(blockEntity)) level.m_7471_(pos, false);
            removeLabel(level, pos);
        }
        saved.clear();
        return active.size();
    }

    private static boolean spawnForPlayer(ServerPlayer target) {
        // Drops always go in the main level; if the player is elsewhere, the search still uses the
        // player's coordinates inside the main level.
        ServerLevel level = target.m_284548_();
        if (level != target.f_8924_.m_129783_()) level = target.f_8924_.m_129783_();

        Optional<BlockPos> position = findDropLocation(level, target.m_20183_(), level.f_46441_,
                minimumDropDistance(), maximumDropDistance());
        if (position.isEmpty()) return false;
        // The placed crate gets the player's name only for the log line; distance loot stays at
        // the default 100 percent.
        return placeCrate(level, position.get(), target.m_36316_().getName());
    }

    private static boolean spawnNearRandomPlayer(ServerLevel level, List<ServerPlayer> players) {
        // City challenge mode searches far from all players; if city data is missing or no city
        // spot is found, it falls back to distant terrain unless a city is required.
        if (cityChallengeEnabled()) {
            Optional<LostCitiesSupport.CityChecker> cityChecker = LostCitiesSupport.checker(level);
            if (cityChecker.isPresent() && spawnDistantCityDrop(level, players, cityChecker.get())) {
                return true;
            }
            if (AirdropConfig.REQUIRE_CITY_LOCATION.get()) return false;
            // Without a strict city requirement, fall back to distant safe terrain.
            if (cityChecker.isPresent()) {
                DeceasedAirdropsMod.LOGGER.warn(
                        "No safe distant city landing was found; trying distant safe terrain for this drop");
            } else {
                DeceasedAirdropsMod.LOGGER.warn(
                        "City challenge is enabled but Lost Cities information is unavailable; trying distant safe terrain");
            }
            return spawnDistantTerrainDrop(level, players);
        }
        // Outside challenge mode, either city option first tries only players who stand inside a
        // city and requires the crate to land in a city too.
        boolean usingCityPreference = AirdropConfig.PREFER_PLAYER_CITY.get()
                || AirdropConfig.REQUIRE_CITY_LOCATION.get();
        if (usingCityPreference) {
            Optional<LostCitiesSupport.CityChecker> cityChecker = LostCitiesSupport.checker(level);
            if (cityChecker.isPresent()) {
                List<ServerPlayer> playersInCities = players.stream()
                        .filter(player -> cityChecker.get().isCity(player.m_20183_()))
                        .toList();
                if (!playersInCities.isEmpty() && spawnNearRandomPlayer(level, playersInCities, cityChecker.get())) {
                    return true;
                }
            }
            // In strict mode a failure here is final; otherwise any eligible player is tried with
            // no city requirement.
            if (AirdropConfig.REQUIRE_CITY_LOCATION.get()) return false;
        }
        return spawnNearRandomPlayer(level, players, null);
    }

    private static boolean spawnDistantCityDrop(ServerLevel level, List<ServerPlayer> players,
                                                LostCitiesSupport.CityChecker cityChecker) {
        return spawnDistantRaceDrop(level, players, cityChecker, "city");
    }

    private static boolean spawnDistantTerrainDrop(ServerLevel level, List<ServerPlayer> players) {
        return spawnDistantRaceDrop(level, players, null, "safe-terrain");
    }

    /**
     * Places a crate at a race landing with a loot percent picked by how far the nearest player
     * is, and stores that distance on the crate.
     */
    private static boolean spawnDistantRaceDrop(ServerLevel level, List<ServerPlayer> players,
                                                LostCitiesSupport.CityChecker requiredCity,
                                                String landingType) {
        Optional<RaceLanding> location = findGlobalRaceLanding(level, players, requiredCity);
        if (location.isEmpty()) return false;
        int lootPercent = distanceLootPercent(location.get().nearestPlayerDistance());
        if (!placeCrate(level, location.get().position(), null,
                location.get().nearestPlayerDistance(), lootPercent)) {
            return false;
        }
        DeceasedAirdropsMod.LOGGER.info(
                "Spawned global {} race drop {} blocks from the nearest player with {}% distance loot",
                landingType, location.get().nearestPlayerDistance(), lootPercent);
        return true;
    }

    private static Optional<RaceLanding> findGlobalRaceLanding(ServerLevel level,
                                                               List<ServerPlayer> players,
                                                               LostCitiesSupport.CityChecker requiredCity) {
        RandomSource random = level.f_46441_;
        // Distances are taken around each origin player; the nearest-player check below also uses
        // the maximum as an upper bound.
        int minimumSearchDistance = minimumCityChallengeDistance();
        int maximumSearchDistance = maximumCityChallengeDistance();
        int minimumPlayerDistance = AirdropConfig.MINIMUM_DISTANCE_FROM_ANY_PLAYER.get();
        long minimumSquared = (long) minimumSearchDistance * minimumSearchDistance;
        long maximumSquared = (long) maximumSearchDistance * maximumSearchDistance;
        int attemptsPerPlayer = AirdropConfig.SPAWN_ATTEMPTS_PER_PLAYER.get();
        List<ServerPlayer> searchOrder = shuffledPlayers(players, random);

        // Each pass tries one random point around every player, rotating the starting player.
        for (int pass = 0; pass < attemptsPerPlayer; pass++) {
            // Starting at (pass + playerIndex) rotates the first player each pass; with three
            // players, pass 0 goes A,B,C and pass 1 goes B,C,A, so every player gets one try per
            // pass.
            for (int playerIndex = 0; playerIndex < searchOrder.size(); playerIndex++) {
                ServerPlayer origin = searchOrder.get((pass + playerIndex) % searchOrder.size());
                double angle = random.m_188500_() * Math.PI * 2.0D;
                // Taking the square root of a value uniform between the squared bounds spreads
                // points evenly over the ring's area; for min 500, max 1000 and a draw of 0.5, the
                // distance is sqrt(250000 + 375000), about 790.
                double distance = Math.sqrt(minimumSquared
                        + random.m_188500_() * (maximumSquared - minimumSquared));
                int x = origin.m_146903_() + (int) Math.round(Math.cos(angle) * distance);
                int z = origin.m_146907_() + (int) Math.round(Math.sin(angle) * distance);
                // Rounding to block coordinates can push the point just outside the ring, so the
                // real squared distance is checked again.
                long deltaX = (long) x - origin.m_146903_();
                long deltaZ = (long) z - origin.m_146907_();
                long actualOriginDistance = deltaX * deltaX + deltaZ * deltaZ;
                if (actualOriginDistance < minimumSquared
                        || actualOriginDistance > maximumSquared) {
                    continue;
                }

                BlockPos horizontalPosition = new BlockPos(x, 0, z);
                // The city test runs on the column before any chunk load, so rejected columns cost
                // no chunk work.
                if (requiredCity != null && !requiredCity.isCity(horizontalPosition)) continue;
                // The point must be at least the configured distance from every eligible player,
                // and the nearest one must be within the search maximum.
                int distanceFromPlayers = nearestHorizontalDistance(x, z, players);
                if (distanceFromPlayers < minimumPlayerDistance
                        || distanceFromPlayers > maximumSearchDistance) {
                    continue;
                }

                // The chunk is loaded first so the heightmap read gives the real surface at that
                // column.
                level.m_6325_(x >> 4, z >> 4);
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos candidate = new BlockPos(x, y, z);
                // Rejects columns too near the bottom or top of the build range and points outside
                // the world border.
                if (candidate.m_123342_() <= level.m_141937_() + 1
                        || candidate.m_123342_() >= level.m_151558_() - 2
                        || !level.m_6857_().m_61937_(candidate)) {
                    continue;
                }
                if (!isBiomeAllowed(level, candidate)) continue;

                BlockPos ground = candidate.m_7495_();
                BlockState groundState = level.m_8055_(ground);
                BlockState candidateState = level.m_8055_(candidate);
                BlockState airAbove = level.m_8055_(candidate.m_7494_());
                // A valid landing has a ground block with a sturdy top face, no fluid at the crate
                // spot, and replaceable blocks at the crate spot and the block above.
                if (groundState.m_60783_(level, ground, Direction.UP)
                        && level.m_6425_(candidate).m_76178_()
                        && candidateState.m_247087_()
                        && airAbove.m_247087_()) {
                    // The stored distance is the nearest distance to any player, not the distance
                    // to the origin player.
                    return Optional.of(new RaceLanding(candidate, distanceFromPlayers));
                }
            }
        }
        DeceasedAirdropsMod.LOGGER.warn(
                "No safe {} landing found after {} attempts per player across {} eligible players",
                requiredCity == null ? "distant-terrain" : "distant-city", attemptsPerPlayer, players.size());
        return Optional.empty();
    }

    /**
     * Shuffles a copy in place, swapping each index with a random index at or below it, so the
     * caller's list is not changed.
     */
    private static List<ServerPlayer> shuffledPlayers(List<ServerPlayer> players,
                                                      RandomSource random) {
        List<ServerPlayer> result = new ArrayList<>(players);
        for (int index = result.size() - 1; index > 0; index--) {
            int other = random.m_188503_(index + 1);
            ServerPlayer current = result.get(index);
            result.set(index, result.get(other));
            result.set(other, current);
        }
        return result;
    }

    /**
     * Begins at a random player and goes through the rest in order, stopping at the first player
     * who yields both a location and a placed crate.
     */
    private static boolean spawnNearRandomPlayer(ServerLevel level, List<ServerPlayer> players,
                                                 LostCitiesSupport.CityChecker requiredCity) {
        int start = level.f_46441_.m_188503_(players.size());
        for (int offset = 0; offset < players.size(); offset++) {
            ServerPlayer candidate = players.get((start + offset) % players.size());
            Optional<BlockPos> location = findDropLocation(level, candidate.m_20183_(), level.f_46441_,
                    minimumGroupCenterOffset(), maximumGroupCenterOffset(), requiredCity);
            if (location.isPresent()
                    && placeCrate(level, location.get(), candidate.m_36316_().getName())) {
                if (offset > 0) {
                    DeceasedAirdropsMod.LOGGER.info(
                            "The first random player's terrain was unsuitable; spawned near fallback player {}{}",
                            candidate.m_36316_().getName(),
                            requiredCity == null ? "" : " in a Lost Cities city");
                }
                return true;
            }
        }
        return false;
    }

    private static boolean placeCrate(ServerLevel level, BlockPos position, String playerName) {
        // Drops near players carry distance 0 and 100 percent, so no distance bonus is shown for
        // them.
        return placeCrate(level, position, playerName, 0, 100);
    }

    private static boolean placeCrate(ServerLevel level, BlockPos position, String playerName,
                                      int nearestPlayerDistance, int distanceLootPercent) {
        // Flag 3: update neighbours and notify clients.
        if (!level.m_7731_(position, MilitaryLoot.crateBlock().m_49966_(), 3)) return false;

        BlockEntity blockEntity = level.m_7702_(position);
        // If the placed block has no container block entity, the block is removed again and
        // placement fails.
        if (blockEntity instanceof Container container) {
            blockEntity.getPersistentData().m_128379_(CRATE_MARKER, true);
            blockEntity.getPersistentData().m_128405_(DISTANCE_LOOT_PERCENT, distanceLootPercent);
            blockEntity.getPersistentData().m_128405_(NEAREST_PLAYER_DISTANCE, nearestPlayerDistance);
            boolean weekendEvent = WeekendEvent.isActive();
            // The weekend multiplier scales the shown percent only; the fill below gets the
            // distance percent; for example 150 percent with a multiplier of 2 is named "3X Loot".
            int totalLootPercent = distanceLootPercent * WeekendEvent.lootMultiplier();
            if (blockEntity instanceof BaseContainerBlockEntity named) {
                String baseName = totalLootPercent > 100
                        ? "DeadDrop Military Airdrop ("
                                + multiplierText(totalLootPercent) + " Loot)"
                        : "DeadDrop Military Airdrop";
                named.m_58638_(Component.m_237113_(baseName)
                        .m_130940_(ChatFormatting.GOLD));
            }
            // The crate is filled right away and its contents backed up before the expiry is
            // recorded.
            MilitaryLoot.fill(container, level.f_46441_, distanceLootPercent, nearestPlayerDistance);
            saveLootBackup(blockEntity, container);
            blockEntity.m_6596_();
            // Expiry is set in game ticks from now; maintainActiveDrops removes the crate once
            // this time is reached.
            long expiresAt = level.m_46467_() + AirdropConfig.LIFETIME_MINUTES.get() * TICKS_PER_MINUTE;
            AirdropSavedData.get(level).add(position, expiresAt);
            if (AirdropConfig.SHOW_HOLOGRAM.get()) spawnLabel(level, position, totalLootPercent);
            playArrivalEffects(level, position);
            announceArrival(position, weekendEvent, nearestPlayerDistance,
                    distanceLootPercent, totalLootPercent);
            // A null player name marks console and race drops in the log.
            if (playerName == null) {
                DeceasedAirdropsMod.LOGGER.info("Spawned console airdrop at {}, {}, {}",
                        position.m_123341_(), position.m_123342_(), position.m_123343_());
            } else {
                DeceasedAirdropsMod.LOGGER.info("Spawned airdrop for {} at {}, {}, {}",
                        playerName, position.m_123341_(), position.m_123342_(), position.m_123343_());
            }
            return true;
        }
        level.m_7471_(position, false);
        return false;
    }

    private static Optional<BlockPos> findDropLocation(ServerLevel level, BlockPos center,
                                                       RandomSource random,
                                                       int minimumDistance, int maximumDistance) {
        return findDropLocation(level, center, random, minimumDistance, maximumDistance, null);
    }

    private static Optional<BlockPos> findDropLocation(ServerLevel level, BlockPos center,
                                                       RandomSource random,
                                                       int minimumDistance, int maximumDistance,
                                                       LostCitiesSupport.CityChecker requiredCity) {
        return findDropLocation(level, center, random, minimumDistance, maximumDistance,
                requiredCity, List.of(), 0);
    }

    /**
     * Samples up to the configured number of points in a ring around the center, using the same
     * radius formula and landing checks as findGlobalRaceLanding.
     */
    private static Optional<BlockPos> findDropLocation(ServerLevel level, BlockPos center,
                                                       RandomSource random,
                                                       int minimumDistance, int maximumDistance,
                                                       LostCitiesSupport.CityChecker requiredCity,
                                                       List<ServerPlayer> distanceReferences,
                                                       int minimumDistanceFromReferences) {
        long minimumSquared = (long) minimumDistance * minimumDistance;
        long maximumSquared = (long) maximumDistance * maximumDistance;
        // The attempt count is read from config on every loop check.
        for (int attempt = 0; attempt < spawnAttemptsPerPlayer(); attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double distance = Math.sqrt(minimumSquared + random.m_188500_()
                    * (maximumSquared - minimumSquared));
            int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            long deltaX = (long) x - center.m_123341_();
            long deltaZ = (long) z - center.m_123343_();
            long actualDistanceSquared = deltaX * deltaX + deltaZ * deltaZ;
            if (actualDistanceSquared < minimumSquared
                    || actualDistanceSquared > maximumSquared) continue;
            if (requiredCity != null && !requiredCity.isCity(new BlockPos(x, 0, z))) continue;
            // With the default empty reference list, this check always passes.
            if (!isFarEnoughFromPlayers(x, z, distanceReferences, minimumDistanceFromReferences)) {
                continue;
            }

            level.m_6325_(x >> 4, z >> 4);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            if (candidate.m_123342_() <= level.m_141937_() + 1
                    || candidate.m_123342_() >= level.m_151558_() - 2
                    || !level.m_6857_().m_61937_(candidate)) {
                continue;
            }
            if (!isBiomeAllowed(level, candidate)) continue;

            BlockPos ground = candidate.m_7495_();
            BlockState groundState = level.m_8055_(ground);
            BlockState candidateState = level.m_8055_(candidate);
            BlockState airAbove = level.m_8055_(candidate.m_7494_());
            if (groundState.m_60783_(level, ground, Direction.UP)
                    && level.m_6425_(candidate).m_76178_()
                    && candidateState.m_247087_() && airAbove.m_247087_()) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    private static boolean isFarEnoughFromPlayers(int x, int z,
                                                  List<ServerPlayer> players,
                                                  int minimumDistance) {
        // Returns false on the first player closer than the minimum; an empty list or a minimum of
        // 0 always passes.
        long minimumSquared = (long) minimumDistance * minimumDistance;
        for (ServerPlayer player : players) {
            long deltaX = (long) x - player.m_146903_();
            long distanceSquared = deltaX * deltaX
                    + ((long) z - player.m_146907_()) * ((long) z - player.m_146907_());
            if (distanceSquared < minimumSquared) return false;
        }
        return true;
    }

    private static int nearestHorizontalDistance(int x, int z,
                                                 List<ServerPlayer> players) {
        // Squared distances are compared so only the smallest one needs a square root; an empty
        // list gives Integer.MAX_VALUE.
        long nearestSquared = Long.MAX_VALUE;
        for (ServerPlayer player : players) {
            long deltaX = (long) x - player.m_146903_();
            long distanceSquared = deltaX * deltaX
                    + ((long) z - player.m_146907_()) * ((long) z - player.m_146907_());
            nearestSquared = Math.min(nearestSquared, distanceSquared);
        }
        return nearestSquared == Long.MAX_VALUE
                ? Integer.MAX_VALUE : (int) Math.round(Math.sqrt(nearestSquared));
    }

    private static int horizontalDistance(BlockPos first, BlockPos second) {
        long deltaX = (long) first.m_123341_() - second.m_123341_();
        long deltaZ = (long) first.m_123343_() - second.m_123343_();
        return (int) Math.round(Math.sqrt(deltaX * deltaX + deltaZ * deltaZ));
    }

    /**
     * The far threshold is checked first, so a distance above both thresholds gets the far
     * percent; below the medium threshold the crate keeps 100 percent.
     */
    private static int distanceLootPercent(int nearestPlayerDistance) {
        if (nearestPlayerDistance >= AirdropConfig.FAR_DISTANCE_THRESHOLD.get()) {
            return AirdropConfig.FAR_DISTANCE_LOOT_PERCENT.get();
        }
        if (nearestPlayerDistance >= AirdropConfig.MEDIUM_DISTANCE_THRESHOLD.get()) {
            return AirdropConfig.MEDIUM_DISTANCE_LOOT_PERCENT.get();
        }
        return 100;
    }

    private static boolean isBiomeAllowed(ServerLevel level, BlockPos position) {
        Holder<Biome> biomeHolder = level.m_204166_(position);
        // Ocean biomes are rejected through the ocean biome tag when that option is on.
        if (AirdropConfig.BLACKLIST_OCEANS.get() && biomeHolder.m_203656_(BiomeTags.f_207603_)) return false;
        Optional<String> biomeId = biomeHolder.m_203543_().map(key -> key.m_135782_().toString());
        // A biome with no registry key is allowed; configured ids are parsed as resource locations
        // first, so an id without a namespace is compared in its default-namespace form.
        return biomeId.isEmpty() || AirdropConfig.BLACKLISTED_BIOMES.get().stream()
                .noneMatch(id -> biomeId.get().equals(String.valueOf(ResourceLocation.m_135820_(id))));
    }

    private static Optional<BlockPos> findNearbySurface(ServerLevel level, int originX, int originZ) {
        // Checks the origin, then at each radius 1 to 32 only the four axis points and four
        // diagonal corners, 257 columns in all, rather than every block of the ring.
        for (int radius = 0; radius <= 32; radius++) {
            int[][] offsets = radius == 0 ? new int[][] {{0, 0}} : new int[][] {
                    {radius, 0}, {-radius, 0}, {0, radius}, {0, -radius},
                    {radius, radius}, {radius, -radius}, {-radius, radius}, {-radius, -radius}
            };
            for (int[] offset : offsets) {
                int x = originX + offset[0], z = originZ + offset[1];
                level.m_6325_(x >> 4, z >> 4);
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos position = new BlockPos(x, y, z);
                BlockPos ground = position.m_7495_();
                // Uses the same height, border, ground, fluid and free-space checks as the random
                // searches, but no biome check.
                if (position.m_123342_() > level.m_141937_() + 1
                        && position.m_123342_() < level.m_151558_() - 2
                        && level.m_6857_().m_61937_(position)
                        && level.m_8055_(ground).m_60783_(level, ground, Direction.UP)
                        && level.m_6425_(position).m_76178_()
                        && level.m_8055_(position).m_247087_()
                        && level.m_8055_(position.m_7494_()).m_247087_()) {
                    return Optional.of(position);
                }
            }
        }
        return Optional.empty();
    }

    private static void maintainActiveDrops(ServerLevel level, AirdropSavedData saved, long now) {
        List<BlockPos> toRemove = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : saved.activeDrops().entrySet()) {
            BlockPos position = BlockPos.m_122022_(entry.getKey());
            // Crates in unloaded chunks are skipped, keeping their entry until they are loaded and
            // checked again.
            if (!level.m_46805_(position)) continue;
            BlockEntity blockEntity = level.m_7702_(position);
            // A tracked position that no longer holds a marked crate, such as one removed some
            // other way, loses its entry and label.
            if (!isAirdropCrate(blockEntity)) {
                removeLabel(level, position);
                toRemove.add(position);
                continue;
            }
            // An expired crate has its block removed, its contents are not dropped, and an expiry
            // message is broadcast.
            if (entry.getValue() <= now) {
                level.m_7471_(position, false);
                removeLabel(level, position);
                toRemove.add(position);
                broadcast(Component.m_237113_("[Airdrop] ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_("The supply crate at " + coordinates(position)
                                + " has expired.").m_130940_(ChatFormatting.GRAY)));
                continue;
            }
            if (AirdropConfig.SHOW_PARTICLES.get()) {
                level.m_8767_(ParticleTypes.f_123810_, position.m_123341_() + 0.5,
                        position.m_123342_() + 1.4, position.m_123343_() + 0.5, 3, 0.25, 0.35, 0.25, 0.01);
            }
        }
        // Removals are applied after the loop rather than while iterating over the saved map.
        for (BlockPos position : toRemove) saved.remove(position);
    }

    private static boolean isAirdropCrate(BlockEntity blockEntity) {
        return blockEntity != null
                && blockEntity.getPersistentData().m_128471_(CRATE_MARKER);
    }

    /**
     * Only non-empty slots are saved, each with its slot index so restore can put items back in
     * their original places.
     */
    private static void saveLootBackup(BlockEntity blockEntity, Container container) {
        ListTag slots = new ListTag();
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) continue;
            CompoundTag slotTag = stack.m_41739_(new CompoundTag());
            slotTag.m_128405_(BACKUP_SLOT, slot);
            slots.add(slotTag);
        }
        blockEntity.getPersistentData().m_128365_(LOOT_BACKUP, slots);
    }

    private static void restoreLootBackup(Container container, ListTag slots) {
        // The container is cleared first, and entries that are not compounds or have out-of-range
        // slot indexes are skipped.
        container.m_6211_();
        for (Tag tag : slots) {
            if (!(tag instanceof CompoundTag slotTag)) continue;
            int slot = slotTag.m_128451_(BACKUP_SLOT);
            if (slot >= 0 && slot < container.m_6643_()) {
                container.m_6836_(slot, ItemStack.m_41712_(slotTag));
            }
        }
        container.m_6596_();
    }

    private static void spawnLabel(ServerLevel level, BlockPos position, int totalLootPercent) {
        ArmorStand label = EntityType.f_20529_.m_20615_(level);
        if (label == null) return;
        // The label is placed centered above the crate block.
        label.m_7678_(position.m_123341_() + 0.5, position.m_123342_() + 1.5, position.m_123343_() + 0.5, 0f, 0f);
        label.m_6842_(true);
        label.m_20242_(true);
        label.m_20331_(true);
        // Any total above 100 percent shows the multiplier with "CITY AIRDROP", otherwise a plain
        // label.
        String labelText = totalLootPercent > 100
                ? multiplierText(totalLootPercent) + " CITY AIRDROP" : "MILITARY AIRDROP";
        label.m_6593_(Component.m_237113_(labelText)
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        label.m_20340_(true);
        label.m_20049_(LABEL_MARKER);
        // The position tag lets removeLabel find this exact label among others nearby.
        label.m_20049_(labelTag(position));
        makeLabelNonInteractive(label);
        level.m_7967_(label);
    }

    private static boolean isAirdropLabel(ArmorStand label) {
        return label.m_19880_().contains(LABEL_MARKER);
    }

    private static void protectLabel(ArmorStand label) {
        // Any equipment put on the label is removed and dropped at the label as an item stack
        // rather than lost.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = label.m_6844_(slot);
            if (!stack.m_41619_()) {
                ItemStack returned = stack.m_41777_();
                label.m_8061_(slot, ItemStack.f_41583_);
                label.m_19983_(returned);
            }
        }
        makeLabelNonInteractive(label);
    }

    private static void makeLabelNonInteractive(ArmorStand label) {
        // Round-trips the entity through NBT to set fields that are only reachable that way;
        // Marker removes the armor stand's hitbox.
        CompoundTag nbt = new CompoundTag();
        label.m_20240_(nbt);
        nbt.m_128379_("Marker", true);
        // Disable every equipment slot so players cannot place or take items.
        nbt.m_128405_("DisabledSlots", ALL_ARMOR_STAND_SLOTS_DISABLED);
        label.m_20258_(nbt);
    }

    private static void removeLabel(ServerLevel level, BlockPos position) {
        // Searches a box grown by 3 blocks around the crate and removes only stands carrying both
        // the shared tag and this position's tag.
        AABB area = new AABB(position).m_82400_(3.0);
        level.m_6443_(ArmorStand.class, area,
                entity -> entity.m_19880_().contains(LABEL_MARKER)
                        && entity.m_19880_().contains(labelTag(position))).forEach(Entity::m_146870_);
    }

    private static String labelTag(BlockPos position) {
        // Packs the position into one long and writes it unsigned, so the tag has no minus sign
        // and is unique per block position.
        return "deceased_airdrops_" + Long.toUnsignedString(position.m_121878_());
    }

    private static void playArrivalEffects(ServerLevel level, BlockPos position) {
        level.m_8767_(ParticleTypes.f_123777_, position.m_123341_() + 0.5, position.m_123342_() + 1.0,
                position.m_123343_() + 0.5, 35, 0.7, 1.5, 0.7, 0.03);
        level.m_5594_(null, position, SoundEvents.f_12210_.m_203334_(),
                SoundSource.BLOCKS, 2.0f, 0.8f);
    }

    private static void announceArrival(BlockPos position, boolean weekendEvent,
                                        int nearestPlayerDistance, int distanceLootPercent,
                                        int totalLootPercent) {
        String location = AirdropConfig.ANNOUNCE_COORDINATES.get()
                ? " at " + coordinates(position) : " nearby";
        String prefix = weekendEvent ? "[2X Weekend Airdrop] " : "[Airdrop] ";
        String bonusText = "";
        // Distance bonus text appears only for drops with a recorded distance and more than 100
        // percent, which only race drops can have.
        if (nearestPlayerDistance > 0 && distanceLootPercent > 100) {
            bonusText += " Distance reward: "
                    + multiplierText(distanceLootPercent) + " loot.";
        }
        if (weekendEvent) {
            bonusText += " Weekend total: "
                    + multiplierText(totalLootPercent) + " loot!";
        }
        broadcast(Component.m_237113_(prefix)
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_("A supply drop landed" + location + "!"
                        + bonusText + " The crate expires in "
                        + AirdropConfig.LIFETIME_MINUTES.get()
                        + " minutes. First survivor there gets it!")
                        .m_130940_(ChatFormatting.YELLOW)));
    }

    /**
     * Whole multiples print without decimals, others with one decimal; for example 200 gives "2X"
     * and 250 gives "2.5X".
     */
    private static String multiplierText(int percent) {
        if (percent % 100 == 0) return percent / 100 + "X";
        return String.format(Locale.ROOT, "%.1fX", percent / 100.0);
    }

    private static String coordinates(BlockPos position) {
        return "X " + position.m_123341_() + ", Y " + position.m_123342_()
                + ", Z " + position.m_123343_();
    }

    private static List<ServerPlayer> eligiblePlayers(ServerLevel level) {
        List<ServerPlayer> players = new ArrayList<>();
        // Only players in the given level who are not spectators count toward the minimum and as
        // drop targets.
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (player.m_284548_() == level && !player.m_5833_()) players.add(player);
        }
        return players;
    }

    private static void scheduleNext(ServerLevel level, AirdropSavedData saved) {
        // Config minutes become ticks, and WeekendEvent may shorten the interval while the event
        // is active.
        long normalInterval = AirdropConfig.INTERVAL_MINUTES.get() * TICKS_PER_MINUTE;
        saved.setNextDropAt(level.m_46467_()
                + WeekendEvent.automaticDropInterval(normalInterval));
        // A new schedule clears the warned marker and the retry flag, so the next drop gets its
        // warning and any later failure announces again.
        warnedForDropAt = Long.MIN_VALUE;
        retryingFailedDrop = false;
    }

    private static void handleWeekendEventTransition(ServerLevel level) {
        boolean active = WeekendEvent.isActive();
        if (weekendEventWasActive == null) {
            weekendEventWasActive = active;
            return;
        }
        // Work runs only when the event state flips; the new state is stored before rescheduling
        // so a flip is handled once.
        if (weekendEventWasActive == active) return;
        weekendEventWasActive = active;

        // Reschedule so the next drop uses the interval for the new event state.
        if (AirdropConfig.ENABLED.get()) {
            scheduleNext(level, AirdropSavedData.get(level));
        }
        if (!WeekendEvent.announcementsEnabled()) return;
        if (active) {
            broadcast(Component.m_237113_("[2X Weekend] ")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_("Double airdrop loot and faster automatic drops are now active! "
                                    + "These bonuses run through Sunday.")
                            .m_130940_(ChatFormatting.YELLOW)));
        } else {
            broadcast(Component.m_237113_("[2X Weekend] ")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_("The weekend airdrop bonus has ended. Normal loot and timing have resumed.")
                            .m_130940_(ChatFormatting.GRAY)));
        }
    }

    private static void broadcast(Component message) {
        // Messages go to all players as system chat; nothing is sent while no server is set.
        if (server != null) server.m_6846_().m_240416_(message, false);
    }

    /**
     * A found race landing position together with its rounded distance to the nearest player.
     */
    private record RaceLanding(BlockPos position, int nearestPlayerDistance) {}
}
