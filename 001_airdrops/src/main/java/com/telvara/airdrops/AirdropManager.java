/*
 * Runs the airdrop cycle on the server. Once per game second it checks tracked crates, warns about
 * and triggers the scheduled drop, and picks the next drop time after a success, too few players,
 * or a failed placement. A drop takes a random point in a ring around a player, checks terrain and
 * biome, places a crate block marked in its persistent data, fills it, stores a backup of that
 * loot, and records it in AirdropSavedData with an expiry time. It can also spawn an armor-stand
 * label above the crate. Event handlers stop players from breaking crates that still hold items,
 * open crates through a chest menu, and keep labels from being used. Static fields hold per-server
 * state and are reset when the server stops.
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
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

/**
 * Holds only static handlers and helpers; the private constructor keeps it from being created.
 */
final class AirdropManager {
    /**
     * Boolean key in a block entity's persistent data. isAirdropCrate checks only this flag, so
     * any block entity carrying it is treated as a crate.
     */
    private static final String CRATE_MARKER = "deaddrop:crate";
    private static final String LABEL_MARKER = "deaddrop_label";
    /**
     * List of item tags, each storing its slot under BACKUP_SLOT. It is rewritten after every fill
     * and restored on first open if the container is found empty.
     */
    private static final String LOOT_BACKUP = "deaddrop:loot_backup";
    /**
     * Set on the first right-click. After that, opening never refills or restores the crate, even
     * when it is empty.
     */
    private static final String CRATE_OPENED = "deaddrop:opened";
    /**
     * This key and the next are written at placement and read back if the crate is filled on first
     * open. They default to 100 and 0 when absent.
     */
    private static final String DISTANCE_LOOT_PERCENT = "deaddrop:distance_loot_percent";
    private static final String NEAREST_PLAYER_DISTANCE = "deaddrop:nearest_player_distance";
    private static final String VARIANT_MARKER = "deaddrop:variant";
    /**
     * Game time at which the crate was first seen empty. It is cleared once the crate holds items
     * again.
     */
    private static final String EMPTY_SINCE = "deaddrop:empty_since";
    private static final String BACKUP_SLOT = "AirdropSlot";
    /**
     * Written as DisabledSlots by makeLabelNonInteractive.
     */
    private static final int ALL_ARMOR_STAND_SLOTS_DISABLED = 0xFF_FF_FF;
    private static final long TICKS_PER_SECOND = 20L;
    /**
     * 60 seconds × 20 ticks.
     */
    private static final long TICKS_PER_MINUTE = 1200L;

    /**
     * Set on server start and nulled on stop. While it is null, onServerTick returns at once and
     * broadcast sends nothing.
     */
    private static MinecraftServer server;
    /**
     * Last game second (game time / 20) that was handled. MIN_VALUE makes sure the first tick
     * after a start always runs.
     */
    private static long lastProcessedSecond = Long.MIN_VALUE;
    /**
     * nextDropAt value for which a warning has been sent or suppressed. While it equals the
     * current nextDropAt, no warning is broadcast.
     */
    private static long warnedForDropAt = Long.MIN_VALUE;
    /**
     * Boxed so null can mean "not yet observed". The first observation only records the status and
     * never counts as a transition.
     */
    private static Boolean weekendEventWasActive;
    /**
     * True while a failed drop is being retried, so the "circling" radio message is sent once per
     * streak. scheduleNext clears it.
     */
    private static boolean retryingFailedDrop;

    private AirdropManager() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        server = event.getServer();
        ServerLevel level = server.m_129783_();
        AirdropSavedData data = AirdropSavedData.get(level);

        // A stored drop time at or before the current game time is replaced with a fresh interval
        // from now, rather than firing on the first tick.
        if (data.nextDropAt() <= level.m_46467_()) {
            scheduleNext(level, data);
        }

        DeceasedAirdropsMod.LOGGER.info(
                "DeadDrop started with {} tracked crates", data.activeDrops().size());
        // Logs the loot table counts so setup problems show in the server log at startup.
        MilitaryLoot.Validation validation = MilitaryLoot.validation();
        DeceasedAirdropsMod.LOGGER.info(
                "DeadDrop loot validation: ready={}, fallback crate={}, variant blocks={}/{}, weapons={}, ammo={}, accessories={}, rare weapons={}, utility items={}, rations={}, rare armor={}/4, field armor={}, protective headgear={}, high-tier armor={}, basic medical={}, advanced medical={}, explosives={}, repair={}, survival={}, building={}, food={}",
                validation.isReady(), validation.crateId(), validation.variantBlockCount(),
                validation.enabledVariantCount(), validation.gunCount(), validation.ammoCount(),
                validation.attachmentCount(), validation.jackpotGunCount(), validation.trinketCount(),
                validation.rationPresent(), validation.juggernautPieces(), validation.armyGearPieces(),
                validation.gasMaskCount(), validation.militaryArmorPieces(),
                validation.basicMedicalItemCount(), validation.advancedMedicalItemCount(),
                validation.explosiveItemCount(), validation.repairItemCount(),
                validation.survivalItemCount(), validation.buildingItemCount(), validation.foodItemCount());

        WeekendEvent.Status eventStatus = WeekendEvent.status();
        // Seeds the previous status so the first tick compares against it and does not reschedule
        // or announce a change that did not happen.
        weekendEventWasActive = eventStatus.active();
        DeceasedAirdropsMod.LOGGER.info(
                "2x weekend event: active={}, multiplier={}x, faster drops={}, timezone={}, {}",
                eventStatus.active(), eventStatus.multiplier(), eventStatus.fasterDrops(),
                eventStatus.timeZone(), eventStatus.transition());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static fields outlive a server instance in the same process. Clearing them lets a later
        // start begin with no stale server, warning, weekend or retry state.
        server = null;
        lastProcessedSecond = Long.MIN_VALUE;
        warnedForDropAt = Long.MIN_VALUE;
        weekendEventWasActive = null;
        retryingFailedDrop = false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, and nothing runs before a server has started.
        if (event.phase != TickEvent.Phase.END || server == null) {
            return;
        }

        ServerLevel level = server.m_129783_();
        long gameTime = level.m_46467_();
        // Integer division groups ticks into seconds. For example, ticks 40 to 59 all give second
        // 2, so the rest of the method runs once per second. A jump in game time to any other
        // second also triggers a run.
        long currentSecond = gameTime / TICKS_PER_SECOND;
        if (currentSecond == lastProcessedSecond) {
            return;
        }
        lastProcessedSecond = currentSecond;

        // Runs before the drop-time checks, so a reschedule caused by a weekend change takes
        // effect in the same pass.
        handleWeekendEventTransition(level);

        AirdropSavedData data = AirdropSavedData.get(level);
        // Maintenance runs before the ENABLED check, so existing crates still empty out and expire
        // while automatic drops are disabled.
        maintainActiveDrops(level, data, gameTime);

