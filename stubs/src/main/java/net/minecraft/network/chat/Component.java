// Stand-in for Minecraft's chat Component: text with siblings; getString() is the plain text shown on the console.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    String getString();
}
