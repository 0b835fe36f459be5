// Stand-in for the incoming chat message handler: decorates a player message and adds it to the chat.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_7594 {
    private final class_310 client;

    public class_7594(class_310 client) {
        this.client = client;
    }

    public void method_45748(class_7471 message, GameProfile sender, class_2556.class_7602 params) {
        client.chat.add(params.comp_919().decorate(params.comp_920(), message.content()));
    }
}
