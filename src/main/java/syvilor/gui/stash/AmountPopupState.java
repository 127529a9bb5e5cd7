package syvilor.gui.stash;

/**
 * The amount picker shared by the split and water-use popups. Its hit areas follow the 500 x 220
 * window that SplitPopupRenderer and WaterUsePopupRenderer draw centred on screen: a 300 px slider
 * at (40, 95), minus, value and plus boxes right of it, the accept button at (170, 160) and the
 * close box at (476, 4), all relative to the window.
 */
abstract class AmountPopupState {

    private static final int WINDOW_W = 500;
    private static final int WINDOW_H = 220;
    private static final int SLIDER_W = 300;

    protected int amount = 1;
    protected int maxAmount = 1;
    private boolean draggingSlider = false;

    public abstract boolean isActive();

    /** Carries out the chosen amount and closes the popup. */
    public abstract void confirm();

    /** Closes the popup without doing anything. */
    protected abstract void close();

    public int getAmount() { return amount; }

    public boolean isDraggingSlider() { return draggingSlider; }

    public void stopDragging() { draggingSlider = false; }

    /** A click anywhere while the popup is open; the popup takes every click. */
    public void handleClick(double mouseX, double mouseY, int button, int screenWidth, int screenHeight) {
        if (!isActive() || button != 0) return;
        int px = screenWidth / 2 - WINDOW_W / 2;
        int py = screenHeight / 2 - WINDOW_H / 2;
        int sx = px + 40;
        int sy = py + 95;
        int amtX = sx + SLIDER_W + 40;
        int amtY = sy - 12;

        if (inside(mouseX, mouseY, px + 476, py + 4, 20, 16)) {
            close();
        } else if (inside(mouseX, mouseY, px + 170, py + 160, 160, 24)) {
            confirm();
        } else if (inside(mouseX, mouseY, amtX - 30, amtY, 25, 24)) {
            setAmount(amount - 1);
        } else if (inside(mouseX, mouseY, amtX + 55, amtY, 25, 24)) {
            setAmount(amount + 1);
        } else if (inside(mouseX, mouseY, sx - 5, sy - 8, SLIDER_W + 10, 18)) {
            draggingSlider = true;
            dragSlider(mouseX, screenWidth);
        }
    }

    /** Sets the amount from the slider position under mouseX. */
    public void dragSlider(double mouseX, int screenWidth) {
        int sx = screenWidth / 2 - WINDOW_W / 2 + 40;
        double t = Math.max(0.0, Math.min(1.0, (mouseX - sx) / SLIDER_W));
        setAmount(1 + (int) Math.round(t * (maxAmount - 1)));
    }

    /** One step per wheel notch, up for positive deltas. */
    public void scroll(double delta) {
        if (delta > 0) setAmount(amount + 1);
        else if (delta < 0) setAmount(amount - 1);
    }

    protected void setAmount(int value) {
        amount = Math.max(1, Math.min(maxAmount, value));
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
