package syvilor.client.preview.panel;

import syvilor.client.preview.model.PreviewData;

import java.math.BigDecimal;

/**
 * Text of the preview's info panel.
 */
public class InfoPanel {

    /** The weight in kilograms without trailing zeros and with no space before the unit, e.g. "0.3kg". */
    public static String weightText(PreviewData data) {
        BigDecimal kg = BigDecimal.valueOf(data.weightGrams(), 3).stripTrailingZeros();
        return kg.toPlainString() + "kg";
    }
}
