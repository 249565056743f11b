// Stand-in for Iris's public API (not Iris's code): whether Iris is rendering its shadow pass. The
// render loop sets the flag around that pass.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    public volatile boolean renderingShadowPass;

    private IrisApi() {}

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }
}
