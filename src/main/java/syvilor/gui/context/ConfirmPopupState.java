package syvilor.gui.context;

/**
 * A yes/no prompt over the inventory: its question and what runs when it is confirmed.
 */
public class ConfirmPopupState {

    private boolean open = false;
    private String message = "";
    private Runnable onConfirm;

    public void open(String message, Runnable onConfirm) {
        this.open = true;
        this.message = message;
        this.onConfirm = onConfirm;
    }

    /** Runs the action once and closes the prompt. */
    public void confirm() {
        Runnable action = onConfirm;
        close();
        if (action != null) action.run();
    }

    public void close() {
        open = false;
        message = "";
        onConfirm = null;
    }

    public boolean isOpen() { return open; }
    public String getMessage() { return message; }
}
