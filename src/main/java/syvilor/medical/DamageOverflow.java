package syvilor.medical;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies damage to one body part. Whatever the part can no longer absorb (all of it when the
 * part is already at 0 HP) is spread evenly over the other parts that still have HP.
 */
public final class DamageOverflow {

    private DamageOverflow() {}

    public static void apply(BodyPartHpData data, BodyPart part, float amount) {
        if (amount <= 0) return;
        float current = data.get(part);
        if (amount <= current) {
            data.set(part, current - amount);
            return;
        }
        data.set(part, 0.0f);
        float excess = amount - Math.max(0.0f, current);

        List<BodyPart> receivers = new ArrayList<>();
        for (BodyPart other : BodyPart.values()) {
            if (other != part && data.get(other) > 0) receivers.add(other);
        }
        if (receivers.isEmpty()) return;
        // Example: 30 excess over 6 living parts takes 5 HP from each; set clamps at 0.
        float share = excess / receivers.size();
        for (BodyPart other : receivers) {
            data.set(other, data.get(other) - share);
        }
    }
}
