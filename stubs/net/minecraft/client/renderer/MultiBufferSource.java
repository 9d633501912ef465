// Stand-in for Minecraft 1.21.1's MultiBufferSource: buffers per render type; the stand-in's buffers drop vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        /** How many batches were ended (a caller may check a renderer flushed). */
        public int batchesEnded;

        public BufferSource() {}

        @Override
        public VertexConsumer getBuffer(RenderType type) { return VertexConsumer.NOOP; }

        public void endLastBatch() {}

        public void endBatch() { batchesEnded++; }

        public void endBatch(RenderType type) { batchesEnded++; }
    }
}
