// Stand-in for Mojang's PoseStack (not Mojang's code): only passed through.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
