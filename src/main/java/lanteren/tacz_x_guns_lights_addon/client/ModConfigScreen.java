/*
 * Builds a scrollable settings screen whose rows read and write Config values directly. m_7856_
 * stacks rows at virtual y positions starting from 0. applyScrollPositions then maps each row to a
 * screen y by subtracting scrollOffset, and sets f_93624_ and f_93623_ from whether the row
 * overlaps the scroll area and whether its condition holds. User edits call onUserChanged, which
 * marks the preset CUSTOM and saves a custom snapshot; preset cycling, reset and row refresh set
 * suppressUserChanged so their own config writes don't count as edits. m_7379_ saves Config.SPEC
 * before returning to the parent screen.
 */
package lanteren.tacz_x_guns_lights_addon.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

import org.jetbrains.annotations.Nullable;

import lanteren.tacz_x_guns_lights_addon.Config;

public class ModConfigScreen extends Screen {

    /**
     * Translation keys. For a labelled row, addRow also looks up the key plus ".tip" and attaches
     * a tooltip only when that key passes the Language check.
     */
    private static final String K_TITLE           = "screen.tacz_x_guns_lights_addon.title";
    private static final String K_SEC_QUALITY     = "section.tacz_x_guns_lights_addon.quality";
    private static final String K_SEC_TUNE        = "section.tacz_x_guns_lights_addon.tune";
    private static final String K_SEC_MUZZLE      = "section.tacz_x_guns_lights_addon.muzzle";
    private static final String K_SEC_TRACER      = "section.tacz_x_guns_lights_addon.tracer";
    private static final String K_SEC_GENERAL     = "section.tacz_x_guns_lights_addon.general";
    private static final String K_MUZZLE_STRENGTH = "option.tacz_x_guns_lights_addon.muzzle_strength";
    private static final String K_TRACER_STRENGTH = "option.tacz_x_guns_lights_addon.tracer_strength";
    private static final String K_SILENCED        = "option.tacz_x_guns_lights_addon.silenced";
    private static final String K_STRENGTH_OFF    = "strength.tacz_x_guns_lights_addon.off";
    private static final String K_STRENGTH_LOW    = "strength.tacz_x_guns_lights_addon.low";
    private static final String K_STRENGTH_MEDIUM = "strength.tacz_x_guns_lights_addon.medium";
    private static final String K_STRENGTH_HIGH   = "strength.tacz_x_guns_lights_addon.high";
    private static final String K_STRENGTH_CUSTOM = "strength.tacz_x_guns_lights_addon.custom";
    private static final String K_SILENCED_NONE        = "silenced.tacz_x_guns_lights_addon.none";
    private static final String K_SILENCED_TRACER      = "silenced.tacz_x_guns_lights_addon.tracer_only";
    private static final String K_SILENCED_NORMAL      = "silenced.tacz_x_guns_lights_addon.normal";
    private static final String K_BTN_ADVANCED_SHOW    = "button.tacz_x_guns_lights_addon.advanced_show";
    private static final String K_BTN_ADVANCED_HIDE    = "button.tacz_x_guns_lights_addon.advanced_hide";
    private static final String K_MUZZLE_RADIUS    = "option.tacz_x_guns_lights_addon.muzzle_radius";
    private static final String K_FLASH_DURATION   = "option.tacz_x_guns_lights_addon.flash_duration";
    private static final String K_BULLET_RADIUS    = "option.tacz_x_guns_lights_addon.bullet_radius";
    private static final String K_BULLET_HEAD_BONUS = "option.tacz_x_guns_lights_addon.bullet_head_bonus";
    private static final String K_BULLET_STEP      = "option.tacz_x_guns_lights_addon.bullet_step";
    private static final String K_BULLET_TTL       = "option.tacz_x_guns_lights_addon.bullet_ttl";
    private static final String K_BULLET_TRACER_ONLY = "option.tacz_x_guns_lights_addon.bullet_tracer_only";
    private static final String K_BALANCE_BY_TYPE  = "option.tacz_x_guns_lights_addon.balance_by_type";
    private static final String K_RADIUS_SCALE     = "option.tacz_x_guns_lights_addon.radius_scale";
    private static final String K_SUB_TICK         = "option.tacz_x_guns_lights_addon.sub_tick";
    private static final String K_IMPACT_BONUS     = "option.tacz_x_guns_lights_addon.impact_bonus";
    private static final String K_MUZZLE_OFFSET    = "option.tacz_x_guns_lights_addon.muzzle_offset";
    private static final String K_BTN_RESET        = "button.tacz_x_guns_lights_addon.reset";
    private static final String K_BTN_DONE         = "button.tacz_x_guns_lights_addon.done";
    private static final String K_ON               = "generic.tacz_x_guns_lights_addon.on";
    private static final String K_OFF              = "generic.tacz_x_guns_lights_addon.off";
    private static final String K_PRESET_LOW = "preset.tacz_x_guns_lights_addon.low";
    private static final String K_PRESET_MEDIUM = "preset.tacz_x_guns_lights_addon.medium";
    private static final String K_PRESET_HIGH = "preset.tacz_x_guns_lights_addon.high";
    private static final String K_PRESET_CUSTOM = "preset.tacz_x_guns_lights_addon.custom";

