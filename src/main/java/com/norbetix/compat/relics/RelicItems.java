/*
 * Declares the Relics-aware variant of each item. Every nested class extends one base item class
 * and adds RelicBridge, so it keeps that item's behaviour and also becomes an IRelicItem and
 * IDocsEntry. Its default template is built by RelicTemplates from spec(), and its config route is
 * "forsaken_relics". None of the nested classes declare members of their own, so an item's
 * behaviour is changed in its base class or in RelicBridge, not here.
 */
package com.norbetix.compat.relics;

import com.norbetix.CrimsonBladeItem;
import com.norbetix.DiviningRodItem;
import com.norbetix.GoldenEyeItem;
import com.norbetix.HarvestBandItem;
import com.norbetix.HolyCloakItem;
import com.norbetix.KingsKeyItem;
import com.norbetix.LinkingBookItem;
import com.norbetix.LuggageItem;
import com.norbetix.LunchBasketItem;
import com.norbetix.MinersRingItem;
import com.norbetix.MoonwormQueenItem;
import com.norbetix.PickarangItem;
import com.norbetix.QuiverItem;
import com.norbetix.RepairTalismanItem;
import com.norbetix.ShadowGlaiveItem;
import com.norbetix.ShoulderDragonItem;
import com.norbetix.SilkBraceletItem;
import com.norbetix.SkilletItem;
import com.norbetix.SonicGlassesItem;
import com.norbetix.SoulBodyStoneItem;
import com.norbetix.ThundercallerItem;
import com.norbetix.TideEmberAmuletItem;
import com.norbetix.TrowelItem;
import com.norbetix.WindSailItem;
import com.norbetix.WindStaffItem;
import com.norbetix.WitchHatItem;
import com.norbetix.ZephyrBladeItem;

/**
 * One subclass per relic item that mixes in {@link RelicBridge}, giving the Relics API variant
 * of each item.
 */
public final class RelicItems {
    /**
     * Private and empty so RelicItems itself is never instantiated. The nested classes are static,
     * so they can be created without an enclosing instance.
     */
    private RelicItems() {
    }

    /**
     * Each class below has only the implicit no-argument constructor, which calls super(), so its
     * base item class must offer an accessible no-argument constructor for this to compile.
     */
    public static class ShadowGlaive extends ShadowGlaiveItem implements RelicBridge {
    }

    public static class RepairTalisman extends RepairTalismanItem implements RelicBridge {
    }

    public static class ZephyrBlade extends ZephyrBladeItem implements RelicBridge {
    }

    public static class HarvestBand extends HarvestBandItem implements RelicBridge {
    }

    public static class TideEmberAmulet extends TideEmberAmuletItem implements RelicBridge {
    }

    public static class WindSail extends WindSailItem implements RelicBridge {
    }

    public static class SoulBodyStone extends SoulBodyStoneItem implements RelicBridge {
    }

    public static class LinkingBook extends LinkingBookItem implements RelicBridge {
    }

    public static class GoldenEye extends GoldenEyeItem implements RelicBridge {
    }

    public static class Luggage extends LuggageItem implements RelicBridge {
    }

    public static class CrimsonBlade extends CrimsonBladeItem implements RelicBridge {
    }

    public static class DiviningRod extends DiviningRodItem implements RelicBridge {
    }

    public static class KingsKey extends KingsKeyItem implements RelicBridge {
    }

    public static class Thundercaller extends ThundercallerItem implements RelicBridge {
    }

    public static class HolyCloak extends HolyCloakItem implements RelicBridge {
    }

    public static class MoonwormQueen extends MoonwormQueenItem implements RelicBridge {
    }

    public static class Pickarang extends PickarangItem implements RelicBridge {
    }

    public static class Trowel extends TrowelItem implements RelicBridge {
    }

    public static class Skillet extends SkilletItem implements RelicBridge {
    }

    public static class Quiver extends QuiverItem implements RelicBridge {
    }

    public static class LunchBasket extends LunchBasketItem implements RelicBridge {
    }

    public static class ShoulderDragon extends ShoulderDragonItem implements RelicBridge {
    }

    public static class SilkBracelet extends SilkBraceletItem implements RelicBridge {
    }

    public static class MinersRing extends MinersRingItem implements RelicBridge {
    }

    public static class WitchHat extends WitchHatItem implements RelicBridge {
    }

    public static class SonicGlasses extends SonicGlassesItem implements RelicBridge {
    }

    /**
     * The last variant. A new relic is added the same way, as an empty static subclass of its item
     * class that implements RelicBridge.
     */
    public static class WindStaff extends WindStaffItem implements RelicBridge {
    }
}
