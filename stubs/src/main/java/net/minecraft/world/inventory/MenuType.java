// Stand-in for Minecraft's MenuType: the generic chest menus of one to six rows.
package net.minecraft.world.inventory;

public record MenuType<T>(int rows) {
    public static final MenuType<ChestMenu> f_39957_ = new MenuType<>(1);
    public static final MenuType<ChestMenu> f_39958_ = new MenuType<>(2);
    public static final MenuType<ChestMenu> f_39959_ = new MenuType<>(3);
    public static final MenuType<ChestMenu> f_39960_ = new MenuType<>(4);
    public static final MenuType<ChestMenu> f_39961_ = new MenuType<>(5);
    public static final MenuType<ChestMenu> f_39962_ = new MenuType<>(6);
}