    /**
     * Pixel sizes. addRow advances the virtual y by the widget's m_93694_ plus 4, so rows built
     * with HERO_H or ROW_H stack with a 4-pixel gap.
     */
    private static final int ROW_H            = 20;
    private static final int HERO_H           = 26;
    private static final int ROW_GAP          = ROW_H + 4;

    /**
     * Each header after the first adds 12 above itself, then takes 14 plus 4 below, for 30 of
     * virtual height in all. The first header skips the 12 and takes 18.
     */
    private static final int HEADER_H         = 14;
    private static final int HEADER_GAP_BEFORE = 12;
    private static final int HEADER_GAP_AFTER  = 4;

    /**
     * Rows in the muzzle and tracer sections start 12 to the right and are 12 narrower, so their
     * right edge lines up with full-width rows.
     */
    private static final int INDENT           = 12;

    /**
     * PANEL_GAP separates the Reset and Done buttons. PANEL_TOP is the panel's top inset and also
     * the base for the title and the scroll area.
     */
    private static final int PANEL_GAP        = 6;
    private static final int PANEL_PAD        = 14;  // panel wider than widgets so scrollbar has a home
    private static final int PANEL_TOP        = 6;
    private static final int PANEL_BOTTOM_INSET = 6;

    /**
     * Screen that m_7379_ switches to after saving.
     */
    private final Screen parent;

    /**
     * Re-read from Config.detectCurrentPreset on each m_7856_ call and forced to CUSTOM by
     * onUserChanged. The preset button's label reads Config.detectCurrentPreset itself, not this
     * field.
     */
    private Config.Preset currentPreset = Config.Preset.MEDIUM;

    /**
     * virtualY is measured from the top of the scroll content, before scrolling. A null
     * enabledWhen means always enabled, and header rows never get f_93623_ true.
     */
    private record Row(AbstractWidget widget, int virtualY, @Nullable BooleanSupplier enabledWhen, boolean header) {}
    private final List<Row> rows = new ArrayList<>();

    /**
     * scrollOffset is the number of content pixels scrolled out above scrollAreaTop. The wheel
     * handler keeps it between 0 and maxScroll, and m_7856_ only clamps it, so a repeated call
     * keeps the scroll position.
     */
    private int scrollAreaTop;
    private int scrollAreaBottom;
    private int contentHeight;
    private double scrollOffset;

    /**
     * Column shared by every row. addHeader reads these fields, so m_7856_ must set them before
     * its first addHeader call.
     */
    private int listX;
    private int listW;

    /**
     * Kept so onUserChanged can relabel the preset button; its null check covers calls made before
     * the button exists.
     */
    private CycleButton presetBtn;
    /**
     * m_7856_ reads this field but never resets it, so whether the advanced rows are open carries
     * over from one call to the next.
     */
    private boolean advancedOpen = false;

    /**
     * True while the screen itself writes config values, so onUserChanged returns at once. Each
     * setter uses try/finally, so an exception cannot leave the flag stuck at true.
     */
    private boolean suppressUserChanged = false;

