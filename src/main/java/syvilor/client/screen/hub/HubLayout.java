package syvilor.client.screen.hub;

/**
 * Bands of the hub for a screen size: the nav strip on top, the taskbar at the bottom and the
 * content between them. Recomputed from the current size whenever it is needed.
 */
public record HubLayout(int screenW, int screenH, int navY, int navH, int contentY, int contentW,
                        int contentH, int taskbarY, int taskbarBtnY) {

    private static final int NAV_H = 40;
    private static final int TASKBAR_H = 36;
    private static final int TASKBAR_BTN_H = 30;
    private static final int SIDE_MARGIN = 16;
    private static final int BTN_GAP = 6;
    /** Left and right columns of the play tab, which the squad stands between. */
    private static final int LEFT_COLUMN_END = 16 + 300 + 16;
    private static final int RIGHT_COLUMN_W = 360 + 16 + 16;

    public static HubLayout compute(int width, int height) {
        int taskbarY = height - TASKBAR_H;
        return new HubLayout(width, height, 0, NAV_H, NAV_H, width, taskbarY - NAV_H, taskbarY,
                taskbarY + (TASKBAR_H - TASKBAR_BTN_H) / 2);
    }

    /** X of the index-th taskbar button from the left, buttons btnW wide with 6 px between. */
    public static int taskbarLeftBtnX(int index, int btnW) {
        return SIDE_MARGIN + index * (btnW + BTN_GAP);
    }

    /** Centre x of squad slot 0..4; slot 2, the local player's, sits in the middle of the free band. */
    public int squadSlotCenterX(int slot) {
        int left = LEFT_COLUMN_END;
        int right = Math.max(left + 5, screenW - RIGHT_COLUMN_W);
        int step = (right - left) / 5;
        return left + step / 2 + slot * step;
    }
}
