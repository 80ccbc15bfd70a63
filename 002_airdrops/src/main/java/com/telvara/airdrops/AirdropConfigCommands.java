/*
 * Adds an in-game editor for the mod's Forge configuration under the "config" command: a read-only
 * summary, a help page, a paged path listing, generic get/set/reset by dotted path, add/remove for
 * list entries, and one fixed-range command per common setting. The generic commands walk
 * AirdropConfig.SPEC on every call to build a map from dotted path to ConfigValue. A matching
 * entry is found case-insensitively. Raw text is parsed according to the type of the setting's
 * default value, then checked with that path's ValueSpec. Every write goes through save, which
 * applies the change, persists the spec and, for schedule-related settings, resets the automatic
 * timer through AirdropManager.
 */
package com.telvara.airdrops;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.common.ForgeConfigSpec.ValueSpec;

/**
 * Complete in-game configuration editor for the DeadDrop Forge configuration.
 *
 * <p>Every value exposed by {@link AirdropConfig#SPEC} is addressable as
 * {@code deaddrop config get|set|reset <path>}. List settings can also be
 * edited one entry at a time with the dedicated {@code add} and {@code remove}
 * operations instead of replacing the whole list. Changes made through these
 * operations are validated against the setting's {@link ValueSpec} and saved
 * immediately.</p>
 */
final class AirdropConfigCommands {
    /**
     * The class has only static members, so this private constructor prevents instances.
     */
    private AirdropConfigCommands() {
    }

