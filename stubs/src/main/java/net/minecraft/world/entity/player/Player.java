// Stand-in for Minecraft's Player: profile, op level, spectator flag, inventory and the menu it has open.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final int permissionLevel;
    private final Inventory inventory = new Inventory();
    private boolean spectator;
    private int nextContainerId;
    public ChestMenu containerMenu;
    public Component containerTitle;

    protected Player(Level level, GameProfile profile, int permissionLevel) {
        // The type is null, so getType gives null; Minecraft's players have EntityType.PLAYER.
        super(null, level);
        this.profile = profile;
        this.permissionLevel = permissionLevel;
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public boolean m_5833_() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    public abstract void m_5661_(Component message, boolean actionBar);

    public OptionalInt m_5893_(MenuProvider provider) {
        // The id cycles 1 to 100 as in Minecraft's ServerPlayer; unlike it, no open menu is closed
        // first.
        nextContainerId = nextContainerId % 100 + 1;
        containerMenu = provider.createMenu(nextContainerId, inventory, this);
        containerTitle = provider.getDisplayName();
        return OptionalInt.of(nextContainerId);
    }
}
