// Stand-in for Forge's InterModProcessEvent: mods read the messages sent to them now.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class InterModProcessEvent extends Event {
}
