/*
 * Adds an open-link button to the disconnect screen when the disconnect reason carries a clickable
 * URL. After the screen's own init runs, the reason component is searched for the first OPEN_URL
 * click event that parses. If one is found, a 200-wide button that opens it through
 * ConfirmLinkScreen is placed below the screen's layout.
 */
package syvilor.mixin;

import java.net.URI;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DisconnectedScreen.class)
public abstract class DisconnectedScreenLinkMixin extends Screen {

    @Shadow @Final private DisconnectionDetails details;
    @Shadow @Final private LinearLayout layout;

    private DisconnectedScreenLinkMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void syvilor$addLinkButton(CallbackInfo ci) {
        syvilor$findLink(this.details.reason()).ifPresent(uri -> {
            Button button = Button.builder(
                        Component.translatable("chat.link.open"),
                        ConfirmLinkScreen.confirmLink(this, uri, false))
                    .width(200)
                    .build();
            // (width - 200) / 2 centres the button, so a 427-wide screen puts it at x 113; it sits
            // 4 pixels under the bottom of the layout.
            button.setPosition((this.width - 200) / 2, this.layout.getY() + this.layout.getHeight() + 4);
            this.addRenderableWidget(button);
        });
    }

    /**
     * The search is depth-first: a component's own style is checked before its siblings, and each
     * sibling's subtree is searched fully before the next, so the first link in reading order
     * wins. A value that fails parsing does not end the search.
     */
    private static Optional<URI> syvilor$findLink(Component message) {
        Style style = message.getStyle();
        ClickEvent click = style.getClickEvent();
        if (click != null && click.getAction() == ClickEvent.Action.OPEN_URL) {
            try {
                return Optional.of(Util.parseAndValidateUntrustedUri(click.getValue()));
            } catch (Exception ignored) {
                // Invalid links are skipped.
            }
        }
        for (Component sibling : message.getSiblings()) {
            Optional<URI> found = syvilor$findLink(sibling);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }
}
