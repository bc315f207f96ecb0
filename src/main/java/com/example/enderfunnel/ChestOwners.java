/*
 * Keeps one owning player per Ender Chest position for a server level, and saves the record with
 * that level's data. Positions are stored as packed longs from BlockPos.asLong, and changes to the
 * map mark the data dirty so that save writes them out.
 */
package com.example.enderfunnel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class ChestOwners extends SavedData {

    /**
     * Only one owner is kept per position, so a second setOwner at the same position replaces the
     * first.
     */
    private final Map<Long, UUID> owners = new HashMap<>();

    public static ChestOwners get(ServerLevel level) {
        // Returns the instance stored under this name for the level, reading it through load if
        // saved data exists or creating an empty one otherwise.
        return level.getDataStorage().computeIfAbsent(
            new Factory<>(ChestOwners::new, ChestOwners::load, null),
            "enderfunnel_chest_owners"
        );
    }

    public UUID getOwner(BlockPos pos) {
        return owners.get(pos.asLong());
    }

    public void setOwner(BlockPos pos, UUID owner) {
        owners.put(pos.asLong(), owner);
        setDirty();
    }

    public void remove(BlockPos pos) {
        // The data is marked dirty only when an entry was actually removed.
        if (owners.remove(pos.asLong()) != null) {
            setDirty();
        }
    }

    public static ChestOwners load(CompoundTag tag, HolderLookup.Provider registries) {
        ChestOwners data = new ChestOwners();
        ListTag list = tag.getList("Chests", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Entries without an Owner UUID are skipped, so those positions load as unowned.
            if (entry.hasUUID("Owner")) {
                data.owners.put(entry.getLong("Pos"), entry.getUUID("Owner"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        owners.forEach((pos, uuid) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", pos);
            entry.putUUID("Owner", uuid);
            list.add(entry);
        });
        tag.put("Chests", list);
        return tag;
    }
}