    public ModConfigScreen(Screen parent) {
        super(Component.m_237115_(K_TITLE));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Rows are rebuilt from scratch on each call, so clearing first keeps a repeated call from
        // stacking duplicate rows.
        rows.clear();
        // Taken from the config, so the screen opens showing whichever preset the current values
        // match.
        currentPreset = Config.detectCurrentPreset();

        // Width is capped at 360 and otherwise leaves 30 pixels on each side, then centred. With
        // f_96543_ at 300, w is 240 and x is 30; with f_96543_ at 800, w is 360 and x is 220.
        int w = Math.min(360, this.f_96543_ - 60);
        int x = this.f_96543_ / 2 - w / 2;
        this.listX = x;
        this.listW = w;

        // The bottom 38 pixels hold the Reset and Done buttons. With f_96544_ at 240 the scroll
        // area runs from 30 to 196. A very short screen is raised to a height of at least 20, so
        // maxScroll and the scrollbar never see a zero or negative height.
        int bottomPanelHeight = 38;
        this.scrollAreaTop = PANEL_TOP + 24;
        this.scrollAreaBottom = this.f_96544_ - bottomPanelHeight - 6;
        if (this.scrollAreaBottom < this.scrollAreaTop + 20) {
            this.scrollAreaBottom = this.scrollAreaTop + 20;
        }

        // Running virtual y. Each add method returns the y where the next row starts.
        int vy = 0;

        vy = addHeader(K_SEC_QUALITY, vy, true);
        // The hero row has no label, so it renders as a boxed, accented value. Its cycle starts
        // from the preset the config currently matches, applies the next one without counting it
        // as a user edit, and then refreshes every row so the sliders and toggles show the
        // preset's values.
        this.presetBtn = new CycleButton(x, w, HERO_H, null,
                () -> presetValueLabel(Config.detectCurrentPreset()),
                () -> {
                    Config.Preset next = Config.detectCurrentPreset().next();
                    applyPresetSilently(next);
                    currentPreset = next;
                    refreshRowValues();
                },
                true);
        vy = addRow(presetBtn, vy, null);

        vy = addHeader(K_SEC_TUNE, vy, false);
        // Changing a strength counts as a user edit, so the preset flips to CUSTOM.
        // refreshRowValues then re-reads every row from the config with suppression on.
        vy = addRow(new CycleButton(x, w, ROW_H, K_MUZZLE_STRENGTH,
                () -> strengthLabel(Config.muzzleStrength()),
                () -> { Config.setMuzzleStrength(Config.muzzleStrength().next()); onUserChanged(); refreshRowValues(); }), vy, null);
        vy = addRow(new CycleButton(x, w, ROW_H, K_TRACER_STRENGTH,
                () -> strengthLabel(Config.tracerStrength()),
                () -> { Config.setTracerStrength(Config.tracerStrength().next()); onUserChanged(); refreshRowValues(); }), vy, null);
        // Unlike the strength rows, this cycle skips onUserChanged, so changing it neither marks
        // the preset CUSTOM nor saves a custom snapshot.
        vy = addRow(new CycleButton(x, w, ROW_H, K_SILENCED,
                () -> silencedLabel(Config.SILENCED_LIGHT.get()),
                () -> { Config.SILENCED_LIGHT.set(Config.SILENCED_LIGHT.get().next()); refreshRowValues(); }), vy, null);

        // Uses the same 12-pixel gap as a header, so the advanced toggle stands apart from the
        // tune rows.
        vy += HEADER_GAP_BEFORE;
        // Flips advancedOpen and then calls m_232761_; the label switches between the show and
        // hide keys.
        vy = addRow(new CycleButton(x, w, ROW_H, null,
                () -> Component.m_237115_(advancedOpen ? K_BTN_ADVANCED_HIDE : K_BTN_ADVANCED_SHOW),
                () -> { advancedOpen = !advancedOpen; m_232761_(); }),
                vy, null);

        // Advanced rows exist only while open, so contentHeight, and with it maxScroll, grows when
        // they are shown.
        if (advancedOpen) {
            vy = addAdvancedRows(x, w, vy);
        }

        // Total virtual height, which maxScroll compares with the visible area.
        this.contentHeight = vy;

        // Splits the width into two buttons with a gap between them. For w at 240, halfW is 117
        // and Done starts at x + 123.
        int halfW = (w - PANEL_GAP) / 2;
        int panelY = this.f_96544_ - bottomPanelHeight + PANEL_BOTTOM_INSET;
        // Reset runs with suppression on, so the values written by resetToDefaults don't mark the
        // preset CUSTOM or save a snapshot. The preset is then detected again and all rows
        // re-read.
        m_142416_(new FlatButton(x, panelY, halfW, ROW_H,
                Component.m_237115_(K_BTN_RESET), false,
                () -> {
                    suppressUserChanged = true;
                    try { Config.resetToDefaults(); }
                    finally { suppressUserChanged = false; }
                    currentPreset = Config.detectCurrentPreset();
                    refreshRowValues();
                }));
        // Done takes the same path as m_7379_, so the config is saved before the parent screen
        // returns.
        m_142416_(new FlatButton(x + halfW + PANEL_GAP, panelY, halfW, ROW_H,
                Component.m_237115_(K_BTN_DONE), true,
                this::m_7379_));

        // Headers go through m_169394_, while other rows use m_142416_, the same call the bottom
        // buttons use.
        for (Row row : rows) {
            if (row.header()) m_169394_(row.widget());
            else m_142416_(row.widget());
        }

        // Runs after contentHeight is known, so an offset left over from a taller layout (for
        // example, with the advanced rows hidden again) is pulled back within range.
        this.scrollOffset = Math.min(this.scrollOffset, maxScroll());
        applyScrollPositions();
    }

    /**
     * Returns the virtual y just below the header, ready for its first row.
     */
    private int addHeader(String labelKey, int vy, boolean first) {
        if (!first) vy += HEADER_GAP_BEFORE;
        rows.add(new Row(new SectionHeader(listX, vy, listW, HEADER_H, labelKey, this.f_96547_),
                vy, null, true));
        return vy + HEADER_H + HEADER_GAP_AFTER;
    }

