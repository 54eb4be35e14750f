/*
 * Runs a scripted showcase that is driven by a tick counter. Each matching tick value runs one
 * step: either a client camera change or screenshot, or server work passed to DevShowcase.onServer
 * with the server player. Setup at tick 60 builds a flat stage, stores the player's position in
 * origin and equips a levelled witch hat. Later steps test potion durations, a brewing stand and
 * the Sonic Glasses echolocation markers, logging each result under a [b10] tag. Later steps rely
 * on state from earlier ones, and tick 600 stops the client.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.ModRegistry;
import com.norbetix.SonicGlassesItem;
import com.norbetix.Worn;
import com.norbetix.compat.curios.CuriosCompat;
import com.norbetix.relic.Ability;
import com.norbetix.relic.Leveling;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Runtime checks: witch hat potion passives, the Sonic Glasses
 * senses, and the ability screens. Enabled with -Dnorbetix.batch10.
 */
final class DevShowcase10 {
	/**
	 * Boolean.getBoolean reads a JVM system property and is true only when its value is "true",
	 * ignoring case.
	 */
	static final boolean ENABLED = Boolean.getBoolean("norbetix.batch10");
	/**
	 * Shared by the server steps and set in setup at tick 60; until then it is BlockPos.ZERO, so
	 * the pig and brewing stand steps need setup to have run first.
	 */
	private static BlockPos origin = BlockPos.ZERO;

	private DevShowcase10() {
	}

