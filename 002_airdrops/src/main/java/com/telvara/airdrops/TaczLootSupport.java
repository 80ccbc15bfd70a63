/*
 * Reaches the TaCZ gun mod only through reflection and class names. It reads the gun, ammo and
 * attachment indexes from TaCZ's static API afresh on every call, turns them into small records,
 * and builds item stacks through TaCZ's builder classes. Random gun picks go through
 * GunRarity.randomGun, which calls back into gunDefinitions and ammoDefinitions for its weighting.
 * Configured picks choose evenly among the listed ids. Every reflective failure becomes an empty
 * result, and only the first failure across the class is logged.
 */
package com.telvara.airdrops;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

final class TaczLootSupport {
    private static final String API_CLASS = "com.tacz.guns.api.TimelessAPI";
    private static final String GUN_BUILDER_CLASS = "com.tacz.guns.api.item.builder.GunItemBuilder";
    private static final String AMMO_BUILDER_CLASS = "com.tacz.guns.api.item.builder.AmmoItemBuilder";
    private static final String ATTACHMENT_BUILDER_CLASS = "com.tacz.guns.api.item.builder.AttachmentItemBuilder";

    /**
     * A gun id paired with the ammo id read from its TaCZ data. Guns without a readable ammo id
     * never become definitions.
     */
    record GunDefinition(ResourceLocation id, ResourceLocation ammoId) {}

    /**
     * stackSize is at least 1, and 64 when TaCZ reports no number.
     */
    record AmmoDefinition(ResourceLocation id, int stackSize) {}

    /**
     * Keeps the chosen gun's ammo id next to its built stack.
     */
    record GunDrop(ResourceLocation id, ItemStack stack, ResourceLocation ammoId) {}

    /**
     * Set by the first logged failure and never reset, which silences every later failure log.
     */
    private static boolean loggedFailure;

    private TaczLootSupport() {
    }

