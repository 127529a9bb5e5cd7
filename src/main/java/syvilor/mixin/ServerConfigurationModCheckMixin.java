/*
 * Runs the client mod check before the server's configuration phase starts, letting ClientModCheck
 * decide from this connection's listener whether the client is turned away.
 */
package syvilor.mixin;

import syvilor.network.modwhitelist.ClientModCheck;

import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerConfigurationPacketListenerImpl.class)
public abstract class ServerConfigurationModCheckMixin {

    /**
     * The cast goes through Object because the mixin class is not typed as the listener when
     * compiled.
     */
    @Inject(method = "runConfiguration", at = @At("HEAD"), cancellable = true)
    private void syvilor$checkClientMod(CallbackInfo ci) {
        // Skip the rest of configuration when the client is rejected.
        if (ClientModCheck.rejectIncompatibleClient((ServerConfigurationPacketListener) (Object) this)) {
            ci.cancel();
        }
    }
}
