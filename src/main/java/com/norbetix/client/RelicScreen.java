/*
 * Shows one relic's level, experience, per-ability stats, modes, rank modifiers and statistics,
 * and sends every change to the server as a RelicAction tied to the relic's RelicRef. Each frame,
 * extractRenderState re-reads the live stack through stack(), draws the header and a scrolling
 * list, and rebuilds three hit-test lists (pluses, modeRows, rankRows) with on-screen coordinates
 * and indices into the spec. mouseClicked resolves clicks against those lists, so a click only
 * works on rows recorded by a previous render. The same render also measures contentHeight, which
 * mouseScrolled uses to clamp the scroll offset. tick closes the screen when the referenced slot
 * no longer holds a relic.
 */
package com.norbetix.client;

import com.norbetix.ModNetwork;
import com.norbetix.RelicRef;
import com.norbetix.relic.AbilityModes;
import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.Leveling;
import com.norbetix.relic.RankToggles;
import com.norbetix.relic.RelicProgress;
import com.norbetix.relic.RelicSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The relic management screen: per-ability stat upgrades, mode and rank toggles (+ description),
 * leveling feed and reset. This screen only displays progress and sends requests to the server.
 */
public final class RelicScreen extends Screen {

    /**
     * Panel width in pixels; every column, button and wrap width below is laid out relative to
     * left and this width.
     */
    private static final int WIDTH = 330;
    /**
     * Header band height; the list area starts at top + HEADER + 2 here, in mouseClicked and in
     * mouseScrolled, so all three must agree.
     */
    private static final int HEADER = 66;
    /**
     * Colours are ARGB with a fully opaque alpha byte.
     */
    private static final int ACCENT = 0xFFB070FF;
    private static final int GOLD = 0xFFFFC94A;
    private static final int TEXT = 0xFFE6DDF2;
    private static final int DIM = 0xFF8A7F99;
    private static final int GOOD = 0xFF7CE07C;
    private static final int LOCKED = 0xFFE06A6A;
    private static final int RANK = 0xFF63D8E0;

    /**
     * Only the location is kept, not the stack, so each read through stack() sees the relic's
     * current state.
     */
    private final RelicRef ref;
    /**
     * Screen restored on close; when this is null, setScreen(null) returns straight to the game.
     */
    @Nullable
    private final Screen parent;

    /**
     * Pixel offset of the list, kept between 0 and contentHeight minus the visible height by
     * mouseScrolled.
     */
    private double scroll;
    private int left;
    private int top;
    private int bottom;
    private Button feed;
    private Button reset;

    // Plus buttons, rebuilt each frame: [x, y, abilityIndex, statIndex].
    private final List<int[]> pluses = new ArrayList<>();
    // Mode toggles: [x, y, width, abilityIndex].
    private final List<int[]> modeRows = new ArrayList<>();
    // Rank rows: [x, y, w, h, abilityIndex, modifierIndex].
    private final List<int[]> rankRows = new ArrayList<>();
    /**
     * Full list height measured during the last render; before the first render it is 0, so
     * scrolling stays at 0.
     */
    private int contentHeight;

    public RelicScreen(RelicRef ref, @Nullable Screen parent) {
        super(Component.translatable("screen.forsaken_relics.title"));
        this.ref = ref;
        this.parent = parent;
    }