    /**
     * Passing false loads the class without running its static initializers, so this only tests
     * whether the class is present.
     */
    static boolean isAvailable() {
        try {
            Class.forName(API_CLASS, false, TaczLootSupport.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Each count re-reads the TaCZ index; nothing is cached.
     */
    static int gunCount() {
        return guns().size();
    }

    /**
     * Returns an unmodifiable copy of a freshly built list.
     */
    static List<GunDefinition> gunDefinitions() {
        return List.copyOf(guns());
    }

    static int ammoCount() {
        return ammos().size();
    }

    static List<AmmoDefinition> ammoDefinitions() {
        return List.copyOf(ammos());
    }

    static int attachmentCount() {
        return attachmentIds().size();
    }

    /**
     * Counts config entries that name a known gun, one per entry, so duplicates count again. With
     * a:x present, the entries a:x, a:x and a:none give 2.
     */
    static int configuredGunCount(List<? extends String> configuredGunIds) {
        List<GunDefinition> guns = guns();
        int count = 0;
        for (String configuredGunId : configuredGunIds) {
            ResourceLocation gunId = ResourceLocation.m_135820_(configuredGunId);
            if (gunId != null && guns.stream().anyMatch(gun -> gun.id().equals(gunId))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Shorthand for a pick with no excluded guns.
     */
    static Optional<GunDrop> randomGun(RandomSource random) {
        return randomGun(random, Set.of());
    }

    /**
     * Chooses by rarity weight, then builds the stack. If building fails or the filter rejects the
     * stack, the result is empty and no other gun is tried.
     */
    static Optional<GunDrop> randomGun(RandomSource random, Set<ResourceLocation> excludedGunIds) {
        Optional<GunDefinition> selected = GunRarity.randomGun(random, excludedGunIds);
        if (selected.isEmpty()) {
            return Optional.empty();
        }

        GunDefinition definition = selected.get();
        return buildGun(definition.id())
                .filter(stack -> !stack.m_41619_())
                .map(stack -> new GunDrop(definition.id(), stack, definition.ammoId()));
    }

    static Optional<GunDrop> randomConfiguredGun(RandomSource random, List<? extends String> configuredGunIds) {
        return randomConfiguredGun(random, configuredGunIds, Set.of());
    }

    static Optional<GunDrop> randomConfiguredGun(
            RandomSource random,
            List<? extends String> configuredGunIds,
            Set<ResourceLocation> excludedGunIds
    ) {
        List<GunDefinition> candidates = new ArrayList<>();
        List<GunDefinition> guns = guns();
        // Each entry adds at most the first matching gun that is not excluded, and a repeated
        // entry adds the gun again.
        for (String configuredGunId : configuredGunIds) {
            ResourceLocation gunId = ResourceLocation.m_135820_(configuredGunId);
            if (gunId == null) {
                continue;
            }

            guns.stream()
                    .filter(gun -> gun.id().equals(gunId) && !excludedGunIds.contains(gun.id()))
                    .findFirst()
                    .ifPresent(candidates::add);
        }

        if (candidates.isEmpty()) {
            return Optional.empty();
        }

        // This draw ignores rarity weights and gives every candidate entry one slot. With entries
        // a:x, a:x and a:y, gun x holds two of the three slots.
        GunDefinition definition = candidates.get(random.m_188503_(candidates.size()));
        return buildGun(definition.id())
                .filter(stack -> !stack.m_41619_())
                .map(stack -> new GunDrop(definition.id(), stack, definition.ammoId()));
    }

    static Optional<ItemStack> randomAttachment(RandomSource random) {
        List<ResourceLocation> attachments = attachmentIds();
        if (attachments.isEmpty()) {
            return Optional.empty();
        }
        // Attachments are drawn by index over every indexed id, with no weighting.
        return buildAttachment(attachments.get(random.m_188503_(attachments.size())));
    }

    static Optional<AmmoDefinition> randomAmmo(RandomSource random) {
        List<AmmoDefinition> ammos = ammos();
        if (ammos.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(ammos.get(random.m_188503_(ammos.size())));
    }

    /**
     * Linear search over a freshly read ammo list that returns the first definition with the id.
     */
    static Optional<AmmoDefinition> ammo(ResourceLocation ammoId) {
        for (AmmoDefinition definition : ammos()) {
            if (definition.id().equals(ammoId)) {
                return Optional.of(definition);
            }
        }
        return Optional.empty();
    }

    /**
     * Runs the TaCZ ammo builder in the order create, setId, setCount, build, looking up the class
     * and each method on every call.
     */
    static Optional<ItemStack> buildAmmo(ResourceLocation ammoId, int count) {
        try {
            Class<?> builderClass = Class.forName(AMMO_BUILDER_CLASS);
            Object builder = builderClass.getMethod("create").invoke(null);
            builderClass.getMethod("setId", ResourceLocation.class).invoke(builder, ammoId);
            // Counts below 1 are raised to 1, so 0 or -5 builds a stack of one.
            builderClass.getMethod("setCount", int.class).invoke(builder, Math.max(1, count));
            Object stack = builderClass.getMethod("build").invoke(builder);
            // Any build result that is not an ItemStack, null included, gives empty.
            return stack instanceof ItemStack itemStack
                    ? Optional.of(itemStack)
                    : Optional.empty();
        } catch (ReflectiveOperationException | LinkageError exception) {
            logFailure("Could not create TaCZ ammo " + ammoId, exception);
            return Optional.empty();
        }
    }

    /**
     * Same builder sequence as for ammo, without a count.
     */
    private static Optional<ItemStack> buildGun(ResourceLocation gunId) {
        try {
            Class<?> builderClass = Class.forName(GUN_BUILDER_CLASS);
            Object builder = builderClass.getMethod("create").invoke(null);
            builderClass.getMethod("setId", ResourceLocation.class).invoke(builder, gunId);
            Object stack = builderClass.getMethod("build").invoke(builder);
            return stack instanceof ItemStack itemStack
                    ? Optional.of(itemStack)
                    : Optional.empty();
        } catch (ReflectiveOperationException | LinkageError exception) {
            logFailure("Could not create TaCZ gun " + gunId, exception);
            return Optional.empty();
        }
    }

    private static Optional<ItemStack> buildAttachment(ResourceLocation attachmentId) {
        try {
            Class<?> builderClass = Class.forName(ATTACHMENT_BUILDER_CLASS);
            Object builder = builderClass.getMethod("create").invoke(null);
            builderClass.getMethod("setId", ResourceLocation.class).invoke(builder, attachmentId);
            Object stack = builderClass.getMethod("build").invoke(builder);
            return stack instanceof ItemStack itemStack ? Optional.of(itemStack) : Optional.empty();
        } catch (ReflectiveOperationException | LinkageError exception) {
            logFailure("Could not create TaCZ attachment " + attachmentId, exception);
            return Optional.empty();
        }
    }

    /**
     * Entries whose key is not a ResourceLocation, or whose value is null, are skipped.
     */
    private static List<GunDefinition> guns() {
        List<GunDefinition> definitions = new ArrayList<>();
        for (Map.Entry<?, ?> entry : apiEntries("getAllCommonGunIndex")) {
            if (!(entry.getKey() instanceof ResourceLocation gunId) || entry.getValue() == null) {
                continue;
            }
            try {
                // getGunData and getAmmoId are looked up on each entry's runtime class. A failure
                // for one gun is logged at most once and skips only that gun, and the loop goes on
                // with the rest.
                Object gunData = entry.getValue().getClass().getMethod("getGunData").invoke(entry.getValue());
                Object ammoId = gunData.getClass().getMethod("getAmmoId").invoke(gunData);
                // A gun whose ammo id is not a ResourceLocation is left out.
                if (ammoId instanceof ResourceLocation actualAmmoId) {
                    definitions.add(new GunDefinition(gunId, actualAmmoId));
                }
            } catch (ReflectiveOperationException | LinkageError exception) {
                logFailure("Could not read TaCZ gun metadata", exception);
            }
        }
        return definitions;
    }

    private static List<AmmoDefinition> ammos() {
        List<AmmoDefinition> definitions = new ArrayList<>();
        for (Map.Entry<?, ?> entry : apiEntries("getAllCommonAmmoIndex")) {
            if (!(entry.getKey() instanceof ResourceLocation ammoId) || entry.getValue() == null) {
                continue;
            }
            try {
                Object stackSize = entry.getValue().getClass().getMethod("getStackSize").invoke(entry.getValue());
                // Reported sizes below 1 become 1, so 0 gives 1, and a non-number becomes 64.
                int size = stackSize instanceof Number number
                        ? Math.max(1, number.intValue())
                        : 64;
                definitions.add(new AmmoDefinition(ammoId, size));
            } catch (ReflectiveOperationException | LinkageError exception) {
                logFailure("Could not read TaCZ ammo metadata", exception);
            }
        }
        return definitions;
    }

    /**
     * Only the ids are kept; attachment data is not read.
     */
    private static List<ResourceLocation> attachmentIds() {
        List<ResourceLocation> attachments = new ArrayList<>();
        for (Map.Entry<?, ?> entry : apiEntries("getAllCommonAttachmentIndex")) {
            if (entry.getKey() instanceof ResourceLocation attachmentId && entry.getValue() != null) {
                attachments.add(attachmentId);
            }
        }
        return attachments;
    }

    /**
     * Invokes the named static API method and expects a Set. Any other return gives an empty list,
     * and set members that are not Map.Entry are dropped.
     */
    private static List<Map.Entry<?, ?>> apiEntries(String methodName) {
        try {
            Class<?> apiClass = Class.forName(API_CLASS);
            Method method = apiClass.getMethod(methodName);
            Object value = method.invoke(null);
            if (!(value instanceof Set<?> set)) {
                return List.of();
            }
            List<Map.Entry<?, ?>> entries = new ArrayList<>();
            for (Object candidate : set) {
                if (candidate instanceof Map.Entry<?, ?> entry) {
                    entries.add(entry);
                }
            }
            return entries;
        } catch (ReflectiveOperationException | LinkageError exception) {
            // A missing API class or method lands here, so callers get an empty index instead of
            // an exception.
            logFailure("Could not access the TaCZ loot API", exception);
            return List.of();
        }
    }

    /**
     * One log line serves every failure path in the class, and later failures are silent.
     */
    private static void logFailure(String message, Throwable exception) {
        if (!loggedFailure) {
            loggedFailure = true;
            DeceasedAirdropsMod.LOGGER.error("{}. TaCZ loot will be unavailable.", message, exception);
        }
    }
}
