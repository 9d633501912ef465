// Stand-in for Minecraft 1.21.1's RenderBuffers: holds the main buffer source.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public MultiBufferSource.BufferSource crumblingBufferSource() { return bufferSource; }
}
