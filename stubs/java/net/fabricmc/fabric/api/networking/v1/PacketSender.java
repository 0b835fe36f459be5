// Stand-in for the loader API library's packet sender (handed to JOIN callbacks, never used).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
