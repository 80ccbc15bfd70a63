/*
 * Builds the operator command tree for airdrops and adds it to the dispatcher under two root
 * names, so both names reach the same handlers. Each handler reads the calling source and asks
 * AirdropManager, MilitaryLoot, GunRarity, AmmoRarity, WeekendEvent or AirdropConfig for data or
 * an action. It then reports the outcome as chat feedback and returns an integer as the command
 * result. Most handlers return 1 on success and 0 on failure; validate and event return 0 when not
 * ready or not active, list returns the number of crates shown, and clear returns the number of
 * crates removed.
 */
package com.telvara.airdrops;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Has only static members, and the private constructor blocks instances. The class itself is
 * registered on the event bus so the static subscriber below is found.
 */
final class AirdropCommands {
    private AirdropCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The tree is added to whichever dispatcher the event supplies, each time the event fires.
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both roots come from the same builder, so any subcommand added in command() appears
        // under both names.
        dispatcher.register(command("deaddrop"));
        // Compatibility with the previous command name
        dispatcher.register(command("airdrop"));
    }

    /**
     * The requires predicate sits on the root, so it gates every subcommand under both names. A
     * bare root or help prints the help text, and summon works with or without a player. summonat
     * runs only once both integers are given, and the config branch is built by
     * AirdropConfigCommands.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> command(String name) {
        return Commands.m_82127_(name)
                .requires(source -> source.m_6761_(2))
                .executes(AirdropCommands::help)
                .then(Commands.m_82127_("help").executes(AirdropCommands::help))
                .then(Commands.m_82127_("summon")
                        .executes(context -> summonRandom(context.getSource()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> summon(
                                        context.getSource(),
                                        EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("summonat")
                        .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                        .executes(AirdropCommands::summonAt))))
                .then(Commands.m_82127_("status").executes(AirdropCommands::status))
                .then(Commands.m_82127_("validate").executes(AirdropCommands::validate))
                .then(Commands.m_82127_("event").executes(AirdropCommands::eventStatus))
                .then(Commands.m_82127_("list").executes(AirdropCommands::list))
                .then(Commands.m_82127_("reset").executes(AirdropCommands::reset))
                .then(Commands.m_82127_("clear").executes(AirdropCommands::clear))
                .then(AirdropConfigCommands.command());
    }

    /**
     * Prints five fixed lines naming both roots and the config subcommands, and always returns 1.
     */
    private static int help(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.m_288197_(() -> Component.m_237113_("DeadDrop operator commands")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        source.m_288197_(() -> Component.m_237113_("/deaddrop summon [player] | summonat <x> <z> | status | list"), false);
        source.m_288197_(() -> Component.m_237113_("/deaddrop event | validate | reset | clear"), false);
        source.m_288197_(() -> Component.m_237113_("/deaddrop config show | /deaddrop config help")
                .m_130940_(ChatFormatting.YELLOW), false);
        source.m_288197_(() -> Component.m_237113_("The old /airdrop command remains available as an alias.")
                .m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Checks for an eligible target first so the operator gets a distinct message when nobody
     * qualifies. The target found here is only tested and is not passed on, because
     * summonNearRandomOnlinePlayer makes its own choice and a false from it means no location was
     * found.
     */
    private static int summonRandom(CommandSourceStack source) {
        if (AirdropManager.chooseOnlineTarget(source.m_81377_()).isEmpty()) {
            source.m_81352_(Component.m_237113_("No eligible player is online in the Overworld."));
            return 0;
        }

        if (!AirdropManager.summonNearRandomOnlinePlayer(source.m_81377_())) {
            source.m_81352_(Component.m_237113_("Could not find a safe global-race location."));
            return 0;
        }

        // The wording follows cityChallengeEnabled at the time of reporting, matching the two
        // placement modes that status describes.
        source.m_288197_(() -> Component.m_237113_(AirdropManager.cityChallengeEnabled()
                ? "Anonymous global-race airdrop summoned at a distant safe location."
                : "Airdrop summoned near a random online Overworld player.")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * The level check compares references, so the target must be in the exact level instance the
     * server hands back; the error text calls that the Overworld.
     */
    private static int summon(CommandSourceStack source, ServerPlayer target) {
        if (target.m_284548_() != source.m_81377_().m_129783_()) {
            source.m_81352_(Component.m_237113_("The target player must be in the Overworld."));
            return 0;
        }

        if (!AirdropManager.summonFor(target)) {
            source.m_81352_(Component.m_237113_("Could not find a safe drop location. Try again elsewhere."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Airdrop summoned near " + target.m_36316_().getName() + ".")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Reads the countdown and the active count once, then builds a single line. The automatic-drop
     * part switches between the city-race distance range and the group-center offset range
     * depending on cityChallengeEnabled.
     */
    private static int status(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        long seconds = AirdropManager.secondsUntilNext(source.m_81377_());
        int active = AirdropManager.activeDropCount(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_(
                        "Next automatic drop: " + formatDuration(seconds)
                                + " | Active crates: " + active
                                + " | Automatic drops: " + (AirdropManager.cityChallengeEnabled()
                                ? "global city race, " + AirdropManager.minimumCityChallengeDistance() + "-"
                                + AirdropManager.maximumCityChallengeDistance() + " blocks from the nearest player"
                                : AirdropManager.minimumGroupCenterOffset() + "-"
                                + AirdropManager.maximumGroupCenterOffset()
                                + " blocks from a random player")
                                + " | Lost Cities: " + AirdropManager.citySpawnMode()
                                + " | Failed landing: " + AirdropManager.failedDropBehavior()
                                + " | Attempts per online player: " + AirdropManager.spawnAttemptsPerPlayer()),
                false);
        return 1;
    }

    /**
     * Both coordinates are required integer arguments, so this handler only runs when x and z are
     * present. A false from summonAt is reported as a failure to find ground.
     */
    private static int summonAt(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        int x = IntegerArgumentType.getInteger(context, "x");
        int z = IntegerArgumentType.getInteger(context, "z");

        if (!AirdropManager.summonAt(source.m_81377_(), x, z)) {
            source.m_81352_(Component.m_237113_("Could not find solid ground within 32 blocks of those coordinates."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Airdrop summoned near X " + x + ", Z " + z + ".")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Gathers the validation result and both tier tallies first, then prints eight lines. The
     * result is 1 only when validation reports ready, so a caller checking the result sees the
     * failure.
     */
    private static int validate(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MilitaryLoot.Validation validation = MilitaryLoot.validation();
        GunRarity.Counts gunTiers = GunRarity.counts();
        AmmoRarity.Counts ammoTiers = AmmoRarity.counts();
        ChatFormatting resultColor = validation.isReady() ? ChatFormatting.GREEN : ChatFormatting.RED;
        // A null crate id is printed as the text "invalid ID" rather than being dereferenced.
        String crateId = validation.crateId() != null ? validation.crateId().toString() : "invalid ID";

        source.m_288197_(() -> Component.m_237113_(validation.isReady()
                        ? "Airdrop loot integration is ready."
                        : "Airdrop loot integration needs attention.")
                .m_130940_(resultColor), false);
        source.m_288197_(() -> Component.m_237113_("Crate " + crateId
                + ": " + present(validation.cratePresent())
                + " | TaCZ: " + present(validation.taczPresent())), false);
        source.m_288197_(() -> Component.m_237113_("Loaded pools: " + validation.gunCount() + " guns, "
                + validation.ammoCount() + " ammo types, " + validation.attachmentCount()
                + " attachments, " + validation.trinketCount() + " trinkets"), false);
        source.m_288197_(() -> Component.m_237113_("Gun tiers: Common " + gunTiers.common()
                + ", Uncommon " + gunTiers.uncommon() + ", Rare " + gunTiers.rare()
                + ", Legendary " + gunTiers.legendary()), false);
        source.m_288197_(() -> Component.m_237113_("Ammo tiers: Common " + ammoTiers.common()
                + ", Uncommon " + ammoTiers.uncommon() + ", Rare " + ammoTiers.rare()
                + ", Exotic " + ammoTiers.exotic()), false);
        source.m_288197_(() -> Component.m_237113_("MRE: " + present(validation.rationPresent())
                + " | Jackpot guns: " + validation.jackpotGunCount()
                + " | Army gear: " + validation.armyGearPieces()
                + " (" + AirdropConfig.ARMY_GEAR_CHANCE_PERCENT.get() + "%)"
                + " | Gas masks: " + validation.gasMaskCount()
                + " (" + AirdropConfig.GAS_MASK_CHANCE_PERCENT.get() + "%)"), false);
        // The weekend figure is the cache count times the weekend loot multiplier; for example, a
        // count of 2 and a multiplier of 2 shows 4.
        source.m_288197_(() -> Component.m_237113_("Military gear: " + validation.militaryArmorPieces()
                + " (" + AirdropConfig.MILITARY_ARMOR_CHANCE_PERCENT.get() + "%)"
                + " | Juggernaut: " + validation.juggernautPieces() + "/4"
                + " (" + AirdropConfig.JUGGERNAUT_CHANCE_PERCENT.get() + "% beyond "
                + AirdropConfig.JUGGERNAUT_MINIMUM_DISTANCE.get() + " blocks, "
                + AirdropConfig.JUGGERNAUT_PIECES_PER_SUCCESS.get() + " piece per success)"
                + " | Golden Apple Cache: " + AirdropConfig.GOLDEN_APPLE_CACHE_CHANCE_PERCENT.get()
                + "% for " + AirdropConfig.GOLDEN_APPLE_CACHE_COUNT.get() + " (weekend: "
                + (AirdropConfig.GOLDEN_APPLE_CACHE_COUNT.get()
                * AirdropConfig.WEEKEND_EVENT_LOOT_MULTIPLIER.get()) + ")"), false);
        // The per-item amounts 10-15 and 6-12 and the mold maximum of 1 are literal text here,
        // unlike the percentages and slot limit, which are read from AirdropConfig.
        source.m_288197_(() -> Component.m_237113_("Medical: basic "
                + validation.basicMedicalItemCount() + " items ("
                + AirdropConfig.BASIC_MEDICAL_CHANCE_PERCENT.get() + "% chance, 10-15 each)"
                + ", advanced " + validation.advancedMedicalItemCount() + " items ("
                + AirdropConfig.ADVANCED_MEDICAL_CHANCE_PERCENT.get() + "% chance, 6-12 each)"
                + ", maximum " + AirdropConfig.MEDICAL_MAXIMUM_SLOTS.get()
                + " crate slots"
                + " | .50 BMG casing mold: " + present(validation.fiftyBmgMoldPresent())
                + " (" + AirdropConfig.FIFTY_BMG_MOLD_CHANCE_PERCENT.get()
                + "% chance, maximum 1)"
                + " | Extra pools: explosives " + validation.explosiveItemCount()
                + ", repair " + validation.repairItemCount()
                + ", survival " + validation.survivalItemCount()
                + ", building " + validation.buildingItemCount()), false);

        return validation.isReady() ? 1 : 0;
    }

    /**
     * The result is 1 only while the event is active, so it doubles as an active check. Drop speed
     * shows the multiplier only when fasterDrops is set, and shows "normal" otherwise.
     */
    private static int eventStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        WeekendEvent.Status status = WeekendEvent.status();
        ChatFormatting color = status.active() ? ChatFormatting.GOLD : ChatFormatting.GRAY;
        String dropSpeed = status.fasterDrops() ? status.multiplier() + "x when active" : "normal";

        source.m_288197_(() -> Component.m_237113_("2X Weekend Event: "
                        + (status.active() ? "ACTIVE" : "inactive"))
                .m_130940_(color), false);
        source.m_288197_(() -> Component.m_237113_("Loot: " + status.multiplier()
                + "x when active | Automatic drop rate: " + dropSpeed
                + " | Time zone: " + status.timeZone()), false);
        source.m_288197_(() -> Component.m_237113_(status.transition()), false);
        return status.active() ? 1 : 0;
    }

    /**
     * An empty list still returns 1. Otherwise the result is the number of positions printed.
     */
    private static int list(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        List<BlockPos> positions = AirdropManager.activeDropPositions(source.m_81377_());

        if (positions.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("There are no active airdrops."), false);
            return 1;
        }

        source.m_288197_(() -> Component.m_237113_("Active airdrops:")
                .m_130940_(ChatFormatting.GOLD), false);
        for (BlockPos position : positions) {
            // Each loop variable is captured by its own lambda, so every deferred message prints
            // that crate's own coordinates.
            source.m_288197_(() -> Component.m_237113_("- X " + position.m_123341_()
                    + ", Y " + position.m_123342_() + ", Z " + position.m_123343_()), false);
        }
        return positions.size();
    }

    private static int reset(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        AirdropManager.resetSchedule(source.m_81377_());
        // Rounds the new countdown up to whole minutes: 61 seconds gives (61 + 59) / 60 = 2, 60
        // gives 1, and 0 gives 0.
        source.m_288197_(() -> Component.m_237113_(
                        "Airdrop timer reset. Next drop is in "
                                + (AirdropManager.secondsUntilNext(source.m_81377_()) + 59L) / 60L + " minutes.")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Returns the count from clearAll, so clearing when no crates exist yields 0.
     */
    private static int clear(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        int removed = AirdropManager.clearAll(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_("Removed " + removed
                        + " active airdrop crate(s).")
                .m_130940_(ChatFormatting.GREEN), true);
        return removed;
    }

    /**
     * Splits whole seconds into minutes and remainder; for example, 125 gives 125 / 60 = 2 and 125
     * % 60 = 5, printed as "2m 5s".
     */
    private static String formatDuration(long totalSeconds) {
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return minutes + "m " + seconds + "s";
    }

    /**
     * Maps a presence flag to the OK or MISSING label used in the validate output.
     */
    private static String present(boolean present) {
        return present ? "OK" : "MISSING";
    }
}
