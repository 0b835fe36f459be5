// Stand-in for a scoreboard team: a prefix and a suffix around member names.
package net.minecraft;

public record class_268(class_2561 prefix, class_2561 suffix) {

    public static class_5250 method_1142(class_268 team, class_2561 name) {
        class_5250 decorated = class_2561.method_43473();
        if (team != null) decorated.method_10852(team.prefix);
        decorated.method_10852(name);
        if (team != null) decorated.method_10852(team.suffix);
        return decorated;
    }
}
