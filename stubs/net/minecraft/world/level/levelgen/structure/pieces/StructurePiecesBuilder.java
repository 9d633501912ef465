// Stand-in for Minecraft 1.21.1's StructurePiecesBuilder: collects a structure's pieces (no pieces are placed here).
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

public class StructurePiecesBuilder {
    private final List<Object> pieces = new ArrayList<>();

    public void addPiece(Object piece) { pieces.add(piece); }

    public boolean isEmpty() { return pieces.isEmpty(); }

    public List<Object> pieces() { return pieces; }
}
