/*
 * Exercises the client-side pieces against a hosted client: distance-based tick throttling of
 * block entities, block-entity render culling, culling of locally played and packet sounds, the
 * mod-list config screen, the Sodium options page, Sable sub-level handling, and client config
 * load and save. Most tests rewrite the client TOML through load(), apply a preset or setter, then
 * count what actually ticked, was drawn or started playing. The helpers share static state: the
 * run folder's config file, the client singleton, and the time counter that fresh() moves forward
 * so each sound test starts well past earlier plays.
 */
package com.example.createtickcontroller;

import static com.example.createtickcontroller.config.TickControllerClientConfig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.createtickcontroller.client.QualityPresets;
import com.example.createtickcontroller.client.SodiumConfigIntegration;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import net.caffeinemc.mods.sodium.api.config.structure.*;
import net.irisshaders.iris.api.v0.IrisApi;
import net.caffeinemc.mods.sodium.client.config.ConfigManager;
import net.minecraft.client.*;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.*;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.config.*;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;
import org.junit.jupiter.api.*;

class ClientPiecesTest {
    /**
     * CFG is the config folder under the run folder that Hosted loaded the mod with; FILE is the
     * client TOML inside it, which load() overwrites and sodiumPage and clientConfigLoadAndSave
     * read back.
     */
    static final Path CFG = Hosted.RUN.resolve("config"), FILE = CFG.resolve("createtickcontroller-client.toml");
    /**
     * Game-time base for fresh() and localSoundCulling; each use adds to it, so every fresh level
     * starts at least 10,000 ticks after any earlier one.
     */
    static long time = 1_000_000;

    /**
     * Counts its own ticks in n, so a test sees how many of the level's ticks the throttle let
     * through; super.tick() keeps the parent's tick behaviour.
     */
    static class Probe extends SmartBlockEntity {
        int n;
        /**
         * Places the probe on the x axis, so x is its distance from the player and camera that
         * Hosted.clientLevel() puts at the origin.
         */
        Probe(int x) { this(new BlockPos(x, 0, 0)); }
        Probe(BlockPos pos) { super(pos); }
        @Override public void tick() { super.tick(); n++; }
    }

    /**
     * Its simple name matches the cullingExclusions entry "Pipe" in distanceTickThrottle.
     */
    static class Pipe extends Probe { Pipe(int x) { super(x); } }

    /**
     * Writes the TOML, then unloads and reloads the CLIENT configs from CFG so the new file takes
     * effect; an empty string reloads from a file with no entries.
     */
    static void load(String toml) throws Exception {
        Files.writeString(FILE, toml);
        ConfigTracker.unloadConfigs(ModConfig.Type.CLIENT);
        ConfigTracker.loadConfigs(ModConfig.Type.CLIENT, CFG);
    }

    /**
     * Leaves the client config file empty and reloaded for whatever runs after this class.
     */
    @AfterAll
    static void restore() throws Exception { load(""); }

    /**
     * Uses a new client level on every call, so probes added by earlier calls are not ticked
     * again.
     */
    static List<Integer> ticks(int n, Probe... ps) {
        return ticks(Hosted.clientLevel(), n, ps);
    }

    /**
     * Resets the dynamic divisor to 1 and clears the per-class divisors so only the client's
     * distance rules decide, adds each probe, ticks the level n times and returns each probe's
     * tick count in argument order.
     */
    static List<Integer> ticks(ClientLevel l, int n, Probe... ps) {
        TickControllerManager.setDynamicDivisor(1);
        TickControllerManager.setClassDivisors(Map.of());
        for (Probe p : ps) l.setBlockEntity(p);
        for (int i = 0; i < n; i++) l.tick(() -> true);
        return Stream.of(ps).map(p -> p.n).toList();
    }

    /**
     * Puts the client in a new level and jumps its game time forward, so sounds counted in earlier
     * ticks lie far in the past.
     */
    static ClientLevel fresh() {
        ClientLevel l = Hosted.clientLevel();
        l.setGameTime(time += 10_000);
        return l;
    }

