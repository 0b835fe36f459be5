// Stand-in for a player's per-frame render state.
package net.minecraft;

public class class_10055 {
    public int field_53528;
    public class_2561 displayName;
    public boolean field_62758;
    public class_2561 field_53525;
    public Object field_53338;
    public boolean field_53334;
    public int field_61820;
    public double field_53332;
}