    /**
     * Muzzle rows are enabled only while MUZZLE_FLASH_ENABLED is true, and tracer rows only while
     * BULLET_LIGHTING_ENABLED is true. These suppliers are evaluated on every applyScrollPositions
     * call, so a config change shows up on the next frame.
     */
    private int addAdvancedRows(int x, int w, int vy) {
        vy = addHeader(K_SEC_MUZZLE, vy, false);
        BooleanSupplier muzzleOn   = Config.MUZZLE_FLASH_ENABLED::get;
        BooleanSupplier tracerGroup = Config.BULLET_LIGHTING_ENABLED::get;

        int ix = x + INDENT;
        int iw = w - INDENT;
        // Each IntSlider is given its own min and max, and config values outside that range are
        // clamped for display.
        vy = addRow(new IntSlider(ix, iw, ROW_H, K_MUZZLE_RADIUS,
                Config.MUZZLE_RADIUS, 1, 15, this::onUserChanged), vy, muzzleOn);
        vy = addRow(new IntSlider(ix, iw, ROW_H, K_FLASH_DURATION,
                Config.MUZZLE_FLASH_DURATION_TICKS, 1, 20, this::onUserChanged), vy, muzzleOn);
        // BlockStepSlider spans 0.5 to the given max in steps of 0.25, here 0.5 to 4.0.
        vy = addRow(new BlockStepSlider(ix, iw, ROW_H, K_MUZZLE_OFFSET,
                Config.MUZZLE_OFFSET_BLOCKS, 4.0, this::onUserChanged), vy, muzzleOn);

        vy = addHeader(K_SEC_TRACER, vy, false);
        vy = addRow(new IntSlider(ix, iw, ROW_H, K_BULLET_RADIUS,
                Config.BULLET_TRACER_RADIUS, 1, 15, this::onUserChanged), vy, tracerGroup);
        vy = addRow(new IntSlider(ix, iw, ROW_H, K_BULLET_HEAD_BONUS,
                Config.BULLET_TRACER_HEAD_BONUS, 0, 8, this::onUserChanged), vy, tracerGroup);
        vy = addRow(new BlockStepSlider(ix, iw, ROW_H, K_BULLET_STEP,
                Config.BULLET_TRACER_STEP_BLOCKS, 8.0, this::onUserChanged), vy, tracerGroup);
        vy = addRow(new IntSlider(ix, iw, ROW_H, K_BULLET_TTL,
                Config.BULLET_TRACER_TTL_TICKS, 1, 20, this::onUserChanged), vy, tracerGroup);
        vy = addRow(new IntSlider(ix, iw, ROW_H, K_IMPACT_BONUS,
                Config.BULLET_IMPACT_BONUS, 0, 10, this::onUserChanged), vy, tracerGroup);
        vy = addRow(new BoolButton(ix, iw, ROW_H, K_BULLET_TRACER_ONLY,
                Config.BULLET_TRACER_ONLY_TRACER_AMMO, this::onUserChanged), vy, tracerGroup);

        // General rows are full width and have no enable condition.
        vy = addHeader(K_SEC_GENERAL, vy, false);
        vy = addRow(new BoolButton(x, w, ROW_H, K_BALANCE_BY_TYPE,
                Config.BALANCE_ENABLED, this::onUserChanged), vy, null);
        vy = addRow(new BoolButton(x, w, ROW_H, K_SUB_TICK,
                Config.SUB_TICK_LIGHT, this::onUserChanged), vy, null);
        vy = addRow(new PercentSlider(x, w, ROW_H, K_RADIUS_SCALE,
                Config.GLOBAL_RADIUS_SCALE, this::onUserChanged), vy, null);

        return vy;
    }

    /**
     * Attaches the optional tooltip, records the row, and returns the next y as this widget's
     * m_93694_ plus 4.
     */
    private int addRow(AbstractWidget widget, int vy, @Nullable BooleanSupplier enabledWhen) {
        widget.m_257544_(tooltipIfTranslated(widget));
        rows.add(new Row(widget, vy, enabledWhen, false));
        return vy + widget.m_93694_() + 4;
    }

    /**
     * Only Labelled widgets can get a tooltip, and only when the key plus ".tip" passes m_6722_ on
     * the Language instance from m_128107_. Otherwise the result is null.
     */
    @Nullable
    private static Tooltip tooltipIfTranslated(AbstractWidget widget) {
        if (widget instanceof Labelled l) {
            String tipKey = l.labelKey() + ".tip";
            if (!Language.m_128107_().m_6722_(tipKey)) return null;
            return Tooltip.m_257550_(Component.m_237115_(tipKey));
        }
        return null;
    }

    /**
     * The switch expressions here and in the next two methods cover every enum constant without a
     * default, so adding a constant fails to compile until it is mapped to a key.
     */
    private static Component presetValueLabel(Config.Preset preset) {
        return Component.m_237115_(switch (preset) {
            case LOW -> K_PRESET_LOW;
            case MEDIUM -> K_PRESET_MEDIUM;
            case HIGH -> K_PRESET_HIGH;
            case CUSTOM -> K_PRESET_CUSTOM;
        });
    }

    private static Component strengthLabel(Config.Strength strength) {
        return Component.m_237115_(switch (strength) {
            case OFF -> K_STRENGTH_OFF;
            case LOW -> K_STRENGTH_LOW;
            case MEDIUM -> K_STRENGTH_MEDIUM;
            case HIGH -> K_STRENGTH_HIGH;
            case CUSTOM -> K_STRENGTH_CUSTOM;
        });
    }

    private static Component silencedLabel(Config.SilencedLight silenced) {
        return Component.m_237115_(switch (silenced) {
            case NONE -> K_SILENCED_NONE;
            case TRACER_ONLY -> K_SILENCED_TRACER;
            case NORMAL -> K_SILENCED_NORMAL;
        });
    }

    /**
     * How far the content can scroll. For example, with contentHeight 400 and a visible height of
     * 166, the limit is 234; content shorter than the area gives 0.
     */
    private int maxScroll() {
        int visible = scrollAreaBottom - scrollAreaTop;
        return Math.max(0, contentHeight - visible);
    }

