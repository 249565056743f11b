/*
 * Builds a Sodium option page for this mod's client settings and registers it as the mod's own
 * options. Every option is bound to a private working field of this instance: the binding's getter
 * lambda copies the current static value from TickControllerClientConfig into that field and
 * returns it, the setter only assigns the field, and a storage handler later writes the fields
 * back into TickControllerClientConfig. Three handlers split that write-back: the general group,
 * the Sable group and the quality profile. The profile handler runs a preset and then asks Sodium
 * to reload every option from its bindings. The Sable group is added only when a mod file with id
 * "sable" is found, or when that lookup throws.
 */
package com.example.createtickcontroller.client;

import com.example.createtickcontroller.config.TickControllerClientConfig;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.ConfigEntryPointForge;
import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.LoadingModList;

/**
 * 向 Sodium 注册模组自己的选项页及其所有项，
 * 这样渲染/距离/音效裁剪等设置都集中在 Sodium 选项里管理。
 */
@ConfigEntryPointForge("createtickcontroller")
public class SodiumConfigIntegration implements ConfigEntryPoint {

    /* ---------- GUI 工作字段：所有 binding.setter 都只是给它们赋值 ---------- */
    private boolean enabled;
    /**
     * Working copies of the general group's values, each written only by its own option's binding
     * and read only by the shared storage handler; the slider ranges (for example 4 to 128 in
     * steps of 4 here) are enforced by Sodium's option, not by these fields.
     */
    private int fullRate;
    private int reducedRate;
    private int midDivisor;
    private int farDivisor;
    private int renderDistance;
    private int otherRenderDistance;
    private boolean behindCamera;
    private boolean soundCulling;
    private int soundProtectDistance;

    /**
     * Working copies for the Sable group; when that group is not added, nothing binds them and
     * sableStorage is never attached, so they keep their Java defaults and are never written to
     * the config.
     */
    private boolean sableTickReduction;
    private int sableFullRateDistance;
    private int sableRenderDistance;
    private boolean sableSoundProjection;

    /** 画质预设：选中具体预设时，存储时整体套用。 */
    private QualityPresets profile = QualityPresets.CUSTOM;

