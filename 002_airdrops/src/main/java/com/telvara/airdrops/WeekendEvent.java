/*
 * Works out whether the weekend event is running and what it changes. A disabled flag turns it
 * off, a force flag turns it on, and otherwise it runs through Saturday and Sunday in the
 * configured zone. Config and the current time are read again on every call, so edits apply at
 * once, and status adds a readable countdown to the state.
 */
package com.telvara.airdrops;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;

final class WeekendEvent {

    private WeekendEvent() {
    }

    static boolean isActive() {
        if (!AirdropConfig.WEEKEND_EVENT_ENABLED.get()) {
            return false;
        }
        if (AirdropConfig.WEEKEND_EVENT_FORCE_ACTIVE.get()) {
            return true;
        }

        DayOfWeek day = ZonedDateTime.now(zoneId()).getDayOfWeek();
        return day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
    }

    static int lootMultiplier() {
        // Outside the event the multiplier is 1, so loot is unscaled; the configured value is used
        // only while active.
        return isActive() ? AirdropConfig.WEEKEND_EVENT_LOOT_MULTIPLIER.get() : 1;
    }

    static long automaticDropInterval(long normalIntervalTicks) {
        if (!isActive() || !AirdropConfig.WEEKEND_EVENT_FASTER_DROPS.get()) {
            return normalIntervalTicks;
        }
        // The interval is divided by the multiplier but never goes below 20 ticks: 6000 at
        // multiplier 3 gives 2000, and 30 gives 10, which is raised to 20.
        return Math.max(20L, normalIntervalTicks / lootMultiplier());
    }

    static boolean announcementsEnabled() {
        return AirdropConfig.WEEKEND_EVENT_ANNOUNCEMENTS.get();
    }

    static Status status() {
        boolean active = isActive();
        String transition;
        if (!AirdropConfig.WEEKEND_EVENT_ENABLED.get()) {
            transition = "disabled in config";
        } else if (AirdropConfig.WEEKEND_EVENT_FORCE_ACTIVE.get()) {
            transition = "forced active until disabled in config";
        } else {
            ZonedDateTime now = ZonedDateTime.now(zoneId());
            // An active event counts down to Monday midnight, an inactive one to Saturday
            // midnight; on a Wednesday floorMod(6 - 3, 7) is 3 days. The stored multiplier is the
            // configured value even while inactive.
            ZonedDateTime next = active ? nextMonday(now) : nextSaturday(now);
            transition = (active ? "ends in " : "starts in ") + formatDuration(Duration.between(now, next));
        }

        return new Status(
                active,
                AirdropConfig.WEEKEND_EVENT_LOOT_MULTIPLIER.get(),
                AirdropConfig.WEEKEND_EVENT_FASTER_DROPS.get(),
                zoneId().getId(),
                transition
        );
    }

    private static ZoneId zoneId() {
        return ZoneId.of(AirdropConfig.WEEKEND_EVENT_TIME_ZONE.get());
    }

    private static ZonedDateTime nextSaturday(ZonedDateTime now) {
        int daysUntilSaturday = Math.floorMod(DayOfWeek.SATURDAY.getValue() - now.getDayOfWeek().getValue(), 7);
        // A zero gap would name today's midnight, already in the past, so the target moves a week
        // ahead.
        if (daysUntilSaturday == 0) {
            daysUntilSaturday = 7;
        }
        return now.toLocalDate().plusDays(daysUntilSaturday).atStartOfDay(now.getZone());
    }

    private static ZonedDateTime nextMonday(ZonedDateTime now) {
        int daysUntilMonday = Math.floorMod(DayOfWeek.MONDAY.getValue() - now.getDayOfWeek().getValue(), 7);
        if (daysUntilMonday == 0) {
            daysUntilMonday = 7;
        }
        return now.toLocalDate().plusDays(daysUntilMonday).atStartOfDay(now.getZone());
    }

    /**
     * A negative duration is shown as zero. One day or more prints days and hours, for example
     * 3210 minutes as "2d 5h"; shorter spans print hours and minutes, for example 90 as "1h 30m".
     */
    private static String formatDuration(Duration duration) {
        long totalMinutes = Math.max(0L, duration.toMinutes());
        long days = totalMinutes / 1440L;
        long hours = (totalMinutes % 1440L) / 60L;
        long minutes = totalMinutes % 60L;
        if (days > 0L) {
            return days + "d " + hours + "h";
        }
        return hours + "h " + minutes + "m";
    }

    record Status(boolean active, int multiplier, boolean fasterDrops, String timeZone, String transition) {
    }
}
