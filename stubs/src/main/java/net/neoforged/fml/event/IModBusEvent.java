// Stand-in for FML's marker of mod-bus events (the mod bus only accepts these).
package net.neoforged.fml.event;

public interface IModBusEvent {}