    /**
     * Builds the whole page in one call: the handlers are created first so that every option in a
     * group can share the same instance, then the groups are chained and the page is registered
     * last.
     */
    @Override
    public void registerConfigLate(ConfigBuilder builder) {
        /* ---------- 存储事件把工作字段写入 TickControllerClientConfig ---------- */
        StorageEventHandler storage = () -> {
            // setValues takes its five arguments in its own order (farDivisor before
            // renderDistance), and midDivisor is not among them; keep this argument order matched
            // to that signature when adding fields.
            TickControllerClientConfig.setValues(enabled, fullRate, reducedRate, farDivisor, renderDistance);
            // midDivisor, the other render distance, the two culling flags and the sound protect
            // distance each go through their own setter, so one storage pass writes all ten
            // general fields whichever option changed.
            TickControllerClientConfig.setMidDivisor(midDivisor);
            TickControllerClientConfig.setOtherRenderDistance(otherRenderDistance);
            TickControllerClientConfig.setCullingFlags(behindCamera, soundCulling);
            TickControllerClientConfig.setSoundProtectDistance(soundProtectDistance);
        };
        // Only attached to the four Sable options, so it runs only when the Sable group exists.
        StorageEventHandler sableStorage = () -> TickControllerClientConfig.setSableValues(
                sableTickReduction, sableFullRateDistance, sableRenderDistance, sableSoundProjection);
        // Bound only to the profile option; the working field profile is loaded by its getter
        // through QualityPresets.detect(), so opening the page shows whichever preset matches the
        // current settings, or CUSTOM.
        StorageEventHandler profileStorage = () -> {
            if (profile != QualityPresets.CUSTOM) {
                // 选了具体预设：整体套用，再排队刷新各选项控件，使其显示新值。
                profile.apply();
                // Hands refreshOptionWidgets to the client executor so that, after the preset is
                // applied, every option's getter runs again and reloads its working field from
                // TickControllerClientConfig; without it the page would keep showing the
                // pre-preset values.
                Minecraft.getInstance().execute(SodiumConfigIntegration::refreshOptionWidgets);
            }
            // 选了"自定义"不动任何值，沿用当前设置。
        };

        // The profile group is added first and the general group second; the Sable group is
        // appended later only if installed. Formatters map edge values to labels: a divisor of 1
        // shows divisor_vanilla and 3 shows divisor_value with 3; a render distance of 64 (the top
        // of its range) shows render_vanilla and 60 shows blocks with 60; a sound protect distance
        // of 0 shows off. Profile element names are built from the lower-cased enum constant name,
        // so each preset constant needs a matching translation key.
        OptionPageBuilder page = builder.createOptionPage()
                .setName(Component.translatable("createtickcontroller.sodium.page"))
                .addOptionGroup(builder.createOptionGroup()
                        .setName(Component.translatable("createtickcontroller.sodium.profile_group"))
                        .addOption(builder.createEnumOption(id("quality_profile"), QualityPresets.class)
                                .setName(Component.translatable("createtickcontroller.sodium.profile"))
                                .setTooltip(Component.translatable("createtickcontroller.sodium.profile.tooltip"))
                                .setImpact(OptionImpact.HIGH)
                                .setStorageHandler(profileStorage)
                                .setBinding(v -> profile = v, () -> profile = QualityPresets.detect())
                                .setDefaultValue(QualityPresets.NORMAL)
                                .setElementNameProvider(p -> Component.translatable(
                                        "createtickcontroller.sodium.profile." + p.name().toLowerCase())))
                )
                .addOptionGroup(builder.createOptionGroup()
                        .setName(Component.translatable("createtickcontroller.sodium.group"))
                        .addOption(builder.createBooleanOption(id("distance_tick_reduction"))
                                .setName(Component.translatable("createtickcontroller.sodium.enabled"))
                                .setTooltip(Component.translatable("createtickcontroller.sodium.enabled.tooltip"))
                                .setImpact(OptionImpact.HIGH)
                                .setStorageHandler(storage)
                                .setBinding(v -> enabled = v, () -> enabled = TickControllerClientConfig.distanceTickReduction)
                                .setDefaultValue(true))
                        .addOption(builder.createIntegerOption(id("full_rate_distance"))
                                .setName(Component.translatable("createtickcontroller.sodium.full_rate"))
                                .setTooltip(Component.translatable("createtickcontroller.sodium.full_rate.tooltip"))
                                .setImpact(OptionImpact.MEDIUM)
                                .setStorageHandler(storage)
                                .setBinding(v -> fullRate = v, () -> fullRate = TickControllerClientConfig.fullRateDistance)
                                .setDefaultValue(32)
                                .setRange(4, 128, 4)
                                .setValueFormatter(v -> Component.translatable("createtickcontroller.sodium.blocks", v)))
                        .addOption(builder.createIntegerOption(id("reduced_rate_distance"))
                                .setName(Component.translatable("createtickcontroller.sodium.reduced_rate"))
                                .setTooltip(Component.translatable("createtickcontroller.sodium.reduced_rate.tooltip"))
                                .setImpact(OptionImpact.MEDIUM)
                                .setStorageHandler(storage)
                                .setBinding(v -> reducedRate = v, () -> reducedRate = TickControllerClientConfig.reducedRateDistance)
                                .setDefaultValue(64)
                                .setRange(16, 256, 16)
                                .setValueFormatter(v -> Component.translatable("createtickcontroller.sodium.blocks", v)))
                        // 中间档降频除数；1 表示原版频率。
                        .addOption(builder.createIntegerOption(id("mid_divisor"))
                                .setName(Component.translatable("createtickcontroller.sodium.mid_divisor"))
                                .setTooltip(Component.translatable("createtickcontroller.sodium.mid_divisor.tooltip"))
                                .setImpact(OptionImpact.MEDIUM)
                                .setStorageHandler(storage)
                                .setBinding(v -> midDivisor = v, () -> midDivisor = TickControllerClientConfig.midDivisor)
                                .setDefaultValue(2)
                                .setRange(1, 16, 1)
                                .setValueFormatter(v -> v <= 1
                                        ? Component.translatable("createtickcontroller.sodium.divisor_vanilla")
                                        : Component.translatable("createtickcontroller.sodium.divisor_value", v)))
                        // 远处降频除数；1 表示原版频率。
                        .addOption(builder.createIntegerOption(id("far_divisor"))
                                .setName(Component.translatable("createtickcontroller.sodium.divisor"))
                                .setTooltip(Component.translatable("createtickcontroller.sodium.divisor.tooltip"))
                                .setImpact(OptionImpact.MEDIUM)
                                .setStorageHandler(storage)
                                .setBinding(v -> farDivisor = v, () -> farDivisor = TickControllerClientConfig.farDivisor)
                                .setDefaultValue(4)
                                .setRange(1, 32, 1)
                                .setValueFormatter(v -> v <= 1
                                        ? Component.translatable("createtickcontroller.sodium.divisor_vanilla")
                                        : Component.translatable("createtickcontroller.sodium.divisor_value", v)))
                        // 64 表示不裁剪（原版）
                        .addOption(builder.createIntegerOption(id("be_render_distance"))
                                .setName(Component.translatable("createtickcontroller.sodium.render_distance"))
                                .setTooltip(Component.translatable("createtickcontroller.sodium.render_distance.tooltip"))
                                .setImpact(OptionImpact.HIGH)
                                .setStorageHandler(storage)
                                .setBinding(v -> renderDistance = v, () -> renderDistance = TickControllerClientConfig.beRenderDistance)
                                .setDefaultValue(64)
                                .setRange(8, 64, 4)
                                .setValueFormatter(v -> v >= 64
                                        ? Component.translatable("createtickcontroller.sodium.render_vanilla")
                                        : Component.translatable("createtickcontroller.sodium.blocks", v)))
                        // 其他方块实体的渲染距离，默认 64=不裁剪
                        .addOption(builder.createIntegerOption(id("other_be_render_distance"))
                                .setName(Component.translatable("createtickcontroller.sodium.other_render_distance"))
                                .setTooltip(Component.translatable("createtickcontroller.sodium.other_render_distance.tooltip"))
                                .setImpact(OptionImpact.MEDIUM)
                                .setStorageHandler(storage)
                                .setBinding(v -> otherRenderDistance = v, () -> otherRenderDistance = TickControllerClientConfig.otherBeRenderDistance)
                                .setDefaultValue(64)
                                .setRange(16, 64, 4)
                                .setValueFormatter(v -> v >= 64
                                        ? Component.translatable("createtickcontroller.sodium.render_vanilla")
                                        : Component.translatable("createtickcontroller.sodium.blocks", v)))
                        .addOption(builder.createBooleanOption(id("behind_camera_culling"))
                                .setName(Component.translatable("createtickcontroller.sodium.behind_camera"))
                                .setTooltip(Component.translatable("createtickcontroller.sodium.behind_camera.tooltip"))
                                .setImpact(OptionImpact.MEDIUM)
                                .setStorageHandler(storage)
                                .setBinding(v -> behindCamera = v, () -> behindCamera = TickControllerClientConfig.behindCameraCulling)
                                .setDefaultValue(true))
                        .addOption(builder.createBooleanOption(id("sound_distance_culling"))
                                .setName(Component.translatable("createtickcontroller.sodium.sound_culling"))
                                .setTooltip(Component.translatable("createtickcontroller.sodium.sound_culling.tooltip"))
                                .setImpact(OptionImpact.MEDIUM)
                                .setStorageHandler(storage)
                                .setBinding(v -> soundCulling = v, () -> soundCulling = TickControllerClientConfig.soundDistanceCulling)
                                .setDefaultValue(true))
                        .addOption(builder.createIntegerOption(id("sound_protect_distance"))
                                .setName(Component.translatable("createtickcontroller.sodium.sound_protect"))
                                .setTooltip(Component.translatable("createtickcontroller.sodium.sound_protect.tooltip"))
                                .setImpact(OptionImpact.LOW)
                                .setStorageHandler(storage)
                                .setBinding(v -> soundProtectDistance = v, () -> soundProtectDistance = TickControllerClientConfig.soundProtectDistance)
                                .setDefaultValue(8)
                                .setRange(0, 32, 2)
                                .setValueFormatter(v -> v <= 0
                                        ? Component.translatable("createtickcontroller.sodium.off")
                                        : Component.translatable("createtickcontroller.sodium.blocks", v)))
                );

        // Sable：仅在装了才显示对应选项组
        if (isSableInstalled()) {
            // Adds to the already built page before it is registered; the Sable render slider runs
            // 8 to 64 in steps of 4 with a default of 48, which shows as blocks, while 64 shows
            // the vanilla label like the other render distances.
            page.addOptionGroup(builder.createOptionGroup()
                    .setName(Component.translatable("createtickcontroller.sodium.sable_group"))
                    .addOption(builder.createBooleanOption(id("sable_tick_reduction"))
                            .setName(Component.translatable("createtickcontroller.sodium.sable_tick"))
                            .setTooltip(Component.translatable("createtickcontroller.sodium.sable_tick.tooltip"))
                            .setImpact(OptionImpact.MEDIUM)
                            .setStorageHandler(sableStorage)
                            .setBinding(v -> sableTickReduction = v, () -> sableTickReduction = TickControllerClientConfig.sableTickReduction)
                            .setDefaultValue(true))
                    .addOption(builder.createIntegerOption(id("sable_full_rate_distance"))
                            .setName(Component.translatable("createtickcontroller.sodium.sable_full_rate"))
                            .setTooltip(Component.translatable("createtickcontroller.sodium.sable_full_rate.tooltip"))
                            .setImpact(OptionImpact.MEDIUM)
                            .setStorageHandler(sableStorage)
                            .setBinding(v -> sableFullRateDistance = v, () -> sableFullRateDistance = TickControllerClientConfig.sableFullRateDistance)
                            .setDefaultValue(32)
                            .setRange(4, 128, 4)
                            .setValueFormatter(v -> Component.translatable("createtickcontroller.sodium.blocks", v)))
                    .addOption(builder.createIntegerOption(id("sable_render_distance"))
                            .setName(Component.translatable("createtickcontroller.sodium.sable_render"))
                            .setTooltip(Component.translatable("createtickcontroller.sodium.sable_render.tooltip"))
                            .setImpact(OptionImpact.MEDIUM)
                            .setStorageHandler(sableStorage)
                            .setBinding(v -> sableRenderDistance = v, () -> sableRenderDistance = TickControllerClientConfig.sableRenderDistance)
                            .setDefaultValue(48)
                            .setRange(8, 64, 4)
                            .setValueFormatter(v -> v >= 64
                                    ? Component.translatable("createtickcontroller.sodium.render_vanilla")
                                    : Component.translatable("createtickcontroller.sodium.blocks", v)))
                    .addOption(builder.createBooleanOption(id("sable_sound_projection"))
                            .setName(Component.translatable("createtickcontroller.sodium.sable_sound"))
                            .setTooltip(Component.translatable("createtickcontroller.sodium.sable_sound.tooltip"))
                            .setImpact(OptionImpact.LOW)
                            .setStorageHandler(sableStorage)
                            .setBinding(v -> sableSoundProjection = v, () -> sableSoundProjection = TickControllerClientConfig.sableSoundProjection)
                            .setDefaultValue(true))
            );
        }

        // Registration happens only after the optional Sable group has been added, so the group is
        // part of the page Sodium receives.
        builder.registerOwnModOptions().addPage(page);
    }

