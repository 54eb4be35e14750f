// Stand-in for NeoForge's Dist: the physical side. The stand-in runs as a client, so both CLIENT and server code load.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
