// Stand-in for NeoForge 21.1's IEnergyStorage: a store of energy (FE) that can receive and give.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    /** Adds up to toReceive; returns the amount (to be) accepted. */
    int receiveEnergy(int toReceive, boolean simulate);

    /** Removes up to toExtract; returns the amount (to be) given. */
    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
