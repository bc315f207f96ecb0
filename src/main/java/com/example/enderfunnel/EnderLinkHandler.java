/*
 * Routes item-handler calls to the owner's live Ender Chest, resolving level, server and online
 * player again on every getInv call, so nothing is cached between calls.
 */
package com.example.enderfunnel;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

// The owner's own Ender Chest inventory, looked up on every call; empty (0 slots) while there is none.
public class EnderLinkHandler extends InvWrapper {

    private final Supplier<Level> level;
    private final Supplier<UUID> owner;

    public EnderLinkHandler(Supplier<Level> level, Supplier<UUID> owner) {
        // The zero-slot container is the fallback whenever no owner player resolves, so slot
        // counts read 0 then.
        super(new SimpleContainer(0));
        this.level = level;
        this.owner = owner;
    }

    @Override
    public Container getInv() {
        Level world = level.get();
        MinecraftServer server = world == null ? null : world.getServer();
        UUID id = owner.get();
        // PlayerList only holds online players, so an offline owner also gets the empty fallback.
        ServerPlayer player = server == null || id == null ? null : server.getPlayerList().getPlayer(id);
        return player == null ? super.getInv() : player.getEnderChestInventory();
    }
}
