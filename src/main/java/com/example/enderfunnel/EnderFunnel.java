/*
 * Records which player owns each placed Ender Chest and exposes that chest as an item-handler
 * capability built from the owner. A chest gets an owner when a player places it, or when it is
 * first right-clicked if it has none. Breaking it clears the record. The capability provider reads
 * the owner through a supplier each time it is asked, so it sees later changes to ownership. All
 * tracking is server-side, and client-level events return early.
 */
package com.example.enderfunnel;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@Mod(EnderFunnel.MOD_ID)
public class EnderFunnel {

    public static final String MOD_ID = "enderfunnel";

    /**
     * The capability listener goes on the mod bus, while the block and interaction listeners go on
     * the game bus.
     */
    public EnderFunnel(IEventBus modEventBus) {
        modEventBus.addListener(this::registerCapabilities);
        NeoForge.EVENT_BUS.addListener(this::onBlockPlaced);
        NeoForge.EVENT_BUS.addListener(this::onBlockBroken);
        NeoForge.EVENT_BUS.addListener(this::onRightClick);
    }

    // Expose the chest owner's Ender Chest inventory as an IItemHandler on all sides.
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
            Capabilities.ItemHandler.BLOCK,
            BlockEntityType.ENDER_CHEST,
            (be, side) -> new EnderLinkHandler(
                be::getLevel,
                () -> {
                    // Client levels hold no ChestOwners data, so the owner supplier yields null
                    // there.
                    if (!(be.getLevel() instanceof ServerLevel sl)) return null;
                    return ChestOwners.get(sl).getOwner(be.getBlockPos());
                }
            )
        );
    }

    private void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!event.getPlacedBlock().is(Blocks.ENDER_CHEST)) return;
        // Chests placed by non-player entities get no owner and remain unowned until a right-click
        // claims them.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ChestOwners.get(level).setOwner(event.getPos(), player.getUUID());
    }

    private void onBlockBroken(BlockEvent.BreakEvent event) {
        if (!event.getState().is(Blocks.ENDER_CHEST)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Clearing the entry keeps a chest placed later at the same position from inheriting the
        // old owner.
        ChestOwners.get(level).remove(event.getPos());
    }

    // A chest with no recorded owner is claimed by the first player to right-click it.
    private void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The block is read from the level at the clicked position to check that it is an Ender
        // Chest.
        if (!level.getBlockState(event.getPos()).is(Blocks.ENDER_CHEST)) return;
        ChestOwners owners = ChestOwners.get(level);
        // An existing owner is never replaced here, so only the first click on an unowned chest
        // records a player.
        if (owners.getOwner(event.getPos()) == null) {
            owners.setOwner(event.getPos(), event.getEntity().getUUID());
        }
    }
}
