/*
 * Pills-style balm that passes six uses to ItemPills' constructor.
 */
package syvilor.items.medical;

/**
 * Painkilling balm.
 */
public class VaselineBalmItem extends ItemPills {

    public static final int MAX_USES = 6;

    public VaselineBalmItem(Properties properties) {
        super(properties, MAX_USES);
    }
}
