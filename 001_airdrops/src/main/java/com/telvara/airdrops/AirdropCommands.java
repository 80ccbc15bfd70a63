/*
 * Builds two identical operator command trees, "deaddrop" and "airdrop", and routes each
 * subcommand to a static handler. Each handler reads its Brigadier arguments, calls
 * AirdropManager, MilitaryLoot, WeekendEvent or AirdropConfig, and answers with text lines. This
 * class holds no state: every value is read fresh from those classes on each run. Most handlers
 * return 1 on success and 0 on failure. list and clear return counts instead, and validate and
 * event return 0 when loot is not ready or the event is inactive.
 */
package com.telvara.airdrops;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Static-only holder: the private constructor blocks instances, and every handler is reached
 * through method references built in command().
 */
final class AirdropCommands {
    private AirdropCommands() {
    }

    /**
     * Does nothing but hand the event's dispatcher to register(), so both command trees are
     * rebuilt each time this handler is fired.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Both literals come from the same command(name) builder, so a subcommand added there appears
     * under both names with identical behaviour.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(command("deaddrop"));
        dispatcher.register(command("airdrop"));
    }

    /**
     * The bare command and "help" both print help. "summon" has three forms: no argument, "variant
     * <type>", or a player argument. "summonat" needs x and z and takes an optional variant. The
     * suggestions offer every AirdropVariant id, but the word is free text and is parsed again in
     * the handler, so a typed unknown id still reaches the handler and is rejected there. The
     * "config" branch is attached from AirdropConfigCommands.command().
     */
    private static LiteralArgumentBuilder<CommandSourceStack> command(String name) {
        return Commands.m_82127_(name)
                .requires(source -> source.m_6761_(2))
                .executes(AirdropCommands::help)
                .then(Commands.m_82127_("help").executes(AirdropCommands::help))
                .then(Commands.m_82127_("summon")
                        .executes(context -> summonRandom(context.getSource()))
                        .then(Commands.m_82127_("variant")
                                .then(Commands.m_82129_("variant", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                                                Arrays.stream(AirdropVariant.values()).map(AirdropVariant::id), builder))
                                        .executes(AirdropCommands::summonVariant)))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> summon(context.getSource(),
                                        EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("summonat")
                        .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                        .executes(AirdropCommands::summonAt)
                                        .then(Commands.m_82129_("variant", StringArgumentType.word())
                                                .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                                                        Arrays.stream(AirdropVariant.values()).map(AirdropVariant::id), builder))
                                                .executes(AirdropCommands::summonAtVariant)))))
                .then(Commands.m_82127_("status").executes(AirdropCommands::status))
                .then(Commands.m_82127_("validate").executes(AirdropCommands::validate))
                .then(Commands.m_82127_("event").executes(AirdropCommands::eventStatus))
                .then(Commands.m_82127_("list").executes(AirdropCommands::list))
                .then(Commands.m_82127_("reset").executes(AirdropCommands::reset))
                .then(Commands.m_82127_("clear").executes(AirdropCommands::clear))
                .then(AirdropConfigCommands.command());
    }

    /**
     * Prints a fixed five-line summary and always returns 1. It reads no state, so it cannot fail.
     */
    private static int help(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.m_288197_(() -> Component.m_237113_("DeadDrop operator commands")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        source.m_288197_(() -> Component.m_237113_("/deaddrop summon [player] | summon variant <type> | summonat <x> <z> [type]"), false);
        source.m_288197_(() -> Component.m_237113_("/deaddrop event | validate | reset | clear"), false);
        source.m_288197_(() -> Component.m_237113_("/deaddrop config show | /deaddrop config help")
                .m_130940_(ChatFormatting.YELLOW), false);
        source.m_288197_(() -> Component.m_237113_("The old /airdrop command remains available as an alias.")
                .m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Checks for an eligible player before attempting the summon so the two failure causes get
     * different messages. Without the first check, an empty server would be reported as a location
     * failure. The success text depends on longRangeEnabled() at the moment of reporting.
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
        source.m_288197_(() -> Component.m_237113_(AirdropManager.longRangeEnabled()
                ? "Anonymous global-race airdrop summoned at a distant safe location."
                : "Airdrop summoned near a random online Overworld player.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * The variant word is parsed here, and an unknown id lists AirdropVariant.validIds() and
     * returns 0 before the manager is called. There is no separate online-player check, so any
     * false result from the manager is reported as a location failure.
     */
    private static int summonVariant(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String requested = StringArgumentType.getString(context, "variant");
        Optional<AirdropVariant> variant = AirdropVariant.parse(requested);
        if (variant.isEmpty()) {
            source.m_81352_(Component.m_237113_("Unknown variant. Use: " + AirdropVariant.validIds()));
            return 0;
        }
        if (!AirdropManager.summonVariantNearRandomOnlinePlayer(source.m_81377_(), variant.get())) {
            source.m_81352_(Component.m_237113_("Could not find a safe global-race location."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(variant.get().displayName() + " airdrop summoned.")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * The target's level is compared by reference with the level returned through the source's
     * server, matching the Overworld error text. Only after that check passes does summonFor run.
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
     * Always returns 1. The countdown goes through formatDuration, e.g. 125 seconds shows "2m 5s".
     * The mode text switches on longRangeEnabled(): the global-race distance range when true, the
     * group-center offset range when false. Failed-landing behaviour and attempts per player are
     * appended as returned by AirdropManager.
     */
    private static int status(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        long seconds = AirdropManager.secondsUntilNext(source.m_81377_());
        int active = AirdropManager.activeDropCount(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_("Next automatic drop: " + formatDuration(seconds)
                + " | Active crates: " + active
                + " | Automatic drops: " + (AirdropManager.longRangeEnabled()
                        ? "global race, " + AirdropManager.minimumLongRangeDistance() + "-"
                                + AirdropManager.maximumLongRangeDistance() + " blocks from the nearest player"
                        : AirdropManager.minimumGroupCenterOffset() + "-"
                                + AirdropManager.maximumGroupCenterOffset() + " blocks from a random player")
                + " | Failed landing: " + AirdropManager.failedDropBehavior()
                + " | Attempts per online player: " + AirdropManager.spawnAttemptsPerPlayer()), false);
        return 1;
    }

    /**
     * x and z accept any int and are passed straight to AirdropManager.summonAt. The "32 blocks"
     * wording is only message text; the search itself happens inside the manager.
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
     * Same as summonAt, except the variant is parsed first. An unknown id returns 0 before any
     * placement is tried.
     */
    private static int summonAtVariant(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        int x = IntegerArgumentType.getInteger(context, "x");
        int z = IntegerArgumentType.getInteger(context, "z");
        String requested = StringArgumentType.getString(context, "variant");
        Optional<AirdropVariant> variant = AirdropVariant.parse(requested);
        if (variant.isEmpty()) {
            source.m_81352_(Component.m_237113_("Unknown variant. Use: " + AirdropVariant.validIds()));
            return 0;
        }
        if (!AirdropManager.summonAt(source.m_81377_(), x, z, variant.get())) {
            source.m_81352_(Component.m_237113_("Could not find solid ground within 32 blocks of those coordinates."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(variant.get().displayName() + " airdrop summoned near X " + x + ", Z " + z + ".")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Every line is built from one MilitaryLoot.validation() snapshot, plus config values read
     * with get() while each message is built. A null crateId is shown as "invalid ID". The weekend
     * golden apple figure is computed rather than stored: a cache count of 2 with a loot
     * multiplier of 2 shows "(weekend: 4)". The final line joins every variant as id=weight.
     */
    private static int validate(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MilitaryLoot.Validation validation = MilitaryLoot.validation();
        ChatFormatting resultColor = validation.isReady() ? ChatFormatting.GREEN : ChatFormatting.RED;
        String crateId = validation.crateId() == null ? "invalid ID" : validation.crateId().toString();
        source.m_288197_(() -> Component.m_237113_(validation.isReady()
                ? "DeadDrop loot is ready." : "DeadDrop loot needs attention.").m_130940_(resultColor), false);
        source.m_288197_(() -> Component.m_237113_("Variant containers: " + validation.variantBlockCount()
                + "/" + validation.enabledVariantCount() + " | Fallback container: "
                + present(validation.cratePresent())), false);
        source.m_288197_(() -> Component.m_237113_("Effective pools: "
                + validation.gunCount() + " weapons, " + validation.ammoCount() + " ammo types, "
                + validation.attachmentCount() + " accessories, "
                + validation.trinketCount() + " utility items | Fallback block: " + crateId), false);
        source.m_288197_(() -> Component.m_237113_("Rations: " + present(validation.rationPresent())
                + " | Rare weapons: " + validation.jackpotGunCount()
                + " | Field armor: " + validation.armyGearPieces() + " (" + AirdropConfig.ARMY_GEAR_CHANCE_PERCENT.get()
                + "%) | Protective headgear: " + validation.gasMaskCount()
                + " (" + AirdropConfig.GAS_MASK_CHANCE_PERCENT.get() + "%)"), false);
        source.m_288197_(() -> Component.m_237113_("High-tier armor: " + validation.militaryArmorPieces()
                + " (" + AirdropConfig.MILITARY_ARMOR_CHANCE_PERCENT.get() + "%)"
                + " | Juggernaut: " + validation.juggernautPieces() + "/4"
                + " (" + AirdropConfig.JUGGERNAUT_CHANCE_PERCENT.get() + "% beyond "
                + AirdropConfig.JUGGERNAUT_MINIMUM_DISTANCE.get() + " blocks, "
                + AirdropConfig.JUGGERNAUT_PIECES_PER_SUCCESS.get() + " piece per success)"
                + " | Golden Apple Cache: " + AirdropConfig.GOLDEN_APPLE_CACHE_CHANCE_PERCENT.get()
                + "% for " + AirdropConfig.GOLDEN_APPLE_CACHE_COUNT.get()
                + " (weekend: "
                + AirdropConfig.GOLDEN_APPLE_CACHE_COUNT.get()
                        * AirdropConfig.WEEKEND_EVENT_LOOT_MULTIPLIER.get()
                + ")"), false);
        source.m_288197_(() -> Component.m_237113_("Medical: basic " + validation.basicMedicalItemCount()
                + " items (" + AirdropConfig.BASIC_MEDICAL_CHANCE_PERCENT.get() + "% chance, 10-15 each)"
                + ", advanced " + validation.advancedMedicalItemCount()
                + " items (" + AirdropConfig.ADVANCED_MEDICAL_CHANCE_PERCENT.get() + "% chance, 6-12 each)"
                + ", maximum " + AirdropConfig.MEDICAL_MAXIMUM_SLOTS.get() + " crate slots"
                + " | Extra pools: explosives " + validation.explosiveItemCount()
                + ", repair " + validation.repairItemCount()
                + ", survival " + validation.survivalItemCount()
                + ", building " + validation.buildingItemCount()
                + ", food " + validation.foodItemCount()), false);
        source.m_288197_(() -> Component.m_237113_("Variant weights: "
                + Arrays.stream(AirdropVariant.values())
                        .map(variant -> variant.id() + "=" + variant.weight())
                        .collect(Collectors.joining(", "))), false);
        // Returns 0 when validation is not ready, so the command's result reflects readiness as
        // well as the red heading.
        return validation.isReady() ? 1 : 0;
    }

    /**
     * Drop speed reads "<multiplier>x when active" only when fasterDrops() is true, e.g.
     * multiplier 2 gives "2x when active"; otherwise it reads "normal". The last line is whatever
     * transition() returns. The result is 1 only while the event is active.
     */
    private static int eventStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        WeekendEvent.Status status = WeekendEvent.status();
        ChatFormatting color = status.active() ? ChatFormatting.GOLD : ChatFormatting.GRAY;
        String dropSpeed = status.fasterDrops()
                ? status.multiplier() + "x when active"
                : "normal";
        source.m_288197_(() -> Component.m_237113_("2X Weekend Event: "
                + (status.active() ? "ACTIVE" : "inactive")).m_130940_(color), false);
        source.m_288197_(() -> Component.m_237113_("Loot: " + status.multiplier()
                + "x when active | Automatic drop rate: " + dropSpeed
                + " | Time zone: " + status.timeZone()), false);
        source.m_288197_(() -> Component.m_237113_(status.transition()), false);
        return status.active() ? 1 : 0;
    }

    /**
     * An empty list still returns 1 after saying so. Otherwise the heading is followed by one line
     * per crate, and the result is the crate count, e.g. 3 active crates return 3.
     */
    private static int list(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        List<BlockPos> positions = AirdropManager.activeDropPositions(source.m_81377_());
        if (positions.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("There are no active airdrops."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_("Active airdrops:").m_130940_(ChatFormatting.GOLD), false);
        for (BlockPos position : positions) {
            source.m_288197_(() -> Component.m_237113_("- X " + position.m_123341_()
                    + ", Y " + position.m_123342_() + ", Z " + position.m_123343_()), false);
        }
        return positions.size();
    }

    /**
     * The schedule is reset before the countdown is read, so the message shows the new timer
     * rather than the old one. Minutes are rounded up with (s + 59) / 60: 61 s gives 2, 60 s gives
     * 1 and 0 s gives 0.
     */
    private static int reset(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        AirdropManager.resetSchedule(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_("Airdrop timer reset. Next drop is in "
                + (AirdropManager.secondsUntilNext(source.m_81377_()) + 59L) / 60L + " minutes.")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Returns the number of crates clearAll reports as removed, so clearing with nothing active
     * gives a result of 0.
     */
    private static int clear(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        int removed = AirdropManager.clearAll(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_("Removed " + removed + " active airdrop crate(s).")
                .m_130940_(ChatFormatting.GREEN), true);
        return removed;
    }

    /**
     * Splits the total with Java's truncating division and remainder: 125 gives "2m 5s". A
     * negative input keeps its sign in the parts, so -5 gives "0m -5s".
     */
    private static String formatDuration(long totalSeconds) {
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return minutes + "m " + seconds + "s";
    }

    /**
     * Maps a presence flag to the "OK" or "MISSING" token used in validate's output.
     */
    private static String present(boolean present) {
        return present ? "OK" : "MISSING";
    }
}