    /**
     * Writes a whole preset without counting it as a user edit, so it is neither flipped to CUSTOM
     * nor saved as a snapshot.
     */
    private void applyPresetSilently(Config.Preset p) {
        suppressUserChanged = true;
        try { Config.applyPreset(p); }
        finally { suppressUserChanged = false; }
    }

    /**
     * Suppression stays on while each widget re-reads its value, so nothing during the refresh
     * counts as a user edit. Widgets that are not Refreshable, such as SectionHeader, are skipped.
     */
    private void refreshRowValues() {
        suppressUserChanged = true;
        try {
            for (Row row : rows) {
                if (row.widget() instanceof Refreshable r) r.refresh();
            }
        } finally {
            suppressUserChanged = false;
        }
    }

    /**
     * Maps virtual to screen y. With scrollAreaTop 30, virtualY 100 and scrollOffset 40, the row
     * lands at 90. A row that only partly overlaps the area keeps f_93624_ true.
     */
    private void applyScrollPositions() {
        for (Row row : rows) {
            AbstractWidget w = row.widget();
            int realY = this.scrollAreaTop + row.virtualY() - (int) this.scrollOffset;
            w.m_253211_(realY);

            boolean fullyAbove = realY + w.m_93694_() <= this.scrollAreaTop;
            boolean fullyBelow = realY >= this.scrollAreaBottom;
            w.f_93624_ = !fullyAbove && !fullyBelow;
            // Rows outside the area, headers, and rows whose condition is false all get f_93623_
            // false; the row renderers also pass this value to UiStyle for their drawing state.
            w.f_93623_ = w.f_93624_ && !row.header() && isRowEnabled(row);
        }
    }

    /**
     * A null condition counts as enabled.
     */
    private static boolean isRowEnabled(Row row) {
        BooleanSupplier cond = row.enabledWhen();
        return cond == null || cond.getAsBoolean();
    }

    /**
     * Returns at once while suppressed. Only the first edit relabels the preset button, but every
     * edit saves a custom snapshot.
     */
    private void onUserChanged() {
        if (suppressUserChanged) return;
        if (currentPreset != Config.Preset.CUSTOM) {
            currentPreset = Config.Preset.CUSTOM;
            if (presetBtn != null) presetBtn.refresh();
        }
        Config.saveCustomSnapshot();
    }

    /**
     * The wheel scrolls only while the pointer's y is inside the scroll area: a delta of 1 moves
     * the content up by 15 pixels, clamped to between 0 and maxScroll. Outside the area the event
     * goes to super.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseY >= this.scrollAreaTop && mouseY <= this.scrollAreaBottom) {
            this.scrollOffset -= delta * 15.0;
            this.scrollOffset = Math.max(0.0, Math.min(maxScroll(), this.scrollOffset));
            applyScrollPositions();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Saves Config.SPEC first, so edits persist even when f_96541_ is null and no screen switch
     * happens.
     */
    @Override
    public void m_7379_() {
        Config.SPEC.save();
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    /**
     * Positions and enable states are recomputed at the start of each frame, so conditions on the
     * muzzle and tracer rows track live config values.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        applyScrollPositions();

        int panelX1 = this.listX - PANEL_PAD;
        int panelX2 = this.listX + this.listW + PANEL_PAD;
        UiStyle.panel(graphics, panelX1, PANEL_TOP, panelX2, this.f_96544_ - PANEL_TOP);
        UiStyle.divider(graphics, panelX1 + 1, panelX2 - 1, this.scrollAreaTop - 1);
        UiStyle.divider(graphics, panelX1 + 1, panelX2 - 1, this.scrollAreaBottom);

        // Only rows flagged f_93624_ are drawn, between m_280588_ over the scroll area's bounds
        // and m_280618_.
        graphics.m_280588_(0, this.scrollAreaTop, this.f_96543_, this.scrollAreaBottom);
        for (Row row : rows) {
            AbstractWidget w = row.widget();
            if (w.f_93624_) {
                w.m_88315_(graphics, mouseX, mouseY, partialTick);
            }
        }
        graphics.m_280618_();
        // Clears f_93624_ on every row before super.m_88315_, which also holds the rows, so that
        // pass does not draw them a second time. Only the bottom buttons keep their flag.
        for (Row row : rows) {
            row.widget().f_93624_ = false;
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Restores f_93624_ and f_93623_ from the scroll position once super has drawn.
        applyScrollPositions();

        // Title is centred 8 pixels below the panel top and drawn through UiStyle.caps.
        graphics.m_280137_(this.f_96547_, UiStyle.caps(this.f_96539_), this.f_96543_ / 2, PANEL_TOP + 8, UiStyle.TEXT);
        renderScrollbar(graphics);
    }

    /**
     * Draws nothing when the content fits. Thumb height scales as trackH squared over trackH plus
     * max, with a minimum of 20; the multiply is done in long to avoid int overflow. For trackH
     * 162 and max 234 the thumb is 66 high, and at offset 117 it sits 48 below the track top.
     */
    private void renderScrollbar(GuiGraphics graphics) {
        int max = maxScroll();
        if (max <= 0) return;
        int trackX = this.listX + this.listW + PANEL_PAD - 6;
        int trackTop = this.scrollAreaTop + 2;
        int trackBottom = this.scrollAreaBottom - 2;
        int trackH = trackBottom - trackTop;
        int thumbH = Math.max(20, (int) ((long) trackH * trackH / (trackH + max)));
        int thumbY = trackTop + (int) ((trackH - thumbH) * (this.scrollOffset / max));
        graphics.m_280509_(trackX, trackTop, trackX + 3, trackBottom, UiStyle.BOX);
        graphics.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumbH, UiStyle.ACCENT_DIM);
    }

