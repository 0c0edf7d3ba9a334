package mmo3.android.ui;

/**
 * Completion callback: complete runs once the work it was handed to is done.
 */
public interface Callback {
    void complete();
}
