package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.mojang.blaze3d.platform.Window;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/**
 * Development helper: keeps the game from grabbing the mouse or pausing on lost focus while one of
 * the dev run modes is switched on.
 */
public final class DevMouse {

	/** True when any of the dev run properties is set. */
	public static final boolean ACTIVE = Boolean.getBoolean("norbetix.showcase")
		|| Boolean.getBoolean("norbetix.plain")
		|| Boolean.getBoolean("norbetix.look")
		|| Boolean.getBoolean("norbetix.fixes");

	/**
	 * Reflected fields are looked up once and cached; a null grabbed means the lookup has not
	 * succeeded yet.
	 */
	private static Field grabbed;
	private static Field focused;
	/**
	 * One-shot flags: the cursor is released once, and the failure warning is logged once instead
	 * of on every frame.
	 */
	private static boolean cursorFreed;
	private static boolean told;

	private DevMouse() {
	}

	static void register() {
		if (!ACTIVE) {
			return;
		}
		// Screen open and close, every client tick and every frame all re-clear the grab, so any
		// grab set in between lasts at most until the next of these.
		NeoForge.EVENT_BUS.addListener((ScreenEvent.Opening event) -> holdMouse(Minecraft.getInstance()));
		NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> holdMouse(Minecraft.getInstance()));
		NeoForge.EVENT_BUS.addListener((ScreenEvent.Closing event) -> holdMouse(Minecraft.getInstance()));
		NeoForge.EVENT_BUS.addListener((RenderFrameEvent.Pre frame) -> holdMouse(Minecraft.getInstance()));
	}

	static void holdMouse(Minecraft mc) {
		if (!ACTIVE || mc == null) {
			return;
		}
		// Clear the mouse grab and the window's focus flag.
		try {
			if (grabbed == null) {
				grabbed = MouseHandler.class.getDeclaredField("mouseGrabbed");
				grabbed.setAccessible(true);
				focused = Window.class.getDeclaredField("focused");
				focused.setAccessible(true);
			}
			grabbed.setBoolean(mc.mouseHandler, false);
			focused.setBoolean(mc.getWindow(), false);
		} catch (Throwable t) {
			if (!told) {
				told = true;
				NorbeTix.LOGGER.warn("[dev] could not hold the mouse: {}", t.toString());
			}
		}
		// Keep running without focus, and show the system cursor once.
		if (mc.options != null && mc.options.pauseOnLostFocus) {
			mc.options.pauseOnLostFocus = false;
		}
		// The flag is set before the call, so a failing GLFW call is not retried.
		if (!cursorFreed && mc.getWindow() != null) {
			cursorFreed = true;
			try {
				GLFW.glfwSetInputMode(mc.getWindow().handle(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
			} catch (Throwable ignored) {
			}
		}
	}

	/** Writes a pointer position straight into the mouse handler's fields. */
	static void pretendPointer(Minecraft mc, double x, double y) {
		// Fields are looked up on every call, not cached, and a failure is logged each time.
		try {
			Field px = MouseHandler.class.getDeclaredField("xpos");
			Field py = MouseHandler.class.getDeclaredField("ypos");
			px.setAccessible(true);
			py.setAccessible(true);
			px.setDouble(mc.mouseHandler, x);
			py.setDouble(mc.mouseHandler, y);
		} catch (ReflectiveOperationException ex) {
			NorbeTix.LOGGER.warn("[dev] could not place the pointer: {}", ex.toString());
		}
	}
}
