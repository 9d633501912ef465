// Stand-in for Minecraft 1.21.1's NumericTag: the NBT number tags, readable as any number type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {}
    public abstract long getAsLong();
    public abstract int getAsInt();
    public abstract short getAsShort();
    public abstract byte getAsByte();
    public abstract double getAsDouble();
    public abstract float getAsFloat();
    public abstract Number getAsNumber();
    @Override public String getAsString() { return String.valueOf(getAsNumber()); }
}
