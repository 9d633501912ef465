// Stand-in for NeoForge 21.1's HandlerThread: which thread payload handlers run on (always the game thread here).
package net.neoforged.neoforge.network.registration;

public enum HandlerThread {
    MAIN, NETWORK
}
