// Stand-in for Apotheosis' LootCategory: the kind of item an affix may roll on, by name.
package dev.shadowsoffire.apotheosis.loot;

public record LootCategory(String name) {}
