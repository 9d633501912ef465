// Stand-in for Minecraft 1.21.1's Rect2i: an integer rectangle with a point test.
package net.minecraft.client.renderer;

public class Rect2i {
    private int x;
    private int y;
    private int width;
    private int height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public void setWidth(int width) { this.width = width; }

    public void setHeight(int height) { this.height = height; }

    public void setPosition(int x, int y) { this.x = x; this.y = y; }

    public boolean contains(int px, int py) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    /**
     * Returns a new rectangle and leaves this one unchanged, unlike Minecraft, which narrows this
     * rectangle in place and returns it.
     */
    public Rect2i intersect(Rect2i o) {
        int x0 = Math.max(x, o.x), y0 = Math.max(y, o.y);
        int x1 = Math.min(x + width, o.x + o.width), y1 = Math.min(y + height, o.y + o.height);
        return new Rect2i(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
    }

    @Override
    public String toString() { return "Rect2i[" + x + ", " + y + ", " + width + "x" + height + "]"; }
}
