package com.telvolio.webapp.modes;

/**
 * EventBus event: 0 = splash or guide dismissed, 1 = first page finished or failed.
 */
public class CheckUpdate {

    private int dialogOrPage;

    public CheckUpdate(int dialogOrPage) {
        this.dialogOrPage = dialogOrPage;
    }

    public int getDialogOrPage() {
        return dialogOrPage;
    }
}