	/**
	 * Only exact tick values match a case; every other value, or a missing player, does nothing.
	 */
	static void tick(Minecraft mc, int t) {
		if (mc.player == null) {
			return;
		}
		switch (t) {
			case 60 -> DevShowcase.onServer(mc, DevShowcase10::setup);

			// poison first, then drink a swiftness potion
			case 70 -> DevShowcase.onServer(mc, p -> {
				// Poison is given before the swiftness potion so the tick 110 log can show whether
				// poison is still present after drinking.
				p.addEffect(new MobEffectInstance(MobEffects.POISON, 400, 0));
				p.setItemInHand(InteractionHand.MAIN_HAND,
						PotionContents.createItemStack(Items.POTION, Potions.SWIFTNESS));
				// Drinking starts here and its result is read 40 ticks later, at tick 110.
				p.startUsingItem(InteractionHand.MAIN_HAND);
			});

			case 110 -> DevShowcase.onServer(mc, p -> {
				MobEffectInstance speed = p.getEffect(MobEffects.MOVEMENT_SPEED);
				NorbeTix.LOGGER.info(
						"[b10] drank swiftness (3:00 = 3600 ticks): speed now {} ticks, poison left {}, effects {}",
						speed == null ? "none" : speed.getDuration(),
						p.hasEffect(MobEffects.POISON), p.getActiveEffects().size());
				// a still pig with a regeneration splash dropped on it
				Pig pig = EntityType.PIG.create(p.serverLevel());
				// The pig is centred in the block 3.5 blocks along +z from origin, and it has no
				// AI so it stays under the falling potion.
				pig.moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 3.5);
				pig.setNoAi(true);
				p.serverLevel().addFreshEntity(pig);
				ThrownPotion potion = new ThrownPotion(p.serverLevel(), p);
				potion.setItem(PotionContents.createItemStack(Items.SPLASH_POTION, Potions.REGENERATION));
				// The potion starts 1.2 blocks above the pig and moves straight down at 0.5 per
				// tick, so it lands on the pig; the player is its thrower.
				potion.setPos(pig.getX(), pig.getY() + 1.2, pig.getZ());
				potion.setDeltaMovement(0.0, -0.5, 0.0);
				p.serverLevel().addFreshEntity(potion);
			});

			case 130 -> DevShowcase.onServer(mc, p -> {
				// Every pig within 8 blocks of the player is logged and then discarded.
				for (Pig pig : p.serverLevel().getEntitiesOfClass(Pig.class,
						p.getBoundingBox().inflate(8.0))) {
					MobEffectInstance regen = pig.getEffect(MobEffects.REGENERATION);
					NorbeTix.LOGGER.info(
							"[b10] hex toss: pig regeneration {} ticks (plain splash at most 900)",
							regen == null ? "none" : regen.getDuration());
					pig.discard();
				}
				// stock the stand: three waters, nether wart, blaze powder
				BlockPos stand = origin.offset(2, 0, 1);
				p.serverLevel().setBlockAndUpdate(stand, Blocks.BREWING_STAND.defaultBlockState());
				if (p.serverLevel().getBlockEntity(stand) instanceof BrewingStandBlockEntity be) {
					for (int i = 0; i < 3; i++) {
						be.setItem(i, PotionContents.createItemStack(Items.POTION, Potions.WATER));
					}
					be.setItem(3, new ItemStack(Items.NETHER_WART));
					be.setItem(4, new ItemStack(Items.BLAZE_POWDER));
				}
			});
			// poll the stand's first bottle
			case 150, 170, 191, 210, 230, 250, 270, 290, 310, 330, 350, 370, 390, 410, 430, 450 ->
					DevShowcase.onServer(mc, p -> {
						// t - 130 is the time since the stand was stocked; for example, tick 191
						// logs 61. The log shows "?" when slot 0 has no potion contents and "none"
						// when those contents name no potion.
						if (p.serverLevel().getBlockEntity(origin.offset(2, 0, 1)) instanceof
								BrewingStandBlockEntity be) {
							PotionContents first =
									be.getItem(0).get(DataComponents.POTION_CONTENTS);
							NorbeTix.LOGGER.info("[b10] brewing stand after {} ticks: {}",
									t - 130, first == null ? "?" : first.potion()
											.map(h -> h.getRegisteredName()).orElse("none"));
						}
					});

			// witch hat front and back
			case 160 -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
			// Each screenshot comes some ticks after the camera change before it.
			case 175 -> DevShowcase.shot(mc, "b10_hat_front");
			case 180 -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
			case 190 -> DevShowcase.shot(mc, "b10_hat_back");
			// side view beside the head
			case 192 -> {
				mc.options.setCameraType(CameraType.FIRST_PERSON);
			}
			// sideCamera is called on five ticks in a row before the side shot at tick 198.
			case 193, 194, 195, 196, 197 -> DevShowcase.sideCamera(mc, 2.6, 1.6);
			case 198 -> DevShowcase.shot(mc, "b10_hat_side");
			case 200 -> {
				// Points the camera back at the player after the side view.
				mc.setCameraEntity(mc.player);
			}

			// sonic glasses: levelled, echolocation on, a wall ahead and mobs behind it
			case 460 -> DevShowcase.onServer(mc, p -> {
				// The glasses get the same level and rank setup as the hat, and echolocation is
				// switched on with the "all" setting.
				ItemStack glasses = new ItemStack(ModRegistry.SONIC_GLASSES.get());
				DevShowcase.level(p, glasses, 400.0);
				rank5(p, glasses);
				DevShowcase.setModeOn(p, glasses, "echolocation", "all");
				// A copy of the worn witch hat goes into hotbar slot 1 before the glasses are
				// equipped on the head.
				p.getInventory().setItem(1, Worn.find(p, ModRegistry.WITCH_HAT.get()).copy());
				NorbeTix.LOGGER.info("[b10] glasses on head: {}",
						CuriosCompat.equip(p, "head", glasses));
				// wall ahead (z=3)
				DevShowcase.command(p, "fill ~-4 ~ ~3 ~4 ~3 ~3 minecraft:stone");
				// creeper ahead (fuse held), zombie and cow beside it
				DevShowcase.command(p, "summon creeper ~1 ~ ~7 {NoAI:1b,ignited:1b,Fuse:400s,PersistenceRequired:1b}");
				// Every summoned mob has NoAI and is persistent. The creeper is lit with a
				// 400-tick fuse so it lasts until it is killed at tick 502. The mobs stand 6 to 8
				// blocks ahead, behind the wall at +3.
				DevShowcase.command(p, "summon zombie ~-3 ~ ~6 {NoAI:1b,PersistenceRequired:1b}");
				DevShowcase.command(p, "summon cow ~3 ~ ~8 {NoAI:1b,PersistenceRequired:1b}");
				// a chest behind
				DevShowcase.command(p, "setblock ~-6 ~ ~-2 minecraft:chest");
				// Yaw 0 faces +z, toward the wall and the mobs.
				DevShowcase.command(p, "tp @s ~ ~ ~ 0 0");
			});

			// mob calls and sound cues for the echolocation markers
			case 470, 480, 490 -> DevShowcase.onServer(mc, p -> {
				// Runs at ticks 470, 480 and 490, so the markers get repeated sounds: zombie and
				// cow calls plus two fixed-position sounds.
				calls(p);
				DevShowcase.command(p, "playsound minecraft:block.chest.open block @a ~-5.5 ~0.5 ~-1.4");
				DevShowcase.command(p, "playsound minecraft:entity.skeleton.ambient hostile @a ~2 ~ ~-6");
			});
			case 499 -> {
				// The marker dump is logged on the same tick as the screenshot so the two can be
				// compared.
				NorbeTix.LOGGER.info("[b10] markers at the wall shot, player at {}: {}",
						mc.player.position(), SonicGlassesClient.markerDump());
				DevShowcase.shot(mc, "b10_sonic_wall");
			}

			// check danger sense, remove the creeper, then open the wall
			case 502 -> DevShowcase.onServer(mc, p -> {
				// Expects the glasses equipped at tick 460 to still be worn; the cast assumes the
				// found item is SonicGlassesItem.
				ItemStack glasses = Worn.find(p, ModRegistry.SONIC_GLASSES.get());
				Ability ability = ((SonicGlassesItem) glasses.getItem()).ability(p, glasses, "danger_sense");
				NorbeTix.LOGGER.info("[b10] danger sense usable {}, reach {}",
						ability.usable(), ability.stat("reach"));
				// The creeper is removed before the wall is opened at tick 506.
				DevShowcase.command(p, "kill @e[type=creeper]");
			});
			case 506 -> DevShowcase.onServer(mc, p -> {
				// Clears the same volume the wall filled, then replays the calls so the screenshot
				// at tick 514 shows markers with a clear line of sight.
				DevShowcase.command(p, "fill ~-4 ~ ~3 ~4 ~3 ~3 minecraft:air");
				calls(p);
			});
			case 514 -> {
				NorbeTix.LOGGER.info("[b10] markers at the open shot: {}",
						SonicGlassesClient.markerDump());
				DevShowcase.shot(mc, "b10_sonic_open");
			}

			// glasses close-ups
			case 516 -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
			case 520 -> DevShowcase.onServer(mc, p -> DevShowcase.command(p,
					"fill ~-4 ~ ~3 ~4 ~3 ~3 minecraft:air")); // clear the wall
			case 530 -> DevShowcase.shot(mc, "b10_glasses_front");
			case 532 -> mc.options.setCameraType(CameraType.FIRST_PERSON);
			case 533, 534, 535, 536, 537 -> DevShowcase.sideCamera(mc, 1.8, 1.4);
			case 538 -> DevShowcase.shot(mc, "b10_glasses_side");
			case 540 -> mc.setCameraEntity(mc.player);

			// ability screens: copy the glasses into a hotbar slot
			case 545 -> DevShowcase.onServer(mc, p -> {
				// The copy is put in hotbar slot 2, and broadcastChanges sends it to the client
				// before the glasses screen opens at tick 575.
				p.getInventory().setItem(2, Worn.find(p, ModRegistry.SONIC_GLASSES.get()).copy());
				p.inventoryMenu.broadcastChanges();
			});
			case 550 -> DevShowcase.openAbilityScreen(mc, ModRegistry.WITCH_HAT.get());
			case 570 -> DevShowcase.shot(mc, "b10_hat_abilities");
			case 575 -> DevShowcase.openAbilityScreen(mc, ModRegistry.SONIC_GLASSES.get());
			case 595 -> DevShowcase.shot(mc, "b10_glasses_abilities");

			case 600 -> {
				NorbeTix.LOGGER.info("[showcase] done");
				// Stops the client, ending the run.
				mc.stop();
			}
			default -> {
			}
		}
	}

	private static void setup(ServerPlayer p) {
		int x = p.getBlockX();
		int z = p.getBlockZ();
		// The surface height here is the first open y above the ground, ignoring leaves; the
		// player is teleported to the centre of that block.
		int y = p.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
		p.teleportTo(x + 0.5, y, z + 0.5);
		// Stored after the teleport so that every later offset is measured from the stage surface.
		origin = p.blockPosition();
		DevShowcase.command(p, "time set 6000");
		DevShowcase.command(p, "gamemode survival");
		DevShowcase.command(p, "difficulty easy");
		// Removes every non-player entity within 40 blocks, so later scans only see mobs this
		// showcase spawns.
		DevShowcase.command(p, "kill @e[type=!player,distance=..40]");
		// flat stage, open sky
		DevShowcase.command(p, "fill ~-8 ~-1 ~-8 ~8 ~-1 ~8 minecraft:stone");
		DevShowcase.command(p, "fill ~-8 ~ ~-8 ~8 ~6 ~8 minecraft:air");
		DevShowcase.command(p, "tp @s ~ ~ ~ 0 10");

		// Inventory and effects are cleared so leftover state cannot change the potion results.
		p.getInventory().clearContent();
		p.removeAllEffects();
		ItemStack hat = new ItemStack(ModRegistry.WITCH_HAT.get());
		DevShowcase.level(p, hat, 400.0);
		rank5(p, hat);
		NorbeTix.LOGGER.info("[b10] witch hat on head: {}",
				CuriosCompat.equip(p, "head", hat));
	}

	private static void calls(ServerPlayer p) {
		// Only zombies and cows within 12 blocks make a call; the creeper is skipped.
		for (Mob mob : p.serverLevel().getEntitiesOfClass(Mob.class,
				p.getBoundingBox().inflate(12.0),
				m -> m instanceof Zombie || m instanceof Cow)) {
			mob.playAmbientSound();
		}
	}

	private static void rank5(ServerPlayer p, ItemStack stack) {
		// Both callers run DevShowcase.level first and then this method, before the stack is
		// equipped.
		stack.set(ModRegistry.RELIC_PROGRESS.get(),
				Leveling.progress(stack).withLevel(25, 0.0));
	}
}