    /**
     * Returns EMPTY when there is no player, which makes every ForsakenRelic check fail and lets
     * tick close the screen.
     */
    private ItemStack stack() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? ItemStack.EMPTY : ref.get(mc.player);
    }

    @Override
    protected void init() {
        // Centres the panel horizontally. The panel is at most 300 px tall, with a 6 px margin:
        // with height 400, top = 50 and bottom = 350; with height 250, top = 6 and bottom = 244.
        left = (width - WIDTH) / 2;
        top = Math.max(6, (height - 300) / 2);
        bottom = Math.min(height - 6, top + 300);

        // Feed sits at left+158 to left+248 and reset at left+252 to left+322, both on the
        // header's points row; holding Shift when pressing feed sends FEED_ALL instead of FEED.
        feed = addRenderableWidget(Button.builder(
                        Component.translatable("screen.forsaken_relics.feed"),
                        b -> send(Minecraft.getInstance().hasShiftDown() ? ModNetwork.RelicAction.FEED_ALL : ModNetwork.RelicAction.FEED, "", ""))
                .bounds(left + WIDTH - 172, top + 44, 90, 16).build());
        reset = addRenderableWidget(Button.builder(
                        Component.translatable("screen.forsaken_relics.reset"),
                        b -> send(ModNetwork.RelicAction.RESET, "", ""))
                .bounds(left + WIDTH - 78, top + 44, 70, 16).build());
        reset.setTooltip(Tooltip.create(
                Component.translatable("screen.forsaken_relics.reset.tooltip")));
    }

    /**
     * Every request carries ref, so the server acts on the same slot this screen displays.
     */
    private void send(int op, String ability, String stat) {
        ClientPacketDistributor.sendToServer(new ModNetwork.RelicAction(ref, op, ability, stat));
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the container this screen was opened from, or closes when parent is null.
        minecraft.setScreen(parent);
    }

    @Override
    public void tick() {
        // Close once the relic is no longer where this screen points.
        if (!(stack().getItem() instanceof ForsakenRelic)) {
            onClose();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        ItemStack stack = stack();
        if (!(stack.getItem() instanceof ForsakenRelic relic)) {
            return;
        }
        RelicSpec spec = relic.spec();
        RelicProgress progress = Leveling.progress(stack);
        // Unspent points come from the spec and the progress together, and gate every plus button
        // below.
        int unspent = Leveling.points(spec, progress);
        boolean capped = progress.level() >= Leveling.MAX_LEVEL;

        // Feed eligibility is knowable locally.
        int xpAvailable = Leveling.playerPoints(minecraft.player);
        // Feed is enabled only below the level cap and while the player has points to give; reset
        // is enabled only once at least one point has been spent.
        feed.active = !capped && xpAvailable > 0;
        reset.active = progress.spent() > 0;
        feed.setTooltip(Tooltip.create(Component.translatable(
                "screen.forsaken_relics.feed.tooltip", xpAvailable)));

        // Frame + header.
        g.fill(left - 2, top - 2, left + WIDTH + 2, bottom + 2, 0xFF2A1A40);
        g.fill(left, top, left + WIDTH, bottom, 0xF0120C1C);
        g.fill(left, top + HEADER - 2, left + WIDTH, top + HEADER - 1, 0xFF3A2A55);

        // The icon is drawn at double scale, so it covers about 32 px from left+8, and the name
        // starts at left+46 beside it.
        g.pose().pushMatrix();
        g.pose().translate(left + 8, top + 8);
        g.pose().scale(2.0f, 2.0f);
        g.item(stack, 0, 0);
        g.pose().popMatrix();
        g.text(font, stack.getHoverName().copy().withStyle(ChatFormatting.BOLD),
                left + 46, top + 8, GOLD, true);
        g.text(font, Component.translatable("screen.forsaken_relics.level",
                        progress.level(), Leveling.MAX_LEVEL),
                left + 46, top + 20, TEXT, false);

        // XP bar.
        int barX = left + 46;
        int barY = top + 31;
        int barW = WIDTH - 54;
        g.fill(barX, barY, barX + barW, barY + 5, 0xFF2B2238);
        double need = Leveling.cost(spec, progress.level());
        // Fill fraction is experience over the cost of the current level, capped at 1. For
        // example, 45 of 60 gives 0.75, and with barW = 276 that is round(207) = 207 px; at the
        // cap the bar is full and gold.
        double fill = capped ? 1 : Math.min(1, progress.experience() / need);
        g.fill(barX, barY, barX + (int) Math.round(barW * fill), barY + 5,
                capped ? GOLD : ACCENT);
        Component xpText = capped
                ? Component.translatable("screen.forsaken_relics.max_level")
                : Component.translatable("screen.forsaken_relics.experience",
                        (int) Math.floor(progress.experience()), (int) Math.ceil(need));
        // Right-aligned so the text's end meets the bar's right edge, on the level line.
        g.text(font, xpText, barX + barW - font.width(xpText), top + 20, DIM, false);

        Component points = Component.translatable("screen.forsaken_relics.points", unspent);
        g.text(font, points, left + 8, top + 48, unspent > 0 ? GOOD : DIM, false);

        // Scrolling content.
        int listTop = top + HEADER + 2;
        int listBottom = bottom - 4;
        List<Component> tooltip = null;
        // Cleared before rebuilding so positions from an earlier scroll offset cannot catch
        // clicks.
        pluses.clear();
        modeRows.clear();
        rankRows.clear();

        // The scissor only hides drawing; rows outside the list still get hit boxes, which is why
        // inside() also takes the clip range and mouseClicked checks y.
        g.enableScissor(left, listTop, left + WIDTH, listBottom);
        int y = listTop + 2 - (int) scroll;
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        String descKey = "relics.description." + path;

        // Indices follow the iteration order of spec().abilities(); mouseClicked copies that
        // collection into a list and indexes it, relying on the same order.
        int abilityIndex = 0;
        for (RelicSpec.AbilitySpec ability : spec.abilities()) {
            String abilityKey = descKey + ".ability." + ability.id();
            boolean unlocked = Leveling.unlocked(ability, progress.level());
            MutableComponent title = Component.literal("◆ ").withStyle(ChatFormatting.DARK_PURPLE)
                    .append(Component.translatable(abilityKey).withStyle(
                            unlocked ? ChatFormatting.GOLD : ChatFormatting.GRAY));
            String activeMode = AbilityModes.mode(stack, ability);
            // The active mode is appended only for abilities with more than one mode and a
            // non-null mode.
            if (ability.modes().size() > 1 && activeMode != null) {
                title.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(Component.translatable(abilityKey + ".mode." + activeMode)
                                .withStyle(ChatFormatting.YELLOW));
            }
            g.text(font, title, left + 8, y, TEXT, true);
            if (ability.modes().size() > 1) {
                // The clickable mode area spans the title's text width; mouseClicked gives it a
                // fixed height of 11 starting at y - 1.
                modeRows.add(new int[] {left + 8, y - 1,
                        font.width(title), abilityIndex});
            }
            if (!unlocked) {
                Component lockTag = Component.translatable(
                        "screen.forsaken_relics.locked", ability.requiredLevel());
                g.text(font, lockTag, left + WIDTH - 10 - font.width(lockTag), y, LOCKED, false);
            }
            // A tooltip set later in the frame overwrites an earlier one, so the last hovered
            // element drawn wins.
            if (inside(mouseX, mouseY, left + 8, y, WIDTH - 16, 10, listTop, listBottom)) {
                tooltip = description(stack, ability, abilityKey, activeMode, progress);
                if (ability.modes().size() > 1) {
                    tooltip.add(Component.translatable("screen.forsaken_relics.switch_mode")
                            .withStyle(ChatFormatting.YELLOW));
                }
            }
            y += 13;

            int statIndex = 0;
            // statIndex follows stats().values() order, which mouseClicked rebuilds the same way
            // to find the stat.
            for (RelicSpec.StatSpec stat : ability.stats().values()) {
                int level = progress.upgrades(ability.id(), stat.id());
                String current = format(stat, Leveling.value(stat, level));

                g.text(font, Component.translatable("stat.forsaken_relics." + stat.id()),
                        left + 16, y, unlocked ? TEXT : DIM, false);

                // 10 pips, one per upgrade step.
                int pipX = left + 150;
                // Each pip is 5 px wide at a 7 px pitch; the first level pips are filled.
                for (int p = 0; p < Leveling.STEPS; p++) {
                    g.fill(pipX + p * 7, y + 2, pipX + p * 7 + 5, y + 7,
                            p < level ? ACCENT : 0xFF3A3048);
                }

                g.text(font, current, left + 230, y, level >= Leveling.STEPS ? GOLD : TEXT, false);

                int btnX = left + WIDTH - 20;
                // Upgrading needs an unlocked ability, at least one unspent point and a stat below
                // Leveling.STEPS.
                boolean afford = unlocked && unspent > 0 && level < Leveling.STEPS;
                if (level < Leveling.STEPS) {
                    boolean hovered = afford && inside(mouseX, mouseY, btnX, y - 1, 11, 11, listTop, listBottom);
                    g.fill(btnX, y - 1, btnX + 11, y + 10,
                            afford ? (hovered ? 0xFF7A4FC0 : 0xFF5A3A90) : 0xFF2B2238);
                    g.text(font, "+", btnX + 3, y + 1, afford ? 0xFFFFFFFF : DIM, false);
                    if (afford) {
                        // Only affordable buttons are recorded, so a click on a greyed button
                        // falls through to the default handling.
                        pluses.add(new int[] {btnX, y - 1, abilityIndex, statIndex});
                    }
                    // The hover tooltip shows for unaffordable buttons too, explaining why: no
                    // points, or the required level.
                    if (inside(mouseX, mouseY, btnX, y - 1, 11, 11, listTop, listBottom)) {
                        tooltip = List.of(afford
                                ? Component.translatable("screen.forsaken_relics.upgrade",
                                        current, format(stat, Leveling.value(stat, level + 1)))
                                : Component.translatable(unlocked
                                        ? "screen.forsaken_relics.no_points"
                                        : "screen.forsaken_relics.locked",
                                        ability.requiredLevel()));
                    }
                } else if (inside(mouseX, mouseY, btnX - 80, y - 1, 90, 11, listTop, listBottom)) {
                    tooltip = List.of(Component.translatable("screen.forsaken_relics.maxed"));
                }
                y += 12;
                statIndex++;
            }

            // Rank modifiers, wrapped onto more lines. Reached ones are clickable switches.
            int rank = Leveling.rank(progress.level());
            int modifierIndex = 0;
            for (RelicSpec.RankModifier modifier : ability.rankModifiers()) {
                String modifierKey = abilityKey + ".rank_modifier." + modifier.id();
                // The index is taken before the translation check, so it keeps matching positions
                // in rankModifiers() even when untranslated rows are skipped.
                int currentModifier = modifierIndex++;
                if (!I18n.exists(modifierKey)) {
                    continue; // not translated in this language
                }
                // A modifier is earned once the rank derived from the level reaches its rank.
                boolean earned = modifier.rank() <= rank;
                boolean disabled = RankToggles.isOff(stack, ability.id(), modifier.id());
                // The text is the rank label, the modifier text filled with the current stat
                // values in order, and an "off" suffix only for earned but disabled modifiers.
                String text = I18n.get("screen.forsaken_relics.rank",
                                Leveling.rankLevel(modifier.rank()))
                        + " " + I18n.get(modifierKey, values(stack, ability))
                        + (earned && disabled ? I18n.get("screen.forsaken_relics.rank_off") : "");
                int startY = y;
                // Wraps at WIDTH - 36 = 294 px, leaving room for the icon column at left+14.
                List<FormattedCharSequence> lines = font.split(Component.literal(text), WIDTH - 36);
                int color = earned && !disabled ? RANK : DIM;
                for (FormattedCharSequence line : lines) {
                    g.text(font, line, left + 22, y, color, false);
                    y += 10;
                }
                // The icon goes on the first line after wrapping: ⊘ for earned but off, ✦ for
                // earned and on, ✧ for not yet earned.
                g.text(font, earned ? (disabled ? "⊘" : "✦") : "✧", left + 14, startY, color, false);
                if (earned) {
                    // The hit box height is 10 px per wrapped line, for example 20 for two lines;
                    // only earned modifiers are recorded, so unearned ones cannot be toggled.
                    rankRows.add(new int[] {left + 12, startY - 1, WIDTH - 24,
                            y - startY, abilityIndex, currentModifier});
                    if (inside(mouseX, mouseY, left + 12, startY - 1, WIDTH - 24, y - startY,
                            listTop, listBottom)) {
                        tooltip = List.of(Component.translatable(disabled
                                ? "screen.forsaken_relics.rank_switch_on"
                                : "screen.forsaken_relics.rank_switch_off")
                                .withStyle(ChatFormatting.YELLOW));
                    }
                }
            }

            // Readouts from this ability's statistic.
            for (RelicSpec.MetricSpec metric : ability.statistic().metrics()) {
                String metricKey = abilityKey + ".statistic." + metric.id();
                // Metrics without a translation in the current language are skipped and take no
                // space.
                if (!I18n.exists(metricKey)) {
                    continue;
                }
                double count = progress.metric(ability.id(), metric.id());
                String formatted = metric.format().apply(count);
                g.text(font, Component.translatable(metricKey).append(": ").append(formatted),
                        left + 16, y, DIM, false);
                y += 10;
            }
            y += 8;
            abilityIndex++;
        }
        g.disableScissor();
        // Adding scroll back gives the height regardless of offset. For example, ending at y = 400
        // with scroll 50 and listTop 120 gives 330.
        contentHeight = (y + (int) scroll) - listTop;

        // Scrollbar.
        int view = listBottom - listTop;
        if (contentHeight > view) {
            // The thumb is proportional to the visible share, at least 12 px. With view 228 and
            // content 456 it is 114 px, and at the maximum scroll of 228 it sits 114 px below
            // listTop.
            int thumb = Math.max(12, view * view / contentHeight);
            int thumbY = listTop + (int) ((view - thumb) * scroll / (contentHeight - view));
            g.fill(left + WIDTH - 4, thumbY, left + WIDTH - 2, thumbY + thumb, 0xFF5A3A90);
        }

        // Widgets are drawn after the list so the buttons stay above it, and the tooltip is queued
        // last so it appears above everything.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        if (tooltip != null) {
            g.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
        }
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h, int clipTop, int clipBottom) {
        // Hit tests use half-open ranges and also require the pointer inside the visible list
        // band.
        return mx >= x && mx < x + w && my >= y && my < y + h
                && my >= clipTop && my < clipBottom;
    }

    private static String format(RelicSpec.StatSpec stat, double value) {
        // Uses the stat's own formatter and turns the result into a String.
        return String.valueOf(stat.format().apply(value));
    }

    /**
     * Builds translation arguments: each stat's current value, in stats().values() order, matching
     * the placeholders used by the descriptions and rank texts.
     */
    private static Object[] values(ItemStack stack, RelicSpec.AbilitySpec ability) {
        RelicProgress progress = Leveling.progress(stack);
        return ability.stats().values().stream()
                .map(s -> format(s, Leveling.value(s, progress.upgrades(ability.id(), s.id()))))
                .toArray();
    }

    /** Tooltip for an ability: its current (active-mode) description, mode-aware. */
    private List<Component> description(ItemStack stack, RelicSpec.AbilitySpec ability,
            String abilityKey, @Nullable String activeMode, RelicProgress progress) {
        // Prefers the description for the active mode when it is translated, otherwise falls back
        // to the ability's general description.
        String descriptionKey = activeMode != null
                && I18n.exists(abilityKey + "." + activeMode + ".description")
                        ? abilityKey + "." + activeMode + ".description"
                        : abilityKey + ".description";
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(abilityKey).withStyle(ChatFormatting.GOLD));
        String text = I18n.get(descriptionKey, values(stack, ability));
        // Wraps at 220 px and turns each line into its own grey tooltip line under the gold title.
        for (FormattedText split : font.getSplitter().splitLines(text, 220, Style.EMPTY)) {
            lines.add(Component.literal(split.getString()).withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Rows scrolled out of the list are hidden: a click there is not theirs.
        if (event.button() == 0 && event.y() >= top + HEADER + 2 && event.y() < bottom - 4) {
            ItemStack stack = stack();
            if (stack.getItem() instanceof ForsakenRelic relic) {
                List<RelicSpec.AbilitySpec> abilities = new ArrayList<>(relic.spec().abilities());
                // Click-to-switch rank row.
                for (int[] row : rankRows) {
                    if (event.x() >= row[0] && event.x() < row[0] + row[2]
                            && event.y() >= row[1] && event.y() < row[1] + row[3]) {
                        RelicSpec.AbilitySpec ability = abilities.get(row[4]);
                        send(ModNetwork.RelicAction.TOGGLE_RANK, ability.id(), ability.rankModifiers().get(row[5]).id());
                        // The click pitch sets the actions apart: 0.8 for rank toggles, 1.0 for
                        // mode changes, 1.2 for upgrades.
                        minecraft.getSoundManager().play(
                                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.8f));
                        return true;
                    }
                }
                // Click-to-switch mode header.
                for (int[] row : modeRows) {
                    if (event.x() >= row[0] && event.x() < row[0] + row[2]
                            && event.y() >= row[1] && event.y() < row[1] + 11) {
                        RelicSpec.AbilitySpec ability = abilities.get(row[3]);
                        // The mode is cycled by ability id; the stat argument is unused here and
                        // sent empty.
                        send(ModNetwork.RelicAction.CYCLE_MODE, ability.id(), "");
                        minecraft.getSoundManager().play(
                                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                        return true;
                    }
                }
                for (int[] plus : pluses) {
                    if (event.x() >= plus[0] && event.x() < plus[0] + 11
                            && event.y() >= plus[1] && event.y() < plus[1] + 11) {
                        List<RelicSpec.AbilitySpec> list = new ArrayList<>(relic.spec().abilities());
                        RelicSpec.AbilitySpec ability = list.get(plus[2]);
                        List<RelicSpec.StatSpec> statList = new ArrayList<>(ability.stats().values());
                        RelicSpec.StatSpec stat = statList.get(plus[3]);
                        // Only the request is sent; the displayed values change once the stack
                        // read by stack() changes.
                        send(ModNetwork.RelicAction.UPGRADE, ability.id(), stat.id());
                        minecraft.getSoundManager().play(
                                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.2f));
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // The same visible height as in the render: list bottom minus list top.
        int view = (bottom - 4) - (top + HEADER + 2);
        // Scrolling up (positive scrollY) lowers the offset by 14 px per notch. With content 300
        // and view 228 the range is 0 to 72, so scroll 10 with scrollY -1 becomes 24; the event is
        // always consumed.
        scroll = Math.max(0, Math.min(Math.max(0, contentHeight - view), scroll - scrollY * 14));
        return true;
    }
}