    /**
     * Cycles a value on each press: runs onCycle, then rebuilds its own message. With a null
     * labelKey it renders as a box showing only the value; otherwise the label sits on the left
     * and the value, wrapped in angle quotes, on the right.
     */
    private static class CycleButton extends Button implements Refreshable, Labelled {
        @Nullable private final String labelKey;
        private final Supplier<Component> valueLabel;
        private final boolean accent;

        CycleButton(int x, int w, int h, @Nullable String labelKey,
                           Supplier<Component> valueLabel, Runnable onCycle) {
            this(x, w, h, labelKey, valueLabel, onCycle, false);
        }

        CycleButton(int x, int w, int h, @Nullable String labelKey,
                           Supplier<Component> valueLabel, Runnable onCycle, boolean accent) {
            // Starts at y 0; applyScrollPositions sets the real y.
            super(x, 0, w, h, buildMessage(labelKey, valueLabel),
                    b -> { onCycle.run(); ((CycleButton) b).refresh(); }, f_252438_);
            this.labelKey = labelKey;
            this.valueLabel = valueLabel;
            this.accent = accent;
        }

        @Override public String labelKey() { return labelKey; }

        /**
         * Produces "label: value", or just the value when there is no label.
         */
        private static Component buildMessage(@Nullable String labelKey, Supplier<Component> valueLabel) {
            Component value = valueLabel.get();
            if (labelKey == null) return value;
            return Component.m_237115_(labelKey).m_7220_(Component.m_237113_(": ")).m_7220_(value);
        }

