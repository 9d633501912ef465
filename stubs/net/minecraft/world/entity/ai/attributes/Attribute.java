// Stand-in for Minecraft 1.21.1's Attribute: a named numeric entity property with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;
    private final String descriptionId;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    public double getDefaultValue() { return defaultValue; }
    public String getDescriptionId() { return descriptionId; }
    public boolean isClientSyncable() { return syncable; }
    public Attribute setSyncable(boolean s) { syncable = s; return this; }
    public double sanitizeValue(double v) { return v; }
}