    /** 用 LoadingModList 查 "sable" 是否安装；查询失败时按已安装处理。 */
    private static boolean isSableInstalled() {
        // Any Throwable is caught, including errors raised when the loading mod list cannot be
        // queried at this point.
        try {
            // A null result from getModFileById means no file with that id is loaded, giving
            // false.
            return LoadingModList.get().getModFileById("sable") != null;
        } catch (Throwable t) {
            // A failed lookup yields true, so the Sable group is shown and its storage handler may
            // write Sable values even if the mod is absent.
            return true;
        }
    }

    /**
     * Puts every option id under this mod's namespace, e.g. id("mid_divisor") gives
     * createtickcontroller:mid_divisor; paths must use characters that ResourceLocation accepts.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("createtickcontroller", path);
    }

    /**
     * 通过反射让 Sodium 的所有选项从绑定重新读取当前值，
     * 使预设套用后的值显示在界面上。
     */
    private static void refreshOptionWidgets() {
        // Sodium's ConfigManager is reached by reflection through its fully qualified name, so
        // this depends on that internal class, its static CONFIG field and its
        // resetAllOptionsFromBindings method keeping these exact names.
        try {
            Class<?> manager = Class.forName("net.caffeinemc.mods.sodium.client.config.ConfigManager");
            // CONFIG is static, so get is called with a null receiver.
            Object config = manager.getField("CONFIG").get(null);
            // A null CONFIG means there is nothing to refresh yet, so the call is skipped.
            if (config != null) {
                // Looks the method up on the runtime class of the config object with no parameters
                // and invokes it on that object; if any reflective step throws, the catch below
                // leaves the widgets showing their old values.
                config.getClass().getMethod("resetAllOptionsFromBindings").invoke(config);
            }
        } catch (Throwable ignored) {
            // 刷新失败时忽略。
        }
    }
}
