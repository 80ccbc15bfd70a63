// Stand-in for Forge's InterModComms: messages queued for a mod, which it reads when the host processes them.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

public final class InterModComms {
    /**
     * A plain list, not Forge's concurrent per-mod queues.
     */
    private static final List<IMCMessage> QUEUE = new ArrayList<>();

    private InterModComms() {
    }

    public record IMCMessage(String modId, String method, Supplier<?> messageSupplier) {
    }

    public static boolean sendTo(String modId, String method, Supplier<?> message) {
        if (!ModList.get().isLoaded(modId)) {
            return false;
        }
        QUEUE.add(new IMCMessage(modId, method, message));
        return true;
    }

    /** Takes the messages queued for the mod. */
    public static Stream<IMCMessage> getMessages(String modId) {
        List<IMCMessage> messages = QUEUE.stream().filter(message -> message.modId().equals(modId)).toList();
        QUEUE.removeAll(messages);
        return messages.stream();
    }

    public static void clear() {
        QUEUE.clear();
    }
}
