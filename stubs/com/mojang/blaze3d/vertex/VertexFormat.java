// Stand-in for Blaze3D's VertexFormat: an ordered list of elements, and the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final String name;
    private final List<VertexFormatElement> elements;

    public VertexFormat(String name, List<VertexFormatElement> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    public List<VertexFormatElement> getElements() { return elements; }

    public boolean contains(VertexFormatElement e) { return elements.contains(e); }

    @Override
    public String toString() { return "VertexFormat[" + name + "]"; }

    /**
     * The constants carry no GL primitive or vertex-count data in this stub, unlike Blaze3D's.
     */
    public enum Mode { LINES, LINE_STRIP, DEBUG_LINES, DEBUG_LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS }
}
