// Stand-in for Fabric API's PacketSender: no packets are sent here.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