        if (!AirdropConfig.ENABLED.get()) {
            return;
        }

        // A drop time of zero or less is treated as "nothing scheduled".
        if (data.nextDropAt() <= 0L) {
            scheduleNext(level, data);
        }

        long remainingTicks = data.nextDropAt() - gameTime;
        long warningTicks = AirdropConfig.WARNING_SECONDS.get() * TICKS_PER_SECOND;
        // Warns once when the drop enters the warning window. For example, with a 30-second window
        // (600 ticks), the first pass with 590 ticks left shows (590 + 19) / 20 = 30 seconds.
        if (warningTicks > 0L
                && remainingTicks > 0L
                && remainingTicks <= warningTicks
                && warnedForDropAt != data.nextDropAt()) {
            // Rounds up to whole seconds and never shows less than 1.
            long seconds = Math.max(1L, (remainingTicks + TICKS_PER_SECOND - 1L) / TICKS_PER_SECOND);
            String warningPrefix = WeekendEvent.isActive() ? "[2X Weekend Airdrop] " : "[Airdrop] ";
            broadcast(Component.m_237113_(warningPrefix).m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_("Supply aircraft inbound. Drop arriving in about "
                            + seconds + " seconds.").m_130940_(ChatFormatting.YELLOW)));
            warnedForDropAt = data.nextDropAt();
        }

        if (remainingTicks > 0L) {
            return;
        }

        // With too few eligible players, the drop is pushed back one minute. Marking that new time
        // as warned keeps the warning from repeating every minute.
        List<ServerPlayer> eligiblePlayers = eligiblePlayers(level);
        if (eligiblePlayers.size() < AirdropConfig.MINIMUM_PLAYERS.get()) {
            data.setNextDropAt(gameTime + TICKS_PER_MINUTE);
            warnedForDropAt = data.nextDropAt();
            return;
        }

        // On success the normal interval is scheduled. On failure, the lowercased
        // FAILED_DROP_BEHAVIOR decides between "destroyed" (skip this drop) and any other value
        // (retry later).
        if (spawnNearRandomPlayer(level, eligiblePlayers)) {
            scheduleNext(level, data);
        } else if (failedDropBehavior().equals("destroyed")) {
            broadcast(Component.m_237113_("[DeadDrop Radio] ")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_("Signal lost. The supply shipment was destroyed upon landing. No supplies were recovered.")
                            .m_130940_(ChatFormatting.RED)));
            DeceasedAirdropsMod.LOGGER.warn(
                    "Could not find a safe airdrop location; shipment marked destroyed and next drop scheduled");
            scheduleNext(level, data);
        } else {
            // Retries after FAILED_DROP_RETRY_SECONDS. The new time is marked as warned, so
            // retries raise no new countdown warning.
            long retryTicks = AirdropConfig.FAILED_DROP_RETRY_SECONDS.get() * TICKS_PER_SECOND;
            data.setNextDropAt(gameTime + retryTicks);
            warnedForDropAt = data.nextDropAt();
            // Only the first failure in a row announces the retry. Later failures only log.
            if (!retryingFailedDrop) {
                broadcast(Component.m_237113_("[DeadDrop Radio] ")
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                        .m_7220_(Component.m_237113_("No safe landing zone found. The aircraft is circling for another approach.")
                                .m_130940_(ChatFormatting.YELLOW)));
            }
            retryingFailedDrop = true;
            DeceasedAirdropsMod.LOGGER.warn(
                    "Could not find a safe airdrop location; retrying in {} seconds",
                    AirdropConfig.FAILED_DROP_RETRY_SECONDS.get());
        }
    }

    @SubscribeEvent
    public static void onCrateBroken(BlockEvent.BreakEvent event) {
        // Only breaks in the server's m_129783_ level are handled, which is the same level that
        // drops and saved data use.
        if (!(event.getLevel() instanceof ServerLevel level)
                || level != level.m_7654_().m_129783_()) {
            return;
        }

        BlockPos position = event.getPos();
        AirdropSavedData data = AirdropSavedData.get(level);
        if (!data.isActive(position)) {
            return;
        }

        var blockEntity = level.m_7702_(position);
        // The position is tracked but the block no longer carries the crate marker, so tracking
        // and its label are dropped and the break goes ahead.
        if (!isAirdropCrate(blockEntity)) {
            data.remove(position);
            removeLabel(level, position);
            return;
        }

        // A player who passes the m_20310_(2) check may always break the crate. Anyone else may
        // break it only when it is an empty container; otherwise the break is canceled with an
        // action-bar message.
        if (!event.getPlayer().m_20310_(2)
                && !(blockEntity instanceof Container container
                && isContainerEmpty(blockEntity, container))) {
            event.setCanceled(true);
            event.getPlayer().m_5661_(Component.m_237113_(
                    "Empty the supply crate before breaking it.").m_130940_(ChatFormatting.RED), true);
            return;
        }

        // An allowed break stops tracking the position and removes its floating label.
        data.remove(position);
        removeLabel(level, position);
    }

    /**
     * Runs at highest priority so this handler opens the crate menu and cancels the event before
     * other handlers act on the click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCrateInteract(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        var blockEntity = level.m_7702_(event.getPos());
        if (!isAirdropCrate(blockEntity) || !(blockEntity instanceof Container container)) {
            return;
        }
        CompoundTag persistentData = blockEntity.getPersistentData();
        // The crate is prepared only on its first opening. An empty crate at this point gets its
        // saved backup restored, or a fresh fill if no backup exists.
        if (!persistentData.m_128471_(CRATE_OPENED)) {
            if (isContainerEmpty(blockEntity, container)) {
                // Checks that the backup key holds a list before reading it as a list of compound
                // item tags.
                if (persistentData.m_128425_(LOOT_BACKUP, 9)) {
                    restoreLootBackup(container, persistentData.m_128437_(LOOT_BACKUP, 10));
                } else {
                    // Missing values fall back to 100% loot and distance 0, the same values used
                    // for crates not placed by a long-range drop.
                    int distanceLootPercent = persistentData.m_128425_(DISTANCE_LOOT_PERCENT, 3)
                            ? persistentData.m_128451_(DISTANCE_LOOT_PERCENT)
                            : 100;
                    int nearestPlayerDistance = persistentData.m_128425_(NEAREST_PLAYER_DISTANCE, 3)
                            ? persistentData.m_128451_(NEAREST_PLAYER_DISTANCE)
                            : 0;
                    MilitaryLoot.fill(container, level.f_46441_, distanceLootPercent, nearestPlayerDistance, crateVariant(blockEntity));
                    // A fresh fill here is backed up as well, so the backup always matches the
                    // most recent fill.
                    saveLootBackup(blockEntity, container);
                }
            }
            // Marking the crate opened and flagging the block entity as changed keeps the crate
            // from being refilled on later opens.
            persistentData.m_128379_(CRATE_OPENED, true);
            blockEntity.m_6596_();
        }
        Component menuName = blockEntity instanceof BaseContainerBlockEntity containerEntity
                ? containerEntity.m_5446_()
                : Component.m_237113_("DeadDrop Military Airdrop");
        // Opens a chest menu directly over the crate's container through createCrateMenu, whatever
        // menu the block would normally show.
        player.m_5893_(new SimpleMenuProvider(
                (containerId, playerInventory, ignoredPlayer) -> createCrateMenu(containerId, playerInventory, container),
                menuName));
        // Denying block and item use and canceling the event stops the block's own right-click
        // behaviour from also running.
        event.setUseBlock(Event.Result.DENY);
        event.setUseItem(Event.Result.DENY);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Runs at highest priority. Any interaction with a tagged label strips its equipment,
     * reapplies its settings and is canceled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLabelInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof ArmorStand label) || !isAirdropLabel(label)) {
            return;
        }
        protectLabel(label);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * The position-specific interaction event is handled the same way, so neither interaction
     * event reaches the label.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLabelInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getTarget() instanceof ArmorStand label) || !isAirdropLabel(label)) {
            return;
        }
        protectLabel(label);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    static boolean summonFor(ServerPlayer target) {
        return spawnForPlayer(target);
    }

    static boolean summonNearRandomOnlinePlayer(MinecraftServer minecraftServer) {
        ServerLevel level = minecraftServer.m_129783_();
        List<ServerPlayer> players = eligiblePlayers(level);
        // Returns false when no eligible players exist. Unlike the timed drop, this does not check
        // MINIMUM_PLAYERS.
        return !players.isEmpty() && spawnNearRandomPlayer(level, players);
    }

    static boolean summonVariantNearRandomOnlinePlayer(MinecraftServer minecraftServer, AirdropVariant variant) {
        ServerLevel level = minecraftServer.m_129783_();
        List<ServerPlayer> players = eligiblePlayers(level);
        return !players.isEmpty() && spawnNearRandomPlayer(level, players, variant);
    }

    static boolean summonAt(MinecraftServer minecraftServer, int x, int z) {
        ServerLevel level = minecraftServer.m_129783_();
        Optional<BlockPos> location = findNearbySurface(level, x, z);
        // Searches for a surface near x, z and places a crate with a random variant. Passing no
        // player name makes the log call it a console airdrop.
        return location.filter(blockPos -> placeCrate(level, blockPos, null)).isPresent();
    }

    static boolean summonAt(MinecraftServer minecraftServer, int x, int z, AirdropVariant variant) {
        ServerLevel level = minecraftServer.m_129783_();
        Optional<BlockPos> location = findNearbySurface(level, x, z);
        // Uses challenge distance 0 and 100% loot, so no distance bonus applies.
        return location.filter(blockPos -> placeCrate(level, blockPos, null, 0, 100, variant)).isPresent();
    }

    static Optional<ServerPlayer> chooseOnlineTarget(MinecraftServer minecraftServer) {
        List<ServerPlayer> players = eligiblePlayers(minecraftServer.m_129783_());
        if (players.isEmpty()) {
            return Optional.empty();
        }
        // Picks uniformly among eligible players in the m_129783_ level.
        return Optional.of(players.get(minecraftServer.m_129783_().f_46441_.m_188503_(players.size())));
    }

    static int maximumDropDistance() {
        // Capped at 1000 blocks whatever the config says.
        return Math.min(1000, AirdropConfig.MAXIMUM_DISTANCE.get());
    }

    static int minimumDropDistance() {
        // Clamped to the maximum. For example, config minimum 1200 with maximum 800 gives a ring
        // that narrows to a circle of radius 800.
        return Math.min(AirdropConfig.MINIMUM_DISTANCE.get(), maximumDropDistance());
    }

    static int maximumGroupCenterOffset() {
        return Math.min(1000, AirdropConfig.GROUP_CENTER_MAXIMUM_OFFSET.get());
    }

    static int minimumGroupCenterOffset() {
        return Math.min(AirdropConfig.GROUP_CENTER_MINIMUM_OFFSET.get(), maximumGroupCenterOffset());
    }

    static int spawnAttemptsPerPlayer() {
        return AirdropConfig.SPAWN_ATTEMPTS_PER_PLAYER.get();
    }

    static int minimumLongRangeDistance() {
        // Clamped to the long-range maximum, which itself has no cap.
        return Math.min(AirdropConfig.LONG_RANGE_MINIMUM_DISTANCE.get(), maximumLongRangeDistance());
    }

    static int maximumLongRangeDistance() {
        return AirdropConfig.LONG_RANGE_MAXIMUM_DISTANCE.get();
    }

    static boolean longRangeEnabled() {
        return AirdropConfig.LONG_RANGE_ENABLED.get();
    }

    static String failedDropBehavior() {
        // Lowercased with Locale.ROOT so values such as "Destroyed" still match the "destroyed"
        // check.
        return AirdropConfig.FAILED_DROP_BEHAVIOR.get().toLowerCase(Locale.ROOT);
    }

    static long secondsUntilNext(MinecraftServer minecraftServer) {
        ServerLevel level = minecraftServer.m_129783_();
        long remaining = AirdropSavedData.get(level).nextDropAt() - level.m_46467_();
        // Rounds remaining ticks up to seconds and returns 0 once the time has passed. For
        // example, 21 ticks left gives (21 + 19) / 20 = 2.
        return Math.max(0L, (remaining + TICKS_PER_SECOND - 1L) / TICKS_PER_SECOND);
    }

    static int activeDropCount(MinecraftServer minecraftServer) {
        return AirdropSavedData.get(minecraftServer.m_129783_()).activeDrops().size();
    }

    static List<BlockPos> activeDropPositions(MinecraftServer minecraftServer) {
        List<BlockPos> positions = new ArrayList<>();
        for (long packedPosition : AirdropSavedData.get(minecraftServer.m_129783_()).activeDrops().keySet()) {
            // Saved-data keys are packed positions, so each one is unpacked back into a BlockPos.
            positions.add(BlockPos.m_122022_(packedPosition));
        }
        return positions;
    }

    static void resetSchedule(MinecraftServer minecraftServer) {
        scheduleNext(minecraftServer.m_129783_(), AirdropSavedData.get(minecraftServer.m_129783_()));
    }

    static int clearAll(MinecraftServer minecraftServer) {
        ServerLevel level = minecraftServer.m_129783_();
        AirdropSavedData data = AirdropSavedData.get(level);
        // Takes a snapshot of positions first so the loop does not depend on saved data that is
        // cleared afterwards.
        List<BlockPos> positions = activeDropPositions(minecraftServer);
        for (BlockPos position : positions) {
            var blockEntity = level.m_7702_(position);
            // Only blocks still carrying the crate marker are removed. Any block that replaced a
            // crate stays, but its label is removed either way.
            if (isAirdropCrate(blockEntity)) {
                level.m_7471_(position, false);
            }
            removeLabel(level, position);
        }
        data.clear();
        // Counts every tracked position, including ones whose crate was already gone.
        return positions.size();
    }

    private static boolean spawnForPlayer(ServerPlayer target) {
        ServerLevel level = target.m_284548_();
        // Always searches in the m_129783_ level, even if the target is elsewhere. The target's
        // block position is still used as the search center.
        if (level != target.f_8924_.m_129783_()) {
            level = target.f_8924_.m_129783_();
        }
        Optional<BlockPos> location = findDropLocation(level, target.m_20183_(), level.f_46441_,
                minimumDropDistance(), maximumDropDistance());
        if (location.isEmpty()) {
            return false;
        }
        return placeCrate(level, location.get(), target.m_36316_().getName());
    }

    private static boolean spawnNearRandomPlayer(ServerLevel level, List<ServerPlayer> players) {
        return spawnNearRandomPlayer(level, players, null);
    }

    private static boolean spawnNearRandomPlayer(ServerLevel level, List<ServerPlayer> players, AirdropVariant forcedVariant) {
        // LONG_RANGE_ENABLED selects a race drop far from all players. Otherwise the crate lands
        // in the group-offset ring around one player.
        if (longRangeEnabled()) {
            return spawnDistantTerrainDrop(level, players, forcedVariant);
        }
        return spawnNearbyDrop(level, players, forcedVariant);
    }

    private static boolean spawnDistantTerrainDrop(ServerLevel level, List<ServerPlayer> players, AirdropVariant forcedVariant) {
        return spawnDistantRaceDrop(level, players, forcedVariant);
    }

    private static boolean spawnDistantRaceDrop(ServerLevel level, List<ServerPlayer> players, AirdropVariant forcedVariant) {
        Optional<RaceLanding> landing = findGlobalRaceLanding(level, players);
        if (landing.isEmpty()) {
            return false;
        }

        RaceLanding raceLanding = landing.get();
        // Loot percent comes from the distance to the nearest eligible player, not to the player
        // whose turn found the spot.
        int distanceLootPercent = distanceLootPercent(raceLanding.nearestPlayerDistance());
        AirdropVariant selectedVariant = forcedVariant == null ? AirdropVariant.random(level.f_46441_) : forcedVariant;
        // Passing no player name logs the drop as a console airdrop.
        if (!placeCrate(level, raceLanding.position(), null, raceLanding.nearestPlayerDistance(),
                distanceLootPercent, selectedVariant)) {
            return false;
        }

        DeceasedAirdropsMod.LOGGER.info(
                "Spawned global race drop {} blocks from the nearest player with {}% distance loot",
                raceLanding.nearestPlayerDistance(), distanceLootPercent);
        return true;
    }

    private static Optional<RaceLanding> findGlobalRaceLanding(ServerLevel level, List<ServerPlayer> players) {
        RandomSource random = level.f_46441_;
        int minimumDistance = minimumLongRangeDistance();
        int maximumDistance = maximumLongRangeDistance();
        int minimumDistanceFromAnyPlayer = AirdropConfig.MINIMUM_DISTANCE_FROM_ANY_PLAYER.get();
        // The squares are taken as long so large configured distances cannot overflow int. For
        // example, 50000² is beyond int's range.
        long minimumDistanceSquared = (long) minimumDistance * minimumDistance;
        long maximumDistanceSquared = (long) maximumDistance * maximumDistance;
        int attemptsPerPlayer = AirdropConfig.SPAWN_ATTEMPTS_PER_PLAYER.get();
        // Shuffling gives every player an equal chance of being searched first.
        List<ServerPlayer> searchOrder = shuffledPlayers(players, random);

        // Every online player gets an independent turn to search around their own location.
        for (int round = 0; round < attemptsPerPlayer; round++) {
            for (int offset = 0; offset < searchOrder.size(); offset++) {
                // Starting each round one player later means every round still visits every player
                // once. The total is attemptsPerPlayer × player count tries.
                ServerPlayer searchOrigin = searchOrder.get((round + offset) % searchOrder.size());
                double angle = random.m_188500_() * Math.PI * 2.0D;
                // Taking the square root of a uniform value between min² and max² spreads points
                // evenly over the ring's area instead of crowding them near the inner edge. For
                // example, min 500 and max 1000 draw r² from 250000 to 1000000.
                double distance = Math.sqrt(minimumDistanceSquared
                        + random.m_188500_() * (maximumDistanceSquared - minimumDistanceSquared));
                int x = searchOrigin.m_146903_() + (int) Math.round(Math.cos(angle) * distance);
                int z = searchOrigin.m_146907_() + (int) Math.round(Math.sin(angle) * distance);

                // Rounding to whole blocks can push a point slightly outside the ring, so the
                // distance is checked again on the integer coordinates.
                long deltaX = (long) x - searchOrigin.m_146903_();
                long deltaZ = (long) z - searchOrigin.m_146907_();
                long actualDistanceSquared = deltaX * deltaX + deltaZ * deltaZ;
                if (actualDistanceSquared < minimumDistanceSquared
                        || actualDistanceSquared > maximumDistanceSquared) {
                    continue;
                }

                // The spot must also be at least MINIMUM_DISTANCE_FROM_ANY_PLAYER from every
                // eligible player, not only from the player whose turn it is.
                int nearestPlayerDistance = nearestHorizontalDistance(x, z, players);
                if (nearestPlayerDistance < minimumDistanceFromAnyPlayer
                        || nearestPlayerDistance > maximumDistance) {
                    continue;
                }

                // Loads the chunk at chunk coordinates x >> 4, z >> 4 before the height is read.
                // An arithmetic shift rounds down, so x = -17 gives chunk -2.
                level.m_6325_(x >> 4, z >> 4);
                // Surface height is taken from the heightmap that ignores leaves.
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos position = new BlockPos(x, y, z);
                // Rejects heights too close to the bottom or top of the level, points outside the
                // world border, and biomes the config rules out.
                if (position.m_123342_() <= level.m_141937_() + 1
                        || position.m_123342_() >= level.m_151558_() - 2
                        || !level.m_6857_().m_61937_(position)
                        || !isBiomeAllowed(level, position)) {
                    continue;
                }

                BlockPos groundPosition = position.m_7495_();
                BlockState ground = level.m_8055_(groundPosition);
                BlockState atPosition = level.m_8055_(position);
                BlockState above = level.m_8055_(position.m_7494_());
                // The ground below must support a block on its upward face. The spot must have no
                // fluid, and both the spot and the block above must be replaceable, so the crate
                // never overwrites terrain.
                if (!ground.m_60783_(level, groundPosition, Direction.UP)
                        || !level.m_6425_(position).m_76178_()
                        || !atPosition.m_247087_()
                        || !above.m_247087_()) {
                    continue;
                }

                // The first spot that passes every check is used, and its nearest-player distance
                // goes with it for the loot scaling.
                return Optional.of(new RaceLanding(position, nearestPlayerDistance));
            }
        }

        DeceasedAirdropsMod.LOGGER.warn(
                "No safe long-range landing found after {} attempts per player across {} eligible players",
                attemptsPerPlayer, players.size());
        return Optional.empty();
    }

    private static List<ServerPlayer> shuffledPlayers(List<ServerPlayer> players, RandomSource random) {
        List<ServerPlayer> shuffled = new ArrayList<>(players);
        // Fisher–Yates shuffle on a copy, so the caller's list order is left unchanged.
        for (int index = shuffled.size() - 1; index > 0; index--) {
            int swapIndex = random.m_188503_(index + 1);
            ServerPlayer current = shuffled.get(index);
            shuffled.set(index, shuffled.get(swapIndex));
            shuffled.set(swapIndex, current);
        }
        return shuffled;
    }

    private static boolean spawnNearbyDrop(ServerLevel level, List<ServerPlayer> players, AirdropVariant forcedVariant) {
        // Starts at a random player and wraps around, so each player is tried at most once before
        // giving up.
        int firstPlayer = level.f_46441_.m_188503_(players.size());
        for (int offset = 0; offset < players.size(); offset++) {
            ServerPlayer target = players.get((firstPlayer + offset) % players.size());
            Optional<BlockPos> location = findDropLocation(level, target.m_20183_(), level.f_46441_,
                    minimumGroupCenterOffset(), maximumGroupCenterOffset());
            // When no variant is forced, a new one is rolled for each player tried.
            AirdropVariant selectedVariant = forcedVariant == null ? AirdropVariant.random(level.f_46441_) : forcedVariant;
            if (location.isPresent() && placeCrate(level, location.get(), target.m_36316_().getName(), 0, 100, selectedVariant)) {
                // An offset above zero means an earlier player's surroundings produced no usable
                // spot.
                if (offset > 0) {
                    DeceasedAirdropsMod.LOGGER.info(
                            "The first random player's terrain was unsuitable; spawned near fallback player {}",
                            target.m_36316_().getName());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The shorter overloads place a crate with challenge distance 0, 100% loot and a random
     * variant.
     */
    private static boolean placeCrate(ServerLevel level, BlockPos position, String nearbyPlayerName) {
        return placeCrate(level, position, nearbyPlayerName, 0, 100);
    }

    private static boolean placeCrate(ServerLevel level, BlockPos position, String nearbyPlayerName,
                                      int challengeDistance, int distanceLootPercent) {
        return placeCrate(level, position, nearbyPlayerName, challengeDistance, distanceLootPercent,
                AirdropVariant.random(level.f_46441_));
    }

    private static boolean placeCrate(ServerLevel level, BlockPos position, String nearbyPlayerName,
                                      int challengeDistance, int distanceLootPercent, AirdropVariant variant) {
        // Gives up before any tagging if the block cannot be set.
        if (!level.m_7731_(position, MilitaryLoot.crateBlock(variant).m_49966_(), 3)) {
            return false;
        }

        var blockEntity = level.m_7702_(position);
        // Markers are written only when the new block entity is a container. Otherwise the placed
        // block is removed again at the end of the method and false is returned.
        if (blockEntity instanceof Container container) {
            blockEntity.getPersistentData().m_128379_(CRATE_MARKER, true);
            blockEntity.getPersistentData().m_128405_(DISTANCE_LOOT_PERCENT, distanceLootPercent);
            blockEntity.getPersistentData().m_128405_(NEAREST_PLAYER_DISTANCE, challengeDistance);
            blockEntity.getPersistentData().m_128359_(VARIANT_MARKER, variant.id());
            // The weekend status is read once so the crate name, label and announcement all agree
            // even if the event changes during this call.
            boolean weekendEvent = WeekendEvent.isActive();
            // Combined percent used for display. For example, 150% distance loot with a multiplier
            // of 2 gives 300, shown as "3X".
            int totalLootPercent = distanceLootPercent * WeekendEvent.lootMultiplier();
            if (blockEntity instanceof BaseContainerBlockEntity namedContainer) {
                String crateName = totalLootPercent > 100
                        ? "DeadDrop " + variant.displayName() + " Airdrop ("
                        + multiplierText(totalLootPercent) + " Loot)"
                        : "DeadDrop " + variant.displayName() + " Airdrop";
                namedContainer.m_58638_(Component.m_237113_(crateName).m_130940_(variant.color()));
            }
            // The backup is taken right after the fill, so a later restore brings back exactly
            // this loot.
            MilitaryLoot.fill(container, level.f_46441_, distanceLootPercent, challengeDistance, variant);
            saveLootBackup(blockEntity, container);
            blockEntity.m_6596_();

            // Expiry in ticks. For example, 30 minutes adds 30 × 1200 = 36000 ticks to the current
            // game time.
            long expiresAt = level.m_46467_()
                    + AirdropConfig.LIFETIME_MINUTES.get() * TICKS_PER_MINUTE;
            AirdropSavedData.get(level).add(position, expiresAt);
            if (AirdropConfig.SHOW_HOLOGRAM.get()) {
                spawnLabel(level, position, totalLootPercent, variant);
            }
            playArrivalEffects(level, position);
            announceArrival(position, weekendEvent, challengeDistance, distanceLootPercent, totalLootPercent, variant);
            if (nearbyPlayerName == null) {
                DeceasedAirdropsMod.LOGGER.info(
                        "Spawned {} console airdrop at {}, {}, {}",
                        variant.id(), position.m_123341_(), position.m_123342_(), position.m_123343_());
            } else {
                DeceasedAirdropsMod.LOGGER.info(
                        "Spawned {} airdrop for {} at {}, {}, {}",
                        variant.id(), nearbyPlayerName, position.m_123341_(), position.m_123342_(), position.m_123343_());
            }
            return true;
        }

        level.m_7471_(position, false);
        return false;
    }

    private static Optional<BlockPos> findDropLocation(ServerLevel level, BlockPos center, RandomSource random,
                                                  int minimumDistance, int maximumDistance) {
        long minimumDistanceSquared = (long) minimumDistance * minimumDistance;
        long maximumDistanceSquared = (long) maximumDistance * maximumDistance;

        // Same ring sampling and terrain checks as the long-range search, but around a single
        // center and with no check against other players.
        for (int attempt = 0; attempt < AirdropConfig.SPAWN_ATTEMPTS_PER_PLAYER.get(); attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double distance = Math.sqrt(minimumDistanceSquared
                    + random.m_188500_() * (maximumDistanceSquared - minimumDistanceSquared));
            int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * distance);

            long deltaX = (long) x - center.m_123341_();
            long deltaZ = (long) z - center.m_123343_();
            long actualDistanceSquared = deltaX * deltaX + deltaZ * deltaZ;
            if (actualDistanceSquared < minimumDistanceSquared
                    || actualDistanceSquared > maximumDistanceSquared) {
                continue;
            }

            // Loads the chunk before the heightmap is read. The validity checks below match the
            // long-range search.
            level.m_6325_(x >> 4, z >> 4);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos position = new BlockPos(x, y, z);
            if (position.m_123342_() <= level.m_141937_() + 1
                    || position.m_123342_() >= level.m_151558_() - 2
                    || !level.m_6857_().m_61937_(position)
                    || !isBiomeAllowed(level, position)) {
                continue;
            }

            BlockPos groundPosition = position.m_7495_();
            BlockState ground = level.m_8055_(groundPosition);
            BlockState atPosition = level.m_8055_(position);
            BlockState above = level.m_8055_(position.m_7494_());
            if (!ground.m_60783_(level, groundPosition, Direction.UP)
                    || !level.m_6425_(position).m_76178_()
                    || !atPosition.m_247087_()
                    || !above.m_247087_()) {
                continue;
            }

            return Optional.of(position);
        }

        return Optional.empty();
    }

    private static int nearestHorizontalDistance(int x, int z, List<ServerPlayer> players) {
        long nearestDistanceSquared = Long.MAX_VALUE;
        for (ServerPlayer player : players) {
            long deltaX = (long) x - player.m_146903_();
            long deltaZ = (long) z - player.m_146907_();
            nearestDistanceSquared = Math.min(nearestDistanceSquared, deltaX * deltaX + deltaZ * deltaZ);
        }
        // An empty player list gives Integer.MAX_VALUE. Otherwise the result is the rounded
        // distance, for example deltas of 3 and 4 give 5.
        return nearestDistanceSquared == Long.MAX_VALUE
                ? Integer.MAX_VALUE
                : (int) Math.round(Math.sqrt(nearestDistanceSquared));
    }

    /**
     * Ignores Y. For example, (0, y, 0) and (3, y, 4) give 5.
     */
    private static int horizontalDistance(BlockPos first, BlockPos second) {
        long deltaX = (long) first.m_123341_() - second.m_123341_();
        long deltaZ = (long) first.m_123343_() - second.m_123343_();
        return (int) Math.round(Math.sqrt(deltaX * deltaX + deltaZ * deltaZ));
    }

    private static int distanceLootPercent(int distance) {
        // The far threshold is checked first, so it wins when both apply. For example, with
        // thresholds 2000 and 1000, a distance of 1500 gets the medium percent and 999 gets 100.
        if (distance >= AirdropConfig.FAR_DISTANCE_THRESHOLD.get()) {
            return AirdropConfig.FAR_DISTANCE_LOOT_PERCENT.get();
        }
        if (distance >= AirdropConfig.MEDIUM_DISTANCE_THRESHOLD.get()) {
            return AirdropConfig.MEDIUM_DISTANCE_LOOT_PERCENT.get();
        }
        return 100;
    }

    private static boolean isBiomeAllowed(ServerLevel level, BlockPos position) {
        Holder<Biome> biome = level.m_204166_(position);
        // When BLACKLIST_OCEANS is on, biomes in the tag checked here are rejected before the ID
        // list is consulted.
        if (AirdropConfig.BLACKLIST_OCEANS.get() && biome.m_203656_(BiomeTags.f_207603_)) {
            return false;
        }
        Optional<String> biomeId = biome.m_203543_().map(key -> key.m_135782_().toString());
        // A biome with no registry key is allowed. Otherwise each blacklist entry is parsed as a
        // ResourceLocation and compared by string with the biome's key.
        return biomeId.isEmpty() || AirdropConfig.BLACKLISTED_BIOMES.get().stream()
                .noneMatch(id -> biomeId.get().equals(String.valueOf(ResourceLocation.m_135820_(id))));
    }

    private static Optional<BlockPos> findNearbySurface(ServerLevel level, int requestedX, int requestedZ) {
        // Searches outward ring by ring up to radius 32, checking only the four axis points and
        // four diagonal corners at each radius. That is at most 1 + 8 × 32 = 257 columns. No biome
        // check is made here.
        for (int radius = 0; radius <= 32; radius++) {
            int[][] offsets = radius == 0
                    ? new int[][] {{0, 0}}
                    : new int[][] {
                            {radius, 0}, {-radius, 0}, {0, radius}, {0, -radius},
                            {radius, radius}, {radius, -radius}, {-radius, radius}, {-radius, -radius}
                    };

            for (int[] offset : offsets) {
                int x = requestedX + offset[0];
                int z = requestedZ + offset[1];
                level.m_6325_(x >> 4, z >> 4);
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos position = new BlockPos(x, y, z);
                BlockPos groundPosition = position.m_7495_();
                // Same height, border, ground, fluid and replaceability checks as the random
                // searches.
                if (position.m_123342_() > level.m_141937_() + 1
                        && position.m_123342_() < level.m_151558_() - 2
                        && level.m_6857_().m_61937_(position)
                        && level.m_8055_(groundPosition).m_60783_(level, groundPosition, Direction.UP)
                        && level.m_6425_(position).m_76178_()
                        && level.m_8055_(position).m_247087_()
                        && level.m_8055_(position.m_7494_()).m_247087_()) {
                    return Optional.of(position);
                }
            }
        }
        return Optional.empty();
    }

    private static void maintainActiveDrops(ServerLevel level, AirdropSavedData data, long gameTime) {
        // Removals are collected and applied after the loop so activeDrops is not changed while
        // its entry set is being iterated.
        List<BlockPos> toRemove = new ArrayList<>();

        for (Map.Entry<Long, Long> entry : data.activeDrops().entrySet()) {
            BlockPos position = BlockPos.m_122022_(entry.getKey());
            // Positions that are not loaded are skipped, so their emptiness and expiry are handled
            // only once the area is loaded again.
            if (!level.m_46805_(position)) {
                continue;
            }

            var blockEntity = level.m_7702_(position);
            // The crate marker is gone, so the label is removed and tracking stops without
            // touching the block.
            if (!isAirdropCrate(blockEntity)) {
                removeLabel(level, position);
                toRemove.add(position);
                continue;
            }

            CompoundTag persistentData = blockEntity.getPersistentData();
            boolean emptyContainer = blockEntity instanceof Container container && isContainerEmpty(blockEntity, container);
            if (AirdropConfig.REMOVE_WHEN_EMPTY.get() && emptyContainer) {
                // The first time the crate is seen empty is recorded once, and later passes
                // measure the delay from that moment.
                if (!persistentData.m_128425_(EMPTY_SINCE, 4)) {
                    persistentData.m_128356_(EMPTY_SINCE, gameTime);
                    blockEntity.m_6596_();
                }

                long removalDelay = AirdropConfig.EMPTY_REMOVAL_DELAY_SECONDS.get()
                        * TICKS_PER_SECOND;
                // For example, a 60-second delay is 1200 ticks. A crate emptied at tick 10000 is
                // removed on the first once-per-second pass at or after tick 11200.
                if (gameTime - persistentData.m_128454_(EMPTY_SINCE) >= removalDelay) {
                    // The variant is read before the block is removed, because its block entity is
                    // gone afterwards.
                    AirdropVariant variant = crateVariant(blockEntity);
                    level.m_7471_(position, false);
                    removeLabel(level, position);
                    toRemove.add(position);
                    if (AirdropConfig.ANNOUNCE_LOOTED.get()) {
                        broadcast(Component.m_237113_("[Airdrop] ")
                                .m_130940_(ChatFormatting.GOLD)
                                .m_7220_(Component.m_237113_("The " + variant.displayName()
                                        + " supply drop at " + coordinates(position) + " has been completely looted.").m_130940_(ChatFormatting.GRAY)));
                    }
                    continue;
                }
            } else if (persistentData.m_128441_(EMPTY_SINCE)) {
                persistentData.m_128473_(EMPTY_SINCE);
                blockEntity.m_6596_();
            }

            // Expiry applies whether or not the crate was looted.
            if (entry.getValue() <= gameTime) {
                level.m_7471_(position, false);
                removeLabel(level, position);
                toRemove.add(position);
                broadcast(Component.m_237113_("[Airdrop] ")
                        .m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_("The supply crate at " + coordinates(position)
                                + " has expired.").m_130940_(ChatFormatting.GRAY)));
                continue;
            }

            // Particles are sent once per processed second for each loaded crate.
            if (AirdropConfig.SHOW_PARTICLES.get()) {
                level.m_8767_(ParticleTypes.f_123810_, position.m_123341_() + 0.5D,
                        position.m_123342_() + 1.4D, position.m_123343_() + 0.5D, 3, 0.25D, 0.35D, 0.25D, 0.01D);
            }
        }

        for (BlockPos position : toRemove) {
            data.remove(position);
        }
    }

    private static boolean isAirdropCrate(BlockEntity blockEntity) {
        return blockEntity != null && blockEntity.getPersistentData().m_128471_(CRATE_MARKER);
    }

    private static boolean isContainerEmpty(BlockEntity blockEntity, Container container) {
        // Prefers the Items list in the block entity's saved tag when there is one, and otherwise
        // checks every slot for a non-empty stack.
        CompoundTag savedData = blockEntity.m_187480_();
        if (savedData.m_128425_("Items", 9)) {
            return savedData.m_128437_("Items", 10).isEmpty();
        }

        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (!container.m_8020_(slot).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    private static ChestMenu createCrateMenu(int containerId, Inventory playerInventory, Container container) {
        // Rows are the slot count divided by 9, clamped to 1–6. For example, 27 slots gives 3
        // rows, 54 gives 6, and 5 gives 0, which becomes 1.
        int rows = Mth.m_14045_(container.m_6643_() / 9, 1, 6);
        // Picks the chest menu type that matches the row count. The default case covers 6 rows.
        MenuType<ChestMenu> menuType = switch (rows) {
            case 1 -> MenuType.f_39957_;
            case 2 -> MenuType.f_39958_;
            case 3 -> MenuType.f_39959_;
            case 4 -> MenuType.f_39960_;
            case 5 -> MenuType.f_39961_;
            default -> MenuType.f_39962_;
        };
        return new ChestMenu(menuType, containerId, playerInventory, container, rows);
    }

    private static AirdropVariant crateVariant(BlockEntity blockEntity) {
        // No block entity, or a missing or unknown variant ID, falls back to MILITARY.
        if (blockEntity == null) {
            return AirdropVariant.MILITARY;
        }
        return AirdropVariant.parse(blockEntity.getPersistentData().m_128461_(VARIANT_MARKER))
                .orElse(AirdropVariant.MILITARY);
    }

    private static void saveLootBackup(BlockEntity blockEntity, Container container) {
        ListTag backup = new ListTag();
        // Saves only non-empty stacks, each tagged with its slot. The new list replaces any
        // earlier backup.
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (!stack.m_41619_()) {
                CompoundTag itemTag = stack.m_41739_(new CompoundTag());
                itemTag.m_128405_(BACKUP_SLOT, slot);
                backup.add(itemTag);
            }
        }
        blockEntity.getPersistentData().m_128365_(LOOT_BACKUP, backup);
    }

    private static void restoreLootBackup(Container container, ListTag backup) {
        // The container is cleared first so the restore replaces its contents instead of adding to
        // them. Non-compound entries and slots outside the container's current size are skipped.
        container.m_6211_();
        for (Tag rawTag : backup) {
            if (rawTag instanceof CompoundTag itemTag) {
                int slot = itemTag.m_128451_(BACKUP_SLOT);
                if (slot >= 0 && slot < container.m_6643_()) {
                    container.m_6836_(slot, ItemStack.m_41712_(itemTag));
                }
            }
        }
        container.m_6596_();
    }

    private static void spawnLabel(ServerLevel level, BlockPos position, int totalLootPercent, AirdropVariant variant) {
        // Creating the entity can return null, in which case the crate simply has no label.
        ArmorStand label = EntityType.f_20529_.m_20615_(level);
        if (label == null) {
            return;
        }

        // Centered on the crate's block and 1.5 blocks above its base.
        label.m_7678_(position.m_123341_() + 0.5D, position.m_123342_() + 1.5D, position.m_123343_() + 0.5D, 0.0F, 0.0F);
        label.m_20242_(true);
        label.m_6842_(true);
        label.m_20331_(true);
        // The multiplier appears only when combined loot is above 100%.
        String labelText = totalLootPercent > 100
                ? multiplierText(totalLootPercent) + " " + variant.displayName().toUpperCase(Locale.ROOT) + " AIRDROP"
                : variant.displayName().toUpperCase(Locale.ROOT) + " AIRDROP";
        label.m_6593_(Component.m_237113_(labelText)
                .m_130944_(variant.color(), ChatFormatting.BOLD));
        label.m_20340_(true);
        // The generic tag identifies any label. The position tag lets removeLabel find only the
        // label of this crate.
        label.m_20049_(LABEL_MARKER);
        label.m_20049_(labelTag(position));

        // Make the invisible nameplate anchor behave like decoration rather than wearable storage.
        makeLabelNonInteractive(label);
        level.m_7967_(label);
    }

    private static boolean isAirdropLabel(ArmorStand label) {
        return label.m_19880_().contains(LABEL_MARKER);
    }

    private static void protectLabel(ArmorStand label) {
        // Each equipped item is copied, the slot is emptied, and the copy is dropped from the
        // stand, so the item is kept rather than destroyed.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = label.m_6844_(slot);
            if (!stack.m_41619_()) {
                ItemStack recovered = stack.m_41777_();
                label.m_8061_(slot, ItemStack.f_41583_);
                label.m_19983_(recovered);
            }
        }
        makeLabelNonInteractive(label);
    }

    private static void makeLabelNonInteractive(ArmorStand label) {
        // Saves the stand's full tag, changes only Marker and DisabledSlots, then loads it back so
        // all other state stays as it was.
        CompoundTag settings = new CompoundTag();
        label.m_20240_(settings);
        settings.m_128379_("Marker", true);
        settings.m_128405_("DisabledSlots", ALL_ARMOR_STAND_SLOTS_DISABLED);
        label.m_20258_(settings);
    }

    private static void removeLabel(ServerLevel level, BlockPos position) {
        // Searches a box grown by 3 blocks around the crate block. Requiring both tags leaves
        // labels of nearby crates alone.
        AABB searchArea = new AABB(position).m_82400_(3.0D);
        for (ArmorStand label : level.m_6443_(ArmorStand.class, searchArea,
                stand -> stand.m_19880_().contains(LABEL_MARKER) && stand.m_19880_().contains(labelTag(position)))) {
            label.m_146870_();
        }
    }

    private static String labelTag(BlockPos position) {
        // The packed position is written as unsigned decimal, so negative packed values still give
        // a tag without a minus sign.
        return "deaddrop_" + Long.toUnsignedString(position.m_121878_());
    }

    private static void playArrivalEffects(ServerLevel level, BlockPos position) {
        level.m_8767_(ParticleTypes.f_123777_, position.m_123341_() + 0.5D, position.m_123342_() + 1.0D,
                position.m_123343_() + 0.5D, 35, 0.7D, 1.5D, 0.7D, 0.03D);
        // Passing no player means no one is left out of hearing the landing sound.
        level.m_5594_(null, position, SoundEvents.f_12210_.m_203334_(), SoundSource.BLOCKS,
                2.0F, 0.8F);
    }

    private static void announceArrival(BlockPos position, boolean weekendEvent,
                                        int challengeDistance, int distanceLootPercent,
                                        int totalLootPercent, AirdropVariant variant) {
        // When ANNOUNCE_COORDINATES is off, the message says only "nearby".
        String locationText = AirdropConfig.ANNOUNCE_COORDINATES.get()
                ? " at " + coordinates(position)
                : " nearby";
        String prefix = weekendEvent ? "[2X Weekend Airdrop] " : "[Airdrop] ";
        String bonusText = "";
        // The distance reward is mentioned only for drops with a nonzero challenge distance and
        // more than 100% loot. During the weekend event, the combined total is always stated.
        if (challengeDistance > 0 && distanceLootPercent > 100) {
            bonusText += " Distance reward: " + multiplierText(distanceLootPercent) + " loot.";
        }
        if (weekendEvent) {
            bonusText += " Weekend total: " + multiplierText(totalLootPercent) + " loot!";
        }
        broadcast(Component.m_237113_(prefix)
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_("A " + variant.displayName() + " supply drop landed" + locationText + "!" + bonusText
                                + " The crate expires in " + AirdropConfig.LIFETIME_MINUTES.get()
                                + " minutes. First survivor there gets it!")
                        .m_130940_(ChatFormatting.YELLOW)));
    }

    /**
     * Pairs a landing spot with its distance to the nearest eligible player, which drives the loot
     * percent.
     */
    private record RaceLanding(BlockPos position, int nearestPlayerDistance) {
    }

    private static String multiplierText(int percent) {
        // Whole multiples of 100 print without decimals, so 200 gives "2X". Otherwise one decimal
        // is used, so 250 gives "2.5X" and 133 gives "1.3X".
        if (percent % 100 == 0) {
            return (percent / 100) + "X";
        }
        return String.format(Locale.ROOT, "%.1fX", percent / 100.0D);
    }

    private static String coordinates(BlockPos position) {
        return "X " + position.m_123341_() + ", Y " + position.m_123342_() + ", Z " + position.m_123343_();
    }

    private static List<ServerPlayer> eligiblePlayers(ServerLevel level) {
        List<ServerPlayer> players = new ArrayList<>();
        // Keeps players whose level is this one and for whom m_5833_ returns false.
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (player.m_284548_() == level && !player.m_5833_()) {
                players.add(player);
            }
        }
        return players;
    }

    private static void scheduleNext(ServerLevel level, AirdropSavedData data) {
        // Minutes become ticks (for example, 15 minutes is 18000) and pass through WeekendEvent,
        // which may shorten the interval during the event.
        long normalInterval = AirdropConfig.INTERVAL_MINUTES.get() * TICKS_PER_MINUTE;
        data.setNextDropAt(level.m_46467_() + WeekendEvent.automaticDropInterval(normalInterval));
        // Resetting both flags lets the new time get its warning and lets a later failure announce
        // itself again.
        warnedForDropAt = Long.MIN_VALUE;
        retryingFailedDrop = false;
    }

    private static void handleWeekendEventTransition(ServerLevel level) {
        boolean active = WeekendEvent.isActive();
        // The first call only records the status.
        if (weekendEventWasActive == null) {
            weekendEventWasActive = active;
            return;
        }
        if (weekendEventWasActive == active) {
            return;
        }

        weekendEventWasActive = active;
        // A change in status reschedules the next drop, so the interval matches the new mode, but
        // only while automatic drops are enabled.
        if (AirdropConfig.ENABLED.get()) {
            scheduleNext(level, AirdropSavedData.get(level));
        }
        if (!WeekendEvent.announcementsEnabled()) {
            return;
        }
        if (active) {
            broadcast(Component.m_237113_("[2X Weekend] ")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_("Double airdrop loot and faster automatic drops are now active! These bonuses run through Sunday.")
                            .m_130940_(ChatFormatting.YELLOW)));
        } else {
            broadcast(Component.m_237113_("[2X Weekend] ")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_("The weekend airdrop bonus has ended. Normal loot and timing have resumed.")
                            .m_130940_(ChatFormatting.GRAY)));
        }
    }

    private static void broadcast(Component message) {
        // Does nothing while no server is stored.
        if (server != null) {
            server.m_6846_().m_240416_(message, false);
        }
    }

}