    /**
     * Builds the full tree under "config" each time it is called. Path suggestions are computed
     * inside the lambdas, so they reflect the spec at the moment a player asks for completion
     * rather than when the tree was built. The shortcut commands carry their own argument ranges,
     * which the argument parser enforces before any executor runs.
     */
    static LiteralArgumentBuilder<CommandSourceStack> command() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("config");
        // With no subcommand, "config" runs the same summary as "config show".
        root.executes(AirdropConfigCommands::show);
        root.then(Commands.m_82127_("show").executes(AirdropConfigCommands::show));
        root.then(Commands.m_82127_("help").executes(AirdropConfigCommands::help));
        // Without a page argument the listing starts at page 1. IntegerArgumentType.integer(1)
        // rejects 0 and negative pages during parsing, so paths only has to check the upper bound.
        root.then(Commands.m_82127_("paths")
                .executes(context -> paths(context, 1))
                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                        .executes(context -> paths(context, IntegerArgumentType.getInteger(context, "page")))));
        // StringArgumentType.word() accepts letters, digits and the characters _ - . +, so a
        // dotted path such as schedule.intervalMinutes fits in one argument.
        root.then(Commands.m_82127_("get")
                .then(Commands.m_82129_("path", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(configValues().keySet(), builder))
                        .executes(AirdropConfigCommands::getAny)));
        // The value uses greedyString, so everything after the path is taken as the value,
        // including spaces and the commas that separate list entries.
        root.then(Commands.m_82127_("set")
                .then(Commands.m_82129_("path", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(configValues().keySet(), builder))
                        .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                .executes(AirdropConfigCommands::setAny))));
        root.then(Commands.m_82127_("reset")
                .then(Commands.m_82129_("path", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(configValues().keySet(), builder))
                        .executes(AirdropConfigCommands::resetAny)));
        // Suggestions here cover only settings whose default is a list. The executor still accepts
        // any path and rejects a non-list setting itself.
        root.then(Commands.m_82127_("add")
                .then(Commands.m_82129_("path", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(listConfigValues().keySet(), builder))
                        .then(Commands.m_82129_("entry", StringArgumentType.greedyString())
                                .executes(AirdropConfigCommands::addListEntry))));
        root.then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("path", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(listConfigValues().keySet(), builder))
                        .then(Commands.m_82129_("entry", StringArgumentType.greedyString())
                                .executes(AirdropConfigCommands::removeListEntry))));

        // Shortcut commands for individual settings.
        root.then(booleanSetting("enabled", AirdropConfig.ENABLED, "automatic airdrops", true));
        // A true final argument makes save reset the automatic timer after this value changes. For
        // example, "config interval 0" fails parsing because the range starts at 1.
        root.then(intSetting("interval", AirdropConfig.INTERVAL_MINUTES, 1, 10080, "automatic interval", " minutes", true));
        root.then(intSetting("warning", AirdropConfig.WARNING_SECONDS, 0, 3600, "incoming warning", " seconds", false));
        root.then(intSetting("minimumplayers", AirdropConfig.MINIMUM_PLAYERS, 1, 1000, "minimum online players", "", false));
        // The failed-landing behavior uses fixed choices instead of a number or boolean, so it has
        // its own builder.
        root.then(failedBehaviorSetting());
        root.then(intSetting("retrydelay", AirdropConfig.FAILED_DROP_RETRY_SECONDS, 10, 3600, "failed-landing retry delay", " seconds", false));
        // The minimum and maximum distance commands check each other's current value, so they are
        // built separately rather than with intSetting.
        root.then(minimumDistanceSetting());
        root.then(maximumDistanceSetting());
        root.then(intSetting("attempts", AirdropConfig.SPAWN_ATTEMPTS_PER_PLAYER, 8, 512, "landing attempts per online player", "", false));
        root.then(intSetting("lifetime", AirdropConfig.LIFETIME_MINUTES, 1, 1440, "crate race window", " minutes", false));
        root.then(booleanSetting("cityrace", AirdropConfig.CITY_CHALLENGE_ENABLED, "global city-race spawning", false));
        root.then(booleanSetting("requirecity", AirdropConfig.REQUIRE_CITY_LOCATION, "required city locations", false));
        root.then(booleanSetting("blacklistoceans", AirdropConfig.BLACKLIST_OCEANS, "ocean blacklist", false));
        root.then(booleanSetting("coordinates", AirdropConfig.ANNOUNCE_COORDINATES, "coordinate announcements", false));
        root.then(booleanSetting("hologram", AirdropConfig.SHOW_HOLOGRAM, "floating crate labels", false));
        root.then(booleanSetting("particles", AirdropConfig.SHOW_PARTICLES, "crate particles", false));
        root.then(intSetting("mediumdistance", AirdropConfig.MEDIUM_DISTANCE_THRESHOLD, 16, 30000, "medium reward distance", " blocks", false));
        root.then(intSetting("mediumloot", AirdropConfig.MEDIUM_DISTANCE_LOOT_PERCENT, 100, 1000, "medium reward loot", "%", false));
        root.then(intSetting("fardistance", AirdropConfig.FAR_DISTANCE_THRESHOLD, 16, 30000, "far reward distance", " blocks", false));
        root.then(intSetting("farloot", AirdropConfig.FAR_DISTANCE_LOOT_PERCENT, 100, 1000, "far reward loot", "%", false));
        root.then(booleanSetting("weekendenabled", AirdropConfig.WEEKEND_EVENT_ENABLED, "weekend event", true));
        root.then(booleanSetting("weekendforced", AirdropConfig.WEEKEND_EVENT_FORCE_ACTIVE, "forced weekend event", true));
        root.then(intSetting("weekendmultiplier", AirdropConfig.WEEKEND_EVENT_LOOT_MULTIPLIER, 1, 10, "weekend multiplier", "x", true));
        root.then(booleanSetting("weekendfaster", AirdropConfig.WEEKEND_EVENT_FASTER_DROPS, "faster weekend drops", true));
        root.then(booleanSetting("weekendannouncements", AirdropConfig.WEEKEND_EVENT_ANNOUNCEMENTS, "weekend announcements", false));
        // percentSetting always uses the range 0 to 100 with a "%" suffix and never resets the
        // schedule.
        root.then(percentSetting("basicmedicalchance", AirdropConfig.BASIC_MEDICAL_CHANCE_PERCENT, "basic medical chance"));
        root.then(percentSetting("advancedmedicalchance", AirdropConfig.ADVANCED_MEDICAL_CHANCE_PERCENT, "advanced medical chance"));
        root.then(intSetting("medicalslots", AirdropConfig.MEDICAL_MAXIMUM_SLOTS, 1, 5, "maximum medical slots", "", false));
        root.then(percentSetting("juggernautchance", AirdropConfig.JUGGERNAUT_CHANCE_PERCENT,
                "Juggernaut chance"));
        root.then(intSetting("juggernautdistance", AirdropConfig.JUGGERNAUT_MINIMUM_DISTANCE, 0, 30000,
                "Juggernaut minimum distance", " blocks", false));
        root.then(intSetting("juggernautpieces", AirdropConfig.JUGGERNAUT_PIECES_PER_SUCCESS, 1, 4,
                "Juggernaut pieces per success", "", false));
        root.then(booleanSetting("juggernautignoremultipliers", AirdropConfig.JUGGERNAUT_IGNORE_LOOT_MULTIPLIERS,
                "Juggernaut multiplier protection", false));
        root.then(percentSetting("gunchance", AirdropConfig.GUN_CHANCE_PERCENT, "gun chance"));
        root.then(percentSetting("ammochance", AirdropConfig.AMMO_CHANCE_PERCENT, "ammunition chance"));
        root.then(percentSetting("attachmentchance", AirdropConfig.ATTACHMENT_CHANCE_PERCENT, "attachment chance"));
        root.then(percentSetting("jackpotgunchance", AirdropConfig.JACKPOT_GUN_CHANCE_PERCENT, "jackpot gun chance"));
        root.then(percentSetting("trinketchance", AirdropConfig.TRINKET_CHANCE_PERCENT, "trinket chance"));
        root.then(percentSetting("rationchance", AirdropConfig.RATION_CHANCE_PERCENT, "military ration chance"));
        root.then(percentSetting("goldenapplechance", AirdropConfig.GOLDEN_APPLE_CHANCE_PERCENT, "golden apple chance"));
        root.then(percentSetting("goldenapplecachechance", AirdropConfig.GOLDEN_APPLE_CACHE_CHANCE_PERCENT, "Golden Apple Cache chance"));
        root.then(percentSetting("explosiveschance", AirdropConfig.EXPLOSIVES_CHANCE_PERCENT, "explosives chance"));
        root.then(percentSetting("armygearchance", AirdropConfig.ARMY_GEAR_CHANCE_PERCENT, "Army gear chance"));
        root.then(percentSetting("gasmaskchance", AirdropConfig.GAS_MASK_CHANCE_PERCENT, "gas-mask chance"));
        root.then(percentSetting("militarygearchance", AirdropConfig.MILITARY_ARMOR_CHANCE_PERCENT, "Military gear chance"));
        root.then(percentSetting("repairchance", AirdropConfig.REPAIR_CHANCE_PERCENT, "repair-supply chance"));
        root.then(percentSetting("survivalchance", AirdropConfig.SURVIVAL_CHANCE_PERCENT, "survival-equipment chance"));
        root.then(percentSetting("buildingchance", AirdropConfig.BUILDING_CHANCE_PERCENT, "building-material chance"));
        root.then(percentSetting("enchantedapplechance", AirdropConfig.ENCHANTED_GOLDEN_APPLE_CHANCE_PERCENT, "enchanted golden apple chance"));
        root.then(percentSetting("moldchance", AirdropConfig.FIFTY_BMG_MOLD_CHANCE_PERCENT, ".50 BMG casing mold chance"));
        return root;
    }

    /**
     * Each message is built inside a lambda, so the config values are read when the message is
     * produced. The failure field shows AirdropManager.failedDropBehavior() rather than the raw
     * FAILED_DROP_BEHAVIOR string. The race range pairs MINIMUM_DISTANCE_FROM_ANY_PLAYER with
     * CITY_CHALLENGE_MAXIMUM_DISTANCE, which are the two values the distance commands compare.
     * Always returns 1.
     */
    private static int show(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.m_288197_(() -> Component.m_237113_("DeadDrop live configuration")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        source.m_288197_(() -> Component.m_237113_("Schedule: " + onOff(AirdropConfig.ENABLED.get())
                + " | every " + AirdropConfig.INTERVAL_MINUTES.get() + "m | warning "
                + AirdropConfig.WARNING_SECONDS.get() + "s | minimum players "
                + AirdropConfig.MINIMUM_PLAYERS.get() + " | failure "
                + AirdropManager.failedDropBehavior() + "/" + AirdropConfig.FAILED_DROP_RETRY_SECONDS.get() + "s"), false);
        source.m_288197_(() -> Component.m_237113_("Race: "
                + AirdropConfig.MINIMUM_DISTANCE_FROM_ANY_PLAYER.get() + "-"
                + AirdropConfig.CITY_CHALLENGE_MAXIMUM_DISTANCE.get() + " blocks | "
                + AirdropConfig.LIFETIME_MINUTES.get() + "m lifetime | attempts "
                + AirdropConfig.SPAWN_ATTEMPTS_PER_PLAYER.get() + " | city required "
                + onOff(AirdropConfig.REQUIRE_CITY_LOCATION.get())), false);
        source.m_288197_(() -> Component.m_237113_("Rewards: medium "
                + AirdropConfig.MEDIUM_DISTANCE_THRESHOLD.get() + "/"
                + AirdropConfig.MEDIUM_DISTANCE_LOOT_PERCENT.get() + "% | far "
                + AirdropConfig.FAR_DISTANCE_THRESHOLD.get() + "/"
                + AirdropConfig.FAR_DISTANCE_LOOT_PERCENT.get() + "%"), false);
        source.m_288197_(() -> Component.m_237113_("Weekend: "
                + onOff(AirdropConfig.WEEKEND_EVENT_ENABLED.get()) + " | forced "
                + onOff(AirdropConfig.WEEKEND_EVENT_FORCE_ACTIVE.get()) + " | "
                + AirdropConfig.WEEKEND_EVENT_LOOT_MULTIPLIER.get() + "x loot | faster drops "
                + onOff(AirdropConfig.WEEKEND_EVENT_FASTER_DROPS.get())), false);
        source.m_288197_(() -> Component.m_237113_("Medical: basic "
                + AirdropConfig.BASIC_MEDICAL_CHANCE_PERCENT.get() + "% | advanced "
                + AirdropConfig.ADVANCED_MEDICAL_CHANCE_PERCENT.get() + "% | maximum slots "
                + AirdropConfig.MEDICAL_MAXIMUM_SLOTS.get()), false);
        source.m_288197_(() -> Component.m_237113_("Juggernaut: " + AirdropConfig.JUGGERNAUT_CHANCE_PERCENT.get()
                + "% | minimum " + AirdropConfig.JUGGERNAUT_MINIMUM_DISTANCE.get() + " blocks | pieces "
                + AirdropConfig.JUGGERNAUT_PIECES_PER_SUCCESS.get() + " | protected from multipliers "
                + onOff(AirdropConfig.JUGGERNAUT_IGNORE_LOOT_MULTIPLIERS.get())), false);
        source.m_288197_(() -> Component.m_237113_("Use /deaddrop config help to see editable settings.")
                .m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }

    /**
     * Prints fixed text only and always returns 1. The shortcut names listed here must be kept in
     * step with the names registered in command() by hand.
     */
    private static int help(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.m_288197_(() -> Component.m_237113_("DeadDrop configuration commands")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        source.m_288197_(() -> Component.m_237113_("Full editor: paths [page] | get <path> | set <path> <value> | reset <path>"), false);
        source.m_288197_(() -> Component.m_237113_("List editor: add <path> <entry> | remove <path> <entry>"), false);
        source.m_288197_(() -> Component.m_237113_("Example: /deaddrop config set schedule.intervalMinutes 45")
                .m_130940_(ChatFormatting.YELLOW), false);
        source.m_288197_(() -> Component.m_237113_("Shortcuts — Schedule: enabled, interval, warning, minimumplayers, failedbehavior, retrydelay"), false);
        source.m_288197_(() -> Component.m_237113_("Race: minimumdistance, maximumdistance, attempts, lifetime, cityrace, requirecity, blacklistoceans"), false);
        source.m_288197_(() -> Component.m_237113_("Display: coordinates, hologram, particles"), false);
        source.m_288197_(() -> Component.m_237113_("Rewards: mediumdistance, mediumloot, fardistance, farloot"), false);
        source.m_288197_(() -> Component.m_237113_("Weekend: weekendenabled, weekendforced, weekendmultiplier, weekendfaster, weekendannouncements"), false);
        source.m_288197_(() -> Component.m_237113_("Medical: basicmedicalchance, advancedmedicalchance, medicalslots"), false);
        source.m_288197_(() -> Component.m_237113_("Juggernaut: juggernautchance, juggernautdistance, juggernautpieces, juggernautignoremultipliers"), false);
        source.m_288197_(() -> Component.m_237113_("Loot chances: gunchance, ammochance, attachmentchance, jackpotgunchance, trinketchance,"), false);
        source.m_288197_(() -> Component.m_237113_("rationchance, goldenapplechance, goldenapplecachechance, explosiveschance, armygearchance,"), false);
        source.m_288197_(() -> Component.m_237113_("gasmaskchance, militarygearchance, repairchance, survivalchance, buildingchance,"), false);
        source.m_288197_(() -> Component.m_237113_("enchantedapplechance, moldchance"), false);
        source.m_288197_(() -> Component.m_237113_("Shortcut example: /deaddrop config interval 45")
                .m_130940_(ChatFormatting.YELLOW), false);
        source.m_288197_(() -> Component.m_237113_("Booleans use true/false. Lists passed to set use commas. Changes save immediately.")
                .m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Pages are 12 paths long, in spec order. The page count is rounded up, so 30 paths give (30 +
     * 11) / 12 = 3 pages, and page 3 shows indices 24 to 29. An empty spec still reports one page,
     * which then lists no rows.
     */
    private static int paths(CommandContext<CommandSourceStack> context, int requestedPage) {
        List<String> paths = new ArrayList<>(configValues().keySet());
        int pageSize = 12;
        int pageCount = Math.max(1, (paths.size() + pageSize - 1) / pageSize);
        // A page past the end reports how many pages exist and returns 0. Pages below 1 are
        // already refused by the argument parser.
        if (requestedPage > pageCount) {
            context.getSource().m_81352_(Component.m_237113_("There are only " + pageCount + " DeadDrop configuration pages."));
            return 0;
        }
        int start = (requestedPage - 1) * pageSize;
        int end = Math.min(paths.size(), start + pageSize);
        context.getSource().m_288197_(() -> Component.m_237113_("DeadDrop configuration paths — page "
                + requestedPage + "/" + pageCount).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        for (int index = start; index < end; index++) {
            String path = paths.get(index);
            // The setting is looked up by its key in a freshly built map, which comes from the
            // same spec walk as the list built above.
            ConfigValue<?> setting = configValues().get(path);
            context.getSource().m_288197_(() -> Component.m_237113_(path + " = " + displayValue(setting.get())), false);
        }
        // The hint is capped at pageCount, so on the last page it names that same page again.
        context.getSource().m_288197_(() -> Component.m_237113_("Use /deaddrop config paths "
                + Math.min(pageCount, requestedPage + 1) + " for the next page.")
                .m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * The path is matched case-insensitively, but the reply uses the spec's own spelling. List
     * values are shown as an entry count, followed by each entry on its own line.
     */
    private static int getAny(CommandContext<CommandSourceStack> context) {
        String requestedPath = StringArgumentType.getString(context, "path");
        ConfigEntry entry = findConfigEntry(requestedPath);
        if (entry == null) {
            return unknownPath(context, requestedPath);
        }
        Object currentValue = entry.setting().get();
        Object defaultValue = entry.setting().getDefault();
        context.getSource().m_288197_(() -> Component.m_237113_(entry.path() + " = "
                + displayValue(currentValue)).m_130940_(ChatFormatting.GOLD), false);
        context.getSource().m_288197_(() -> Component.m_237113_("Default: " + displayValue(defaultValue))
                .m_130940_(ChatFormatting.GRAY), false);
        // Entries are numbered from 1 for display only. The remove command matches entry text, not
        // these numbers.
        if (currentValue instanceof List<?> values) {
            for (int index = 0; index < values.size(); index++) {
                int displayedIndex = index + 1;
                Object value = values.get(index);
                context.getSource().m_288197_(() -> Component.m_237113_(displayedIndex + ". " + value), false);
            }
        }
        return 1;
    }

    /**
     * Steps: parse the trimmed text by the default's type, check the result with the path's
     * ValueSpec, then save. A parse failure reports the parser's message and returns 0. A value of
     * the right type that fails the spec, such as an integer out of range, gets the generic
     * invalid message instead.
     */
    private static int setAny(CommandContext<CommandSourceStack> context) {
        String requestedPath = StringArgumentType.getString(context, "path");
        String rawValue = StringArgumentType.getString(context, "value").trim();
        ConfigEntry entry = findConfigEntry(requestedPath);
        if (entry == null) {
            return unknownPath(context, requestedPath);
        }
        Object parsedValue;
        try {
            // The parser is chosen by the default value's type, not the current value's. This
            // means the accepted format does not depend on what was last stored.
            parsedValue = parseValue(entry.setting().getDefault(), rawValue);
        } catch (IllegalArgumentException exception) {
            context.getSource().m_81352_(Component.m_237113_(exception.getMessage()));
            return 0;
        }
        ValueSpec valueSpec = valueSpec(entry.setting());
        // A path without a ValueSpec is treated as invalid, so set refuses to write it.
        if (valueSpec != null && valueSpec.test(parsedValue)) {
            // Only the paths listed in resetsSchedule cause the automatic timer to restart after
            // the write.
            return save(context, entry.path(), displayValue(parsedValue), resetsSchedule(entry.path()),
                    () -> setUntyped(entry.setting(), parsedValue));
        }
        context.getSource().m_81352_(Component.m_237113_("That value is not valid for " + entry.path()
                + ". Use /deaddrop config get " + entry.path() + " to see its current and default values."));
        return 0;
    }

    /**
     * The default is written without a ValueSpec check. Because the success text is suffixed with
     * "(default)", a list default reads as, for example, "3 entries (default)".
     */
    private static int resetAny(CommandContext<CommandSourceStack> context) {
        String requestedPath = StringArgumentType.getString(context, "path");
        ConfigEntry entry = findConfigEntry(requestedPath);
        if (entry == null) {
            return unknownPath(context, requestedPath);
        }
        Object defaultValue = entry.setting().getDefault();
        return save(context, entry.path(), displayValue(defaultValue) + " (default)", resetsSchedule(entry.path()),
                () -> setUntyped(entry.setting(), defaultValue));
    }

    /**
     * The current value, not the default, must be a list. The new text is trimmed and has one pair
     * of surrounding quotes removed. Blank text and an entry already present are refused. For
     * example, with current ["a", "b"], adding c validates ["a", "b", "c"] against the spec and
     * saves "3 entries". List edits never reset the schedule.
     */
    private static int addListEntry(CommandContext<CommandSourceStack> context) {
        String requestedPath = StringArgumentType.getString(context, "path");
        String newEntry = stripQuotes(StringArgumentType.getString(context, "entry").trim());
        ConfigEntry entry = findConfigEntry(requestedPath);
        if (entry == null) {
            return unknownPath(context, requestedPath);
        }
        if (!(entry.setting().get() instanceof List<?> currentValues)) {
            context.getSource().m_81352_(Component.m_237113_(entry.path() + " is not a list setting."));
            return 0;
        }
        if (newEntry.isBlank()) {
            context.getSource().m_81352_(Component.m_237113_("The new list entry cannot be empty."));
            return 0;
        }
        // The list is copied so the stored list stays untouched until the spec has accepted the
        // changed version.
        List<Object> updatedValues = new ArrayList<>(currentValues);
        // contains uses equals, so matching is exact and case-sensitive against the stored
        // entries.
        if (updatedValues.contains(newEntry)) {
            context.getSource().m_81352_(Component.m_237113_("That entry is already in " + entry.path() + "."));
            return 0;
        }
        updatedValues.add(newEntry);
        ValueSpec valueSpec = valueSpec(entry.setting());
        // The whole updated list is tested, so the spec's per-element rule decides whether the new
        // entry's format is accepted.
        if (valueSpec == null || !valueSpec.test(updatedValues)) {
            context.getSource().m_81352_(Component.m_237113_("That entry has the wrong format for "
                    + entry.path() + "."));
            return 0;
        }
        return save(context, entry.path(), updatedValues.size() + " entries", false,
                () -> setUntyped(entry.setting(), updatedValues));
    }

    /**
     * Mirrors addListEntry: the same path lookup, list check and quote stripping, but the text
     * must equal an existing entry exactly.
     */
    private static int removeListEntry(CommandContext<CommandSourceStack> context) {
        String requestedPath = StringArgumentType.getString(context, "path");
        String removedEntry = stripQuotes(StringArgumentType.getString(context, "entry").trim());
        ConfigEntry entry = findConfigEntry(requestedPath);
        if (entry == null) {
            return unknownPath(context, requestedPath);
        }
        if (!(entry.setting().get() instanceof List<?> currentValues)) {
            context.getSource().m_81352_(Component.m_237113_(entry.path() + " is not a list setting."));
            return 0;
        }
        List<Object> updatedValues = new ArrayList<>(currentValues);
        // Because removedEntry is a String, this calls List.remove(Object), which drops only the
        // first equal entry and reports whether one was found.
        if (!updatedValues.remove(removedEntry)) {
            context.getSource().m_81352_(Component.m_237113_("That entry was not found in " + entry.path() + "."));
            return 0;
        }
        ValueSpec valueSpec = valueSpec(entry.setting());
        // The shortened list is re-tested as a whole. If the spec rejects it, or no spec exists,
        // nothing is saved.
        if (valueSpec == null || !valueSpec.test(updatedValues)) {
            context.getSource().m_81352_(Component.m_237113_("That entry cannot be removed because this setting would become invalid."));
            return 0;
        }
        return save(context, entry.path(), updatedValues.size() + " entries", false,
                () -> setUntyped(entry.setting(), updatedValues));
    }

    /**
     * Shared reply for every generic command given a path that findConfigEntry cannot match;
     * always returns 0.
     */
    private static int unknownPath(CommandContext<CommandSourceStack> context, String requestedPath) {
        context.getSource().m_81352_(Component.m_237113_("Unknown DeadDrop setting '" + requestedPath
                + "'. Use /deaddrop config paths to list every setting."));
        return 0;
    }

    /**
     * This is a linear scan over the freshly built map using equalsIgnoreCase, so
     * "SCHEDULE.INTERVALMINUTES" finds schedule.intervalMinutes. The returned entry carries the
     * spec's spelling. If two keys differed only by case, the first one in spec order would win.
     * Returns null when nothing matches.
     */
    private static ConfigEntry findConfigEntry(String requestedPath) {
        for (Map.Entry<String, ConfigValue<?>> entry : configValues().entrySet()) {
            if (entry.getKey().equalsIgnoreCase(requestedPath)) {
                return new ConfigEntry(entry.getKey(), entry.getValue());
            }
        }
        return null;
    }

    /**
     * Nothing is cached: every call walks the whole spec again. LinkedHashMap keeps the spec's
     * iteration order, which the path listing and suggestions then follow.
     */
    private static Map<String, ConfigValue<?>> configValues() {
        Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        collectConfigValues("", AirdropConfig.SPEC.getValues(), values);
        return values;
    }

    /**
     * A setting counts as a list when its default value is a List, whatever its current value is.
     */
    private static Map<String, ConfigValue<?>> listConfigValues() {
        Map<String, ConfigValue<?>> lists = new LinkedHashMap<>();
        configValues().forEach((path, value) -> {
            if (value.getDefault() instanceof List<?>) {
                lists.put(path, value);
            }
        });
        return lists;
    }

    /**
     * Walks nested config sections depth-first, joining keys with dots. For example, section
     * "schedule" holding key "intervalMinutes" yields "schedule.intervalMinutes". At the top level
     * the prefix is empty, so no leading dot appears. Map values that are neither a ConfigValue
     * nor a nested config are skipped.
     */
    @SuppressWarnings("unchecked")
    private static void collectConfigValues(String prefix, UnmodifiableConfig config,
                                            Map<String, ConfigValue<?>> destination) {
        for (Map.Entry<String, Object> entry : config.valueMap().entrySet()) {
            String path = prefix.isEmpty() ? entry.getKey() : prefix + "." + entry.getKey();
            if (entry.getValue() instanceof ConfigValue<?> value) {
                destination.put(path, value);
            } else if (entry.getValue() instanceof UnmodifiableConfig child) {
                collectConfigValues(path, child, destination);
            }
        }
    }

    /**
     * Finds the spec entry at the same key path as the setting in SPEC's spec tree. Returns null
     * when nothing there is a ValueSpec, and callers treat that as invalid.
     */
    private static ValueSpec valueSpec(ConfigValue<?> setting) {
        Object rawSpec = AirdropConfig.SPEC.getSpec().getRaw(setting.getPath());
        return rawSpec instanceof ValueSpec valueSpec ? valueSpec : null;
    }

    /**
     * The default's type picks the parser, and the checks run in order: Boolean, Integer, Long,
     * floating point, List, String. Booleans also accept on/off in any case, so "yes" fails.
     * Numbers that do not parse, including overflow such as 3000000000 for an Integer, become an
     * IllegalArgumentException carrying a message for the player. Any other default type cannot be
     * edited here.
     */
    private static Object parseValue(Object defaultValue, String rawValue) {
        if (defaultValue instanceof Boolean) {
            if (rawValue.equalsIgnoreCase("true") || rawValue.equalsIgnoreCase("on")) {
                return true;
            }
            if (rawValue.equalsIgnoreCase("false") || rawValue.equalsIgnoreCase("off")) {
                return false;
            }
            throw new IllegalArgumentException("Use true or false for this setting.");
        }
        if (defaultValue instanceof Integer) {
            try {
                return Integer.parseInt(rawValue);
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException("Use a whole number for this setting.");
            }
        }
        if (defaultValue instanceof Long) {
            try {
                return Long.parseLong(rawValue);
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException("Use a whole number for this setting.");
            }
        }
        // Float and Double defaults are both parsed with Double.parseDouble.
        if (defaultValue instanceof Double || defaultValue instanceof Float) {
            try {
                return Double.parseDouble(rawValue);
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException("Use a number for this setting.");
            }
        }
        // List text is split on commas, and each part is trimmed and unquoted, with blank parts
        // dropped. For example, ` "a", b,, c ` becomes [a, b, c], and an empty value becomes an
        // empty list. Elements are always Strings.
        if (defaultValue instanceof List<?>) {
            List<String> values = new ArrayList<>();
            for (String value : rawValue.split(",")) {
                String cleaned = stripQuotes(value.trim());
                if (!cleaned.isBlank()) {
                    values.add(cleaned);
                }
            }
            return values;
        }
        if (defaultValue instanceof String) {
            return stripQuotes(rawValue);
        }
        throw new IllegalArgumentException("This setting type cannot be changed in-game.");
    }

    /**
     * The unchecked cast removes the setting's type parameter. The only things keeping the stored
     * object the right type are the earlier parseValue and ValueSpec checks, or the fact that the
     * value is the setting's own default.
     */
    @SuppressWarnings("unchecked")
    private static void setUntyped(ConfigValue<?> setting, Object value) {
        ((ConfigValue<Object>) setting).set(value);
    }

    /**
     * The comparison is lower-case, so it matches the path whatever its case. When true, save
     * resets the automatic timer after persisting.
     */
    private static boolean resetsSchedule(String path) {
        String normalized = path.toLowerCase(Locale.ROOT);
        return normalized.equals("schedule.enabled")
                || normalized.equals("schedule.intervalminutes")
                || normalized.equals("weekendevent.enabled")
                || normalized.equals("weekendevent.forceactive")
                || normalized.equals("weekendevent.lootmultiplier")
                || normalized.equals("weekendevent.fasterautomaticdrops");
    }

    /**
     * Lists are shown as a count instead of their contents, and a null value prints as "null"
     * through String.valueOf.
     */
    private static String displayValue(Object value) {
        if (value instanceof List<?> values) {
            return values.size() + " entries";
        }
        return String.valueOf(value);
    }

    /**
     * Removes one matching pair of double or single quotes from both ends only. A lone quote
     * character, mismatched quotes such as "a', and quotes in the middle are left unchanged.
     * Nested quotes lose only their outer layer.
     */
    private static String stripQuotes(String value) {
        if (value.length() >= 2 && ((value.startsWith("\"") && value.endsWith("\""))
                || (value.startsWith("'") && value.endsWith("'")))) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Pairs the spec's own spelling of a path with its setting, so replies never echo the player's
     * casing.
     */
    private record ConfigEntry(String path, ConfigValue<?> setting) {
    }

    /**
     * The new value is refused if it exceeds the current CITY_CHALLENGE_MAXIMUM_DISTANCE. For
     * example, with a maximum of 2000, "minimumdistance 2500" returns 0 and writes nothing. The 16
     * to 30000 range is enforced by the argument parser first.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> minimumDistanceSetting() {
        return Commands.m_82127_("minimumdistance")
                .then(Commands.m_82129_("value", IntegerArgumentType.integer(16, 30000))
                        .executes(context -> {
                            int value = IntegerArgumentType.getInteger(context, "value");
                            int maximum = AirdropConfig.CITY_CHALLENGE_MAXIMUM_DISTANCE.get();
                            if (value > maximum) {
                                context.getSource().m_81352_(Component.m_237113_(
                                        "Minimum distance cannot be greater than the current maximum of "
                                                + maximum + " blocks."));
                                return 0;
                            }
                            // Both minimum settings are set inside one Runnable, so a single
                            // SPEC.save persists them together. Any exception while setting or
                            // saving is reported once.
                            return save(context, "minimum race distance", value + " blocks", false, () -> {
                                AirdropConfig.CITY_CHALLENGE_MINIMUM_DISTANCE.set(value);
                                AirdropConfig.MINIMUM_DISTANCE_FROM_ANY_PLAYER.set(value);
                            });
                        }));
    }

    /**
     * The new maximum is compared against MINIMUM_DISTANCE_FROM_ANY_PLAYER. That is one of the two
     * values minimumdistance writes, so the two commands keep the pair ordered.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> maximumDistanceSetting() {
        return Commands.m_82127_("maximumdistance")
                .then(Commands.m_82129_("value", IntegerArgumentType.integer(16, 30000))
                        .executes(context -> {
                            int value = IntegerArgumentType.getInteger(context, "value");
                            int minimum = AirdropConfig.MINIMUM_DISTANCE_FROM_ANY_PLAYER.get();
                            if (value < minimum) {
                                context.getSource().m_81352_(Component.m_237113_(
                                        "Maximum distance cannot be less than the current minimum of "
                                                + minimum + " blocks."));
                                return 0;
                            }
                            return save(context, "maximum race distance", value + " blocks", false,
                                    () -> AirdropConfig.CITY_CHALLENGE_MAXIMUM_DISTANCE.set(value));
                        }));
    }

    /**
     * Only the two exact strings "retry" and "destroyed" can be chosen here. Each is a separate
     * fixed subcommand and neither resets the schedule.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> failedBehaviorSetting() {
        return Commands.m_82127_("failedbehavior")
                .then(Commands.m_82127_("retry")
                        .executes(context -> save(context, "failed-landing behavior", "retry", false,
                                () -> AirdropConfig.FAILED_DROP_BEHAVIOR.set("retry"))))
                .then(Commands.m_82127_("destroyed")
                        .executes(context -> save(context, "failed-landing behavior", "destroyed", false,
                                () -> AirdropConfig.FAILED_DROP_BEHAVIOR.set("destroyed"))));
    }

    /**
     * Shorthand for intSetting with a 0 to 100 range, a "%" suffix and no schedule reset.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> percentSetting(
            String commandName, ConfigValue<Integer> setting, String displayName) {
        return intSetting(commandName, setting, 0, 100, displayName, "%", false);
    }

    /**
     * The argument parser enforces minimum and maximum before the executor runs. The parsed value
     * is captured by the Runnable handed to save. The confirmation joins the value and suffix
     * directly, so 45 with " minutes" shows as "45 minutes".
     */
    private static LiteralArgumentBuilder<CommandSourceStack> intSetting(
            String commandName, ConfigValue<Integer> setting, int minimum, int maximum,
            String displayName, String suffix, boolean resetSchedule) {
        return Commands.m_82127_(commandName)
                .then(Commands.m_82129_("value", IntegerArgumentType.integer(minimum, maximum))
                        .executes(context -> {
                            int value = IntegerArgumentType.getInteger(context, "value");
                            return save(context, displayName, value + suffix, resetSchedule,
                                    () -> setting.set(value));
                        }));
    }

    /**
     * BoolArgumentType accepts only true or false here, unlike the generic set command, which also
     * takes on and off. The confirmation shows ON or OFF.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> booleanSetting(
            String commandName, ConfigValue<Boolean> setting, String displayName,
            boolean resetSchedule) {
        return Commands.m_82127_(commandName)
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                        .executes(context -> {
                            boolean value = BoolArgumentType.getBool(context, "value");
                            return save(context, displayName, onOff(value), resetSchedule,
                                    () -> setting.set(value));
                        }));
    }

    /**
     * Runs the change first, then writes the spec to disk, then optionally resets AirdropManager's
     * schedule for the server. A RuntimeException from any of these steps is logged with the
     * display name, reported to the player, and returns 0. Settings already changed in memory by
     * the Runnable stay changed in that case. On success the confirmation adds "(automatic timer
     * reset)" when a reset ran, and the method returns 1.
     */
    private static int save(CommandContext<CommandSourceStack> context, String displayName,
                            String displayValue, boolean resetSchedule, Runnable change) {
        try {
            change.run();
            AirdropConfig.SPEC.save();
            if (resetSchedule) {
                AirdropManager.resetSchedule(context.getSource().m_81377_());
            }
        } catch (RuntimeException exception) {
            DeceasedAirdropsMod.LOGGER.error("Could not save DeadDrop setting {}", displayName, exception);
            context.getSource().m_81352_(Component.m_237113_("Could not save that DeadDrop setting. "
                    + "Check the server log."));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237113_("DeadDrop setting saved: " + displayName
                + " = " + displayValue + (resetSchedule ? " (automatic timer reset)" : ""))
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Shared formatting for boolean values in the summary and in confirmations.
     */
    private static String onOff(boolean enabled) {
        return enabled ? "ON" : "OFF";
    }
}