        @Override
        public void refresh() { m_93666_(buildMessage(labelKey, valueLabel)); }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Rendering calls valueLabel.get() every frame, so the drawn value stays current even
            // before refresh updates the stored message.
            Font font = Minecraft.m_91087_().f_91062_;
            boolean hovered = this.m_198029_();
            if (labelKey == null) {
                UiStyle.box(graphics, font,
                        UiStyle.caps(valueLabel.get()),
                        this.m_252754_(), this.m_252907_(),
                        this.m_5711_(), this.m_93694_(),
                        hovered, this.f_93623_, accent);
            } else {
                UiStyle.rowHover(graphics, this.m_252754_(), this.m_252907_(),
                        this.m_5711_(), this.m_93694_(), hovered, this.f_93623_);
                UiStyle.labelLeft(graphics, font, Component.m_237115_(labelKey),
                        this.m_252754_(), this.m_252907_(),
                        this.m_93694_(), this.f_93623_);
                String value = "‹ " + UiStyle.caps(valueLabel.get()) + " ›";
                UiStyle.valueRight(graphics, font, value,
                        this.m_252754_(), this.m_5711_(),
                        this.m_252907_(), this.m_93694_(), this.f_93623_);
            }
        }
    }

    /**
     * Bottom-bar button. It is never added to rows, so scrolling, clipping and the f_93624_ reset
     * in m_88315_ never touch it.
     */
    private static class FlatButton extends Button {
        private final boolean accent;

        FlatButton(int x, int y, int w, int h, Component label, boolean accent, Runnable onPress) {
            super(x, y, w, h, label, b -> onPress.run(), f_252438_);
            this.accent = accent;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            UiStyle.box(graphics, font, UiStyle.caps(this.m_6035_()),
                    this.m_252754_(), this.m_252907_(),
                    this.m_5711_(), this.m_93694_(),
                    this.m_198029_(), this.f_93623_, accent);
        }
    }

    /**
     * Draws a section title. Its overrides return false, f_93623_ is false from construction, and
     * applyScrollPositions keeps it false for header rows.
     */
    private static class SectionHeader extends AbstractWidget {
        private final Font font;

        SectionHeader(int x, int y, int w, int h, String labelKey, Font font) {
            super(x, y, w, h, Component.m_237115_(labelKey));
            this.font = font;
            this.f_93623_ = false; // not clickable; skip input handling
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            UiStyle.sectionHeader(graphics, font, this.m_6035_(),
                    this.m_252754_(), this.m_252907_(),
                    this.m_5711_(), this.m_93694_());
        }

        @Override public boolean m_142518_() { return false; }
        @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
        @Override public boolean m_5953_(double mouseX, double mouseY) { return false; }

        @Override
        protected void m_168797_(NarrationElementOutput out) {
            // no-op: headers aren't interactive
        }
    }

    /**
     * Shared slider. f_93577_ holds the knob position from 0 to 1, and each subclass maps it to a
     * config value. The super constructor runs before a subclass has set labelKey, so the message
     * starts empty and each subclass calls m_5695_ itself once its fields are assigned.
     */
    private abstract static class BedrockSlider extends AbstractSliderButton implements Refreshable, Labelled {
        BedrockSlider(int x, int w, int h, double initialValue) {
            super(x, 0, w, h, Component.m_237119_(), initialValue);
        }

        abstract Component valueText();

        @Override
        protected void m_5695_() {
            // Builds the message as "label: value" from the subclass's labelKey and valueText.
            m_93666_(Component.m_237115_(labelKey()).m_7220_(Component.m_237113_(": ")).m_7220_(valueText()));
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            UiStyle.rowHover(graphics, this.m_252754_(), this.m_252907_(),
                    this.m_5711_(), this.m_93694_(), this.m_198029_(), this.f_93623_);
            UiStyle.labelLeft(graphics, font, Component.m_237115_(labelKey()),
                    this.m_252754_(), this.m_252907_(),
                    this.m_93694_(), this.f_93623_);
            UiStyle.sliderLine(graphics, this.m_252754_(), this.m_252907_(),
                    this.m_5711_(), this.m_93694_(), this.f_93577_, this.f_93623_);
            UiStyle.valueRight(graphics, font, valueText().getString(),
                    this.m_252754_(), this.m_5711_(),
                    this.m_252907_(), this.m_93694_(), this.f_93623_);
        }
    }

    /**
     * Maps the knob position linearly onto min to max. For min 1 and max 15, position 0.5 gives 1
     * + round(7.0) = 8.
     */
    private static class IntSlider extends BedrockSlider {
        private final ForgeConfigSpec.IntValue cfg;
        private final String labelKey;
        private final int min, max;
        private final ChangeListener listener;

        /**
         * True during construction and refresh, so any config write in m_5697_ then skips the
         * listener.
         */
        private boolean initializing = true;

        IntSlider(int x, int w, int h, String labelKey, ForgeConfigSpec.IntValue cfg,
                         int min, int max, ChangeListener listener) {
            super(x, w, h, normalized(cfg.get(), min, max));
            this.labelKey  = labelKey;
            this.cfg       = cfg;
            this.min       = min;
            this.max       = max;
            this.listener  = listener;
            m_5695_();
            this.initializing = false;
        }

        /**
         * Clamps first, so a stored value above max shows the knob at 1.0. For example, 20 with a
         * range of 1 to 15 maps to (15 - 1) / 14 = 1.0.
         */
        private static double normalized(int current, int min, int max) {
            int clamped = Math.max(min, Math.min(max, current));
            return (clamped - min) / (double) (max - min);
        }

        @Override public String labelKey() { return labelKey; }

        @Override
        public void refresh() {
            this.initializing = true;
            // Same clamp and scaling as normalized, applied to the live config value.
            int clamped = Math.max(min, Math.min(max, cfg.get()));
            this.f_93577_ = (clamped - min) / (double) (max - min);
            m_5695_();
            this.initializing = false;
        }

        @Override
        Component valueText() {
            int value = min + (int) Math.round(f_93577_ * (max - min));
            return Component.m_237113_(String.valueOf(value));
        }

        /**
         * Writes only when the rounded integer differs from the stored one, so small knob moves
         * within the same step cause no write and no snapshot.
         */
        @Override
        protected void m_5697_() {
            int current = min + (int) Math.round(f_93577_ * (max - min));
            if (cfg.get() != current) {
                cfg.set(current);
                if (!initializing && listener != null) listener.onChanged();
            }
        }
    }

    /**
     * Edits a config value stored as a fraction from 0 to 1, in 5% steps; the slider position is
     * the stored value itself.
     */
    private static class PercentSlider extends BedrockSlider {
        private final ForgeConfigSpec.DoubleValue cfg;
        private final String labelKey;
        private final ChangeListener listener;

        private boolean initializing = true;

        PercentSlider(int x, int w, int h, String labelKey, ForgeConfigSpec.DoubleValue cfg,
                             ChangeListener listener) {
            super(x, w, h, clamp01(cfg.get()));
            this.labelKey  = labelKey;
            this.cfg       = cfg;
            this.listener  = listener;
            m_5695_();
            this.initializing = false;
        }

        private static double clamp01(double v) {
            if (v < 0.0) return 0.0;
            if (v > 1.0) return 1.0;
            return v;
        }

        @Override public String labelKey() { return labelKey; }

        @Override
        public void refresh() {
            this.initializing = true;
            this.f_93577_ = clamp01(cfg.get());
            m_5695_();
            this.initializing = false;
        }

        @Override
        Component valueText() {
            // Shown in the same 5% steps as stored below, e.g. position 0.437 reads 45%.
            int percent = (int) Math.round(f_93577_ * 20.0) * 5;
            return Component.m_237113_(percent + "%");
        }

        @Override
        protected void m_5697_() {
            // Rounds to the nearest 0.05: position 0.437 gives 8.74, which rounds to 9, so 0.45 is
            // stored. The 1e-6 tolerance absorbs floating-point noise so an unchanged value is not
            // written again.
            double rounded = Math.round(f_93577_ * 20.0) / 20.0;
            if (Math.abs(cfg.get() - rounded) > 1e-6) {
                cfg.set(rounded);
                if (!initializing && listener != null) listener.onChanged();
            }
        }
    }

    /**
     * Edits a block distance from 0.5 to max in 0.25 steps.
     */
    private static class BlockStepSlider extends BedrockSlider {
        private static final double MIN = 0.5;
        private static final double STEP = 0.25;

        private final ForgeConfigSpec.DoubleValue cfg;
        private final String labelKey;
        private final ChangeListener listener;
        /** The slider's top, kept within the config's range: 4 blocks for the flash offset. */
        private final double max;

        private boolean initializing = true;

        BlockStepSlider(int x, int w, int h, String labelKey, ForgeConfigSpec.DoubleValue cfg,
                               double max, ChangeListener listener) {
            super(x, w, h, normalize(cfg.get(), max));
            this.max = max;
            this.labelKey = labelKey;
            this.cfg = cfg;
            this.listener = listener;
            m_5695_();
            this.initializing = false;
        }

        /**
         * Clamps to the slider range, then scales it to 0 to 1. With max 4, a stored value of 2
         * gives 1.5 / 3.5, about 0.43.
         */
        private static double normalize(double blocks, double max) {
            double clamped = Math.max(MIN, Math.min(max, blocks));
            return (clamped - MIN) / (max - MIN);
        }

        private double blocks() {
            double raw = MIN + f_93577_ * (max - MIN);
            // The slider covers 0.5 to max blocks in 0.25 steps. For example, with max 8 position 0.11
            // gives 1.325, and 1.325 / 0.25 = 5.3 rounds to 5, so the value is 1.25.
            return Math.round(raw / STEP) * STEP;
        }

        @Override public String labelKey() { return labelKey; }

        @Override
        public void refresh() {
            this.initializing = true;
            this.f_93577_ = normalize(cfg.get(), max);
            m_5695_();
            this.initializing = false;
        }

        @Override
        Component valueText() {
            // Always two decimals, so the 0.25 steps read as values like 1.25 or 0.50.
            return Component.m_237113_(String.format("%.2f", blocks()));
        }

        @Override
        protected void m_5697_() {
            // Writes the rounded step value only when it differs from the stored value by more
            // than 1e-6.
            double current = blocks();
            if (Math.abs(cfg.get() - current) > 1e-6) {
                cfg.set(current);
                if (!initializing && listener != null) listener.onChanged();
            }
        }
    }

    /**
     * Each press flips the BooleanValue, relabels the button and notifies the listener. The drawn
     * toggle reads cfg.get() every frame, while refresh rebuilds the stored message after outside
     * changes.
     */
    private static class BoolButton extends Button implements Refreshable, Labelled {
        private final ForgeConfigSpec.BooleanValue cfg;
        private final String labelKey;

        BoolButton(int x, int w, int h, String labelKey, ForgeConfigSpec.BooleanValue cfg,
                          ChangeListener listener) {
            super(x, 0, w, h, buildMessage(labelKey, cfg.get()),
                    b -> {
                        boolean newVal = !cfg.get();
                        cfg.set(newVal);
                        b.m_93666_(buildMessage(labelKey, newVal));
                        // No initializing guard is needed here: this lambda runs only on a press,
                        // never during construction or refresh.
                        if (listener != null) listener.onChanged();
                    }, f_252438_);
            this.cfg = cfg;
            this.labelKey = labelKey;
        }

        @Override public String labelKey() { return labelKey; }

        private static Component buildMessage(String labelKey, boolean on) {
            String stateKey = on ? K_ON : K_OFF;
            return Component.m_237115_(labelKey)
                    .m_7220_(Component.m_237113_(": "))
                    .m_7220_(Component.m_237115_(stateKey));
        }

        @Override
        public void refresh() { m_93666_(buildMessage(labelKey, cfg.get())); }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            UiStyle.rowHover(graphics, this.m_252754_(), this.m_252907_(),
                    this.m_5711_(), this.m_93694_(), this.m_198029_(), this.f_93623_);
            UiStyle.labelLeft(graphics, font, Component.m_237115_(labelKey),
                    this.m_252754_(), this.m_252907_(),
                    this.m_93694_(), this.f_93623_);
            UiStyle.segmentedToggle(graphics, font,
                    this.m_252754_() + this.m_5711_() - UiStyle.PAD, this.m_252907_(),
                    this.m_93694_(), cfg.get(), this.f_93623_,
                    UiStyle.caps(Component.m_237115_(K_OFF)),
                    UiStyle.caps(Component.m_237115_(K_ON)));
        }
    }

    /**
     * Labelled supplies the key for labels and tooltip lookup, Refreshable is what
     * refreshRowValues calls, and ChangeListener is filled with this::onUserChanged.
     */
    private interface Labelled { String labelKey(); }
    private interface Refreshable { void refresh(); }
    private interface ChangeListener { void onChanged(); }
}
