// Stand-in for one tab-list entry: profile, optional display name and team, skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_640(GameProfile method_2966, class_2561 method_2971, class_268 method_2955) {

    public class_8685 method_52810() {
        return class_1068.method_4648(method_2966.id());
    }

    public boolean method_65195() {
        return true;
    }
}
