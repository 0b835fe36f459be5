// Stand-in for a player entity: profile, level, team and display name.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1297 {
    private final GameProfile profile;
    private final class_310.Level level;
    private final class_268 team;

    public class_1657(int id, GameProfile profile, class_310.Level level, class_268 team) {
        super(id);
        this.profile = profile;
        this.level = level;
        this.team = team;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_310.Level method_73183() {
        return level;
    }

    /** The name with the team's decoration. */
    public class_2561 method_5476() {
        return class_268.method_1142(team, class_2561.method_43470(profile.name()));
    }
}
