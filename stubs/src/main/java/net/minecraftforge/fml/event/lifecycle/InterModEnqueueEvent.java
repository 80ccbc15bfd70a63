// Stand-in for Forge's InterModEnqueueEvent: mods send their inter-mod messages now.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class InterModEnqueueEvent extends Event {
}