    /**
     * Plays n sounds at (x, 0, 0) and returns how many the sound manager started. With src null
     * each goes through the client's sound packet handler as a BLOCKS sound; otherwise it is
     * played directly with that source. Id "*" gives every sound its own id s0, s1, ..., so they
     * count as different sounds.
     */
    static int play(int n, String id, double x, float vol, SoundSource src) {
        List<?> s = Minecraft.getInstance().getSoundManager().started;
        int before = s.size();
        for (int i = 0; i < n; i++) {
            var rl = ResourceLocation.fromNamespaceAndPath("t", id.equals("*") ? "s" + i : id);
            if (src == null) Minecraft.getInstance().getConnection().handleSoundEvent(new ClientboundSoundPacket(
                    Holder.direct(SoundEvent.createVariableRangeEvent(rl)), SoundSource.BLOCKS, x, 0, 0, vol, 1f, 0L));
            else Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(rl, src, vol, x, 0, 0));
        }
        // Counting growth of the started list keeps sounds from earlier calls out of the result.
        return s.size() - before;
    }

    static int play(int n, String id, double x) { return play(n, id, x, 1f, SoundSource.BLOCKS); }

    /** The render dispatcher, its camera looking south (+z), nothing drawn yet. */
    static BlockEntityRenderDispatcher dispatcher() {
        Camera cam = Minecraft.getInstance().gameRenderer.getMainCamera();
        cam.setRotation(0, 0);
        var d = Minecraft.getInstance().getBlockEntityRenderDispatcher();
        d.camera = cam;
        // Emptying drawn lets a test compare it with exactly the block entities drawn after this
        // call.
        d.drawn.clear();
        return d;
    }

    /**
     * Moves the sound tests into the next game tick.
     */
    static void next(ClientLevel l) { l.setGameTime(l.getGameTime() + 1); }

    @Test
    void distanceTickThrottle() throws Exception {
        // Excludes the Pipe class, by simple name, from distance throttling.
        load("[clientTicks]\ncullingExclusions = [\"Pipe\"]\n");
        QualityPresets.NORMAL.apply();
        Probe virt = new Probe(101);
        virt.markVirtual();
        // Over 16 ticks with the NORMAL preset, probes 10, 40 and 100 blocks away tick 16, 8 and 4
        // times, while the virtual probe and the excluded Pipe, though 101 and 102 away, tick
        // every time.
        assertEquals(List.of(16, 8, 4, 16, 16),
                ticks(16, new Probe(10), new Probe(40), new Probe(100), virt, new Pipe(102)));
    }

    @Test
    void renderCulling() {
        QualityPresets.NORMAL.apply();
        setOtherRenderDistance(24);
        Hosted.clientLevel();
        var d = dispatcher();
        BlockEntity c40 = new SmartBlockEntity(new BlockPos(0, 0, 40)), o20 = new BlockEntity(new BlockPos(0, 0, 20)),
                back = new SmartBlockEntity(new BlockPos(0, 0, -10));
        for (BlockEntity be : List.of(c40, new SmartBlockEntity(new BlockPos(0, 0, 50)), o20,
                new BlockEntity(new BlockPos(0, 0, 30)), back)) d.render(be, 0f, new PoseStack(), null);
        // The camera faces +z from the origin: the Create entity at 40 is within NORMAL's 48-block
        // distance and the one at 50 is not; the plain entity at 20 is within 24 and the one at 30
        // is not; back lies behind the camera and is not drawn.
        assertEquals(List.of(c40, o20), d.drawn);
        // Of the two renders of back, inside and outside an Iris shadow pass, exactly one is
        // drawn, so drawn gains back once.
        IrisApi.getInstance().renderingShadowPass = true;
        d.render(back, 0f, new PoseStack(), null);
        IrisApi.getInstance().renderingShadowPass = false;
        d.render(back, 0f, new PoseStack(), null);
        assertEquals(List.of(c40, o20, back), d.drawn);
        // With the first culling flag off, back is drawn again even outside a shadow pass.
        setCullingFlags(false, true);
        d.render(back, 0f, new PoseStack(), null);
        assertEquals(List.of(c40, o20, back, back), d.drawn);
    }

    @Test
    void localSoundCulling() throws Exception {
        load("");
        setSoundGate(48, 0, 8);
        ClientLevel l = fresh();
        // At 60 blocks a volume-1 sound is dropped by the 48-block gate while a volume-2 sound
        // passes, so the gate takes volume into account.
        assertEquals(0, play(1, "far", 60));
        assertEquals(1, play(1, "far", 60, 2f, SoundSource.BLOCKS));
        next(l);
        // In one tick only 16 of 20 different sounds start.
        assertEquals(16, play(20, "*", 20));
        next(l);
        // In the next tick 8 plays of one id start 6.
        assertEquals(6, play(8, "b", 20));
        next(l);
        // Sounds 5 blocks away all start, 10 of 10.
        assertEquals(10, play(10, "near", 5));
        l.setGameTime(time += 10_000);
        List<Integer> perTick = new ArrayList<>();
        for (int i = 0; i < 3; i++, next(l)) perTick.add(play(4, "c", 20));
        // The same id played 4 times in each of three ticks starts 4, 4, then 2; 20 ticks later
        // all 4 start again.
        assertEquals(List.of(4, 4, 2), perTick);
        l.setGameTime(time += 20);
        assertEquals(4, play(4, "c", 20));
        // A tiny nonzero second value lets only 1 of 3 different sounds start; 0 lets all 3 start.
        setSoundGate(48, 1e-5, 0);
        l.setGameTime(time += 10_000);
        assertEquals(1, play(3, "*", 20));
        setSoundGate(48, 0, 0);
        assertEquals(3, play(3, "*", 20));
    }

    @Test
    void packetSoundCulling() throws Exception {
        load("");
        fresh();
        // Packet sounds are gated like local ones: at 60 blocks volume 1 is dropped and volume 2
        // kept.
        assertEquals(0, play(1, "p", 60, 1f, null));
        assertEquals(1, play(1, "p", 60, 2f, null));
        // With local culling off the locally played sound passes while the packet sound is still
        // dropped, so the two paths are switched separately.
        setSoundLocalCulling(false);
        assertEquals(1, play(1, "p", 60));
        assertEquals(0, play(1, "p", 60, 1f, null));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Test
    void modListConfigButtonOpensConfigScreen() throws Exception {
        var mod = examplehost.ExampleHost.loadMod(CFG);
        var factory = mod.getCustomExtension(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class).orElseThrow();
        // The mod's config-screen extension must build NeoForge's ConfigurationScreen.
        assertInstanceOf(net.neoforged.neoforge.client.gui.ConfigurationScreen.class, factory.createScreen(mod, null));
    }

    @Test
    void sodiumPage() throws Exception {
        Hosted.clientLevel();
        QualityPresets.NORMAL.apply();
        // Builds the Sodium options page from the integration; opt() looks options up by their
        // createtickcontroller ids.
        ConfigBuilder b = ConfigManager.registerConfigsLate(new SodiumConfigIntegration());
        OptionBuilder profile = opt(b, "quality_profile"), full = opt(b, "full_rate_distance");
        assertEquals(QualityPresets.NORMAL, profile.getValue());
        assertEquals(48, opt(b, "be_render_distance").getValue());
        full.setValue(40);
        b.applyChanges();
        assertEquals(40, fullRateDistance);
        assertTrue(Files.readString(FILE).contains("fullRateDistance = 40"));
        // One applied change reaches both the live field and the TOML, and since the values no
        // longer match NORMAL, the preset reads back as CUSTOM.
        assertEquals(QualityPresets.CUSTOM, QualityPresets.detect());
        profile.setValue(QualityPresets.LIGHT);
        b.applyChanges();
        assertEquals(QualityPresets.LIGHT, QualityPresets.detect());
        // Choosing LIGHT applies its values, so the full-rate distance option now shows 24.
        assertEquals(24, full.getValue());
        OptionBuilder sableRender = opt(b, "sable_render_distance");
        sableRender.setValue(40);
        b.applyChanges();
        assertEquals(40, sableRenderDistance);
        assertTrue(Files.readString(FILE).contains("sableRenderDistance = 40"));
        ModFileInfo sable = LoadingModList.get().getModFileById("sable");
        // With the sable mod file gone from the loading list, a newly built page has no Sable
        // option; finally puts the file back for later tests.
        LoadingModList.get().getModFiles().remove(sable);
        try {
            assertNull(opt(ConfigManager.registerConfigsLate(new SodiumConfigIntegration()), "sable_render_distance"));
        } finally {
            LoadingModList.get().getModFiles().add(sable);
        }
    }

    @Test
    void sableSubLevelsMeasuredWhereShown() throws Exception {
        load("");
        QualityPresets.NORMAL.apply();
        setSableValues(true, 32, 24, true);
        ClientLevel l = fresh();
        // The plot's first block is shown 10 blocks behind the camera, which looks south (+z).
        var ships = SubLevelContainer.addSubLevel(l, 0, 0, new Vector3d(0, 0, -10));
        // Turns the sub-level's origin into the block coordinates of its plot's first block, the
        // corner shown 10 blocks behind the camera.
        int x = ships.originX << ships.logPlotSize << 4, z = ships.originZ << ships.logPlotSize << 4;
        Probe behind = new Probe(new BlockPos(x, 0, z + 5)), near = new Probe(new BlockPos(x, 0, z + 25)),
                far = new Probe(new BlockPos(x, 0, z + 50));
        // Measured where shown, behind and near are 5 and 15 blocks from the camera and tick every
        // time, while far, shown 40 away, ticks 8 of 16 times, like the 40-block probe in
        // distanceTickThrottle.
        assertEquals(List.of(16, 16, 8), ticks(l, 16, behind, near, far));
        var d = dispatcher();
        for (Probe p : List.of(behind, near, far)) d.render(p, 0f, new PoseStack(), null);
        d.sable$cameraPos = new Vec3(x, 0, z + 45);
        // Renders far once more with sable$cameraPos 5 blocks from it in plot coordinates, then
        // clears it so later renders use the normal camera; each probe ends up in drawn once, in
        // order.
        d.render(far, 0f, new PoseStack(), null);
        d.sable$cameraPos = null;
        assertEquals(List.of(behind, near, far), d.drawn);
        var sound = new SimpleSoundInstance(ResourceLocation.fromNamespaceAndPath("t", "ship"), SoundSource.BLOCKS, 1f, x + 5, 0, z + 5);
        var sounds = Minecraft.getInstance().getSoundManager();
        int started = sounds.started.size();
        sounds.play(sound);
        setSableValues(false, 32, 24, false);
        sounds.play(sound);
        // The ship sound is played before and after the Sable options are turned off, and only one
        // of the two plays starts.
        assertEquals(started + 1, sounds.started.size());
        // With those options off, a probe 51 blocks into the plot ticks every time.
        assertEquals(List.of(16), ticks(l, 16, new Probe(new BlockPos(x, 0, z + 51))));
    }

    /**
     * Returns whatever getOption gives; sodiumPage expects null when the page has no such option.
     */
    static OptionBuilder<?> opt(ConfigBuilder b, String id) {
        return b.getOption(ResourceLocation.fromNamespaceAndPath("createtickcontroller", id));
    }

    @Test
    void clientConfigLoadAndSave() throws Exception {
        load("[clientTicks]\nfullRateDistance = 40\nreducedRateDistance = 20\nmidDivisor = 3\nfarDivisor = 8\n"
                + "beRenderDistance = 999\nsoundBudgetMs = 1.5\n");
        // reducedRateDistance 20 below fullRateDistance 40 ends up at 40, squared 1600.0;
        // midDivisor 3 gives mask -1, farDivisor 8 gives mask 7; beRenderDistance 999 is held at
        // 64 with culling inactive; 1.5 ms becomes 1,500,000 ns.
        assertArrayEquals(new Object[] {40, 40, 1600.0, -1, 7, 64, false, 1_500_000L},
                new Object[] {fullRateDistance, reducedRateDistance, reducedRateDistanceSq, midDivisorMask,
                        farDivisorMask, beRenderDistance, beRenderCullingActive, soundBudgetNanos});
        // The held value is also written back to the file.
        assertTrue(Files.readString(FILE).contains("beRenderDistance = 64"));
        // Setting 32 turns render culling on and saves 32.
        setRenderDistance(32);
        assertTrue(beRenderCullingActive);
        assertTrue(Files.readString(FILE).contains("beRenderDistance = 32"));
    }

    @Test
    void ruleEdges() throws Exception {
        load("");
        QualityPresets.NORMAL.apply();
        setMidDivisor(3);
        // A mid divisor of 3, though it has no mask, still throttles: a probe 40 blocks away ticks
        // 5 times in 15, once every 3 ticks.
        assertEquals(List.of(5), ticks(15, new Probe(40)));
        fresh();
        // A half-volume sound at 40 blocks starts, and all 8 hostile sounds in one tick start.
        assertEquals(1, play(1, "quiet", 40, 0.5f, SoundSource.BLOCKS));
        assertEquals(8, play(8, "mob", 20, 1f, SoundSource.HOSTILE));
    }
}
